package com.tencent.baseservice.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.baseservice.cocosjsb.JsBridge;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Starts GameActivity under Robolectric and plays the game's JS side from the calls file named by
 * -Dcalls: one call a line, "sync ns.method json" or "async callbackId ns.method json". JsBridge's
 * private statics are called by reflection, as Cocos's jsb.reflection does. Prints each sync answer
 * and each script that reached evalString, in order. "$adObjectKey" in a call stands for the key of
 * the latest ad created, as the game's JS keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayCalls {
    private int printed = 0;

    @Test
    public void play() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        Method syncCall = JsBridge.class.getDeclaredMethod("onJsSyncCall", String.class, String.class);
        Method asyncCall = JsBridge.class.getDeclaredMethod("onJsAsyncCall", String.class, String.class, String.class);
        syncCall.setAccessible(true);
        asyncCall.setAccessible(true);
        String adObjectKey = "";
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            String call = line.trim().replace("$adObjectKey", adObjectKey);
            String[] parts = call.split(" ", call.startsWith("sync ") ? 3 : 4);
            if (parts[0].equals("sync")) {
                String answer = (String) syncCall.invoke(null, parts[1], parts.length > 2 ? parts[2] : "{}");
                System.out.println("answer " + answer);
                JsonElement data = JsonParser.parseString(answer).getAsJsonObject().get("data");
                if (data != null && data.isJsonObject() && ((JsonObject) data).has("adObjectKey")) {
                    adObjectKey = ((JsonObject) data).get("adObjectKey").getAsString();
                }
            } else if (parts[0].equals("async")) {
                asyncCall.invoke(null, parts[1], parts[2], parts.length > 3 ? parts[3] : "{}");
            }
            settle();
        }
    }

    /** Runs the main looper until it and the worker threads have been quiet for half a second. */
    private void settle() throws InterruptedException {
        int quiet = 0;
        for (int round = 0; round < 200 && quiet < 5; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            List<ShadowLog.LogItem> scripts = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
            quiet = scripts.size() == printed && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            for (; printed < scripts.size(); printed++) {
                System.out.println("evalString " + scripts.get(printed).msg);
            }
        }
    }
}
