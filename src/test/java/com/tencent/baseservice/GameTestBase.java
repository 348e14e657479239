package com.tencent.baseservice;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import com.tencent.baseservice.cocosjsb.JsBridge;
import com.tencent.baseservice.cocosjsb.log.Logger;
import com.tencent.baseservice.cocosjsb.util.EnvironmentUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Sets up the host as the game does (a Cocos2dxActivity with a FrameLayout root, JsBridge.init and
 * setCocosActivity), calls JsBridge's private statics as Cocos's jsb.reflection does, and reads the
 * scripts that reached evalString.
 */
public abstract class GameTestBase {
    protected ActivityController<Cocos2dxActivity> controller;
    protected Cocos2dxActivity activity;
    protected FrameLayout root;

    @Before
    public void setUpGame() throws Exception {
        // The library keeps the first test's folders in statics; each test starts from its own.
        setStatic(EnvironmentUtil.class, "externalFileStrCache", "");
        setStatic(Logger.class, "prePath", "");
        JsBridge.unregisterAllJsApi();
        ShadowLog.clear();
        controller = Robolectric.buildActivity(Cocos2dxActivity.class).setup();
        activity = controller.get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        JsBridge.init(RuntimeEnvironment.getApplication());
        JsBridge.setCocosActivity(activity);
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static String sync(String name, String params) throws Exception {
        Method method = JsBridge.class.getDeclaredMethod("onJsSyncCall", String.class, String.class);
        method.setAccessible(true);
        return (String) method.invoke(null, name, params);
    }

    protected static void async(String callbackId, String name, String params) throws Exception {
        Method method = JsBridge.class.getDeclaredMethod("onJsAsyncCall", String.class, String.class, String.class);
        method.setAccessible(true);
        method.invoke(null, callbackId, name, params);
    }

    /** Every script that reached evalString so far, in order. */
    protected static List<String> scripts() {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            list.add(item.msg);
        }
        return list;
    }

    /** Runs the main looper until the condition holds, letting worker threads post to it. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits for a log file that holds the text, and gives it. */
    protected static File waitForLine(final String part) throws Exception {
        final File[] file = new File[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Before the log folder exists, Logger lists it as a file; the logger thread may make it meanwhile.
                for (File f : Logger.getAllLogFile()) {
                    if (f.isFile() && new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(part)) {
                        file[0] = f;
                        return true;
                    }
                }
                return false;
            }
        });
        return file[0];
    }

    /** Waits for a script that contains every one of the given parts. */
    protected static String waitForScript(final String... parts) throws Exception {
        final String[] found = new String[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String script : scripts()) {
                    boolean all = true;
                    for (String part : parts) {
                        all &= script.contains(part);
                    }
                    if (all) {
                        found[0] = script;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
