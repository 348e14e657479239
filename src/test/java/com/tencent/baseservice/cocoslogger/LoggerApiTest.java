/*
 * Drives the logging api through JsBridge as the game's JS would. log2File should write a line at
 * each level. uploadTodayLog should zip today's log file together with the other log files placed
 * here and answer the object URL, or answer error codes before initCos or when there are no log
 * files. It also checks that openLogBrowser starts the explorer and that uploadTraceFile works.
 * The tests read each uploaded object back from filesDir/cos/<bucket> plus the URL path and check
 * its contents.
 */
package com.tencent.baseservice.cocoslogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.baseservice.GameTestBase;
import com.tencent.baseservice.cocosjsb.JsBridge;
import com.tencent.baseservice.cocosjsb.log.Logger;
import com.tencent.baseservice.cocoslogger.upload.CosXmlUploader;
import com.tencent.baseservice.cocoslogger.upload.LogUploadUtil;
import com.tencent.baseservice.cocoslogger.upload.ui.LogExplorerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class LoggerApiTest extends GameTestBase {
    /**
     * Bucket, region and keys passed to initCos. The bucket and region make up the host of every
     * expected URL.
     */
    private static final String INIT_COS =
            "{\"bucket\":\"logs-1250000000\",\"region\":\"ap-guangzhou\",\"secretId\":\"id\",\"secretKey\":\"key\"}";

    @Before
    public void setUp() throws Exception {
        // Clears the uploader singleton so that an initCos in one test does not carry into the
        // next, which the before-initCos case depends on.
        setStatic(CosXmlUploader.class, "instance", null);
        JsBridge.registerJsApi(new LoggerApi(activity));
    }

    static String today(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The answer JS got for a callbackId. */
    static JsonObject answer(String callbackId) throws Exception {
        // Waits for the callback script that carries this id, then parses the JSON between the
        // first parenthesis and the last character.
        String script = waitForScript("onNativeCallback", "\"callbackId\":\"" + callbackId + "\"");
        return JsonParser.parseString(script.substring(script.indexOf('(') + 1, script.length() - 1)).getAsJsonObject();
    }

    @Test
    public void log2FileWritesTheLineAtItsLevel() throws Exception {
        // Level numbers follow android.util.Log and map to letters. Level 7 is expected to be
        // written with I.
        String[][] cases = {{"3", "D"}, {"4", "I"}, {"5", "W"}, {"6", "E"}, {"7", "I"}};
        for (String[] c : cases) {
            String rsp = sync("log.log2File", "{\"logLevel\":" + c[0] + ",\"tag\":\"game\",\"message\":\"level " + c[0] + "\"}");
            assertEquals(0, JsonParser.parseString(rsp).getAsJsonObject().get("code").getAsInt());
            // The wait looks for this level's exact line, so a wrong letter ends in a timeout.
            waitForLine(" " + c[1] + "/game: level " + c[0] + "\n");
        }
    }

    @Test
    public void uploadTodayLogZipsUploadsAndAnswersTheUrl() throws Exception {
        sync("log.log2File", "{\"logLevel\":4,\"tag\":\"game\",\"message\":\"to upload\"}");
        File logFile = waitForLine("to upload");
        // Two more logs outside the log folder: a file in the external cache Apollo folder with
        // today's date in its name, and MSDKLog.log.0 in external files. The zip must hold both,
        // each prefixed with the user id.
        File apollo = new File(activity.getExternalCacheDir(), "Apollo/Apollo_" + today("yyyyMMdd") + "_1.log");
        apollo.getParentFile().mkdirs();
        new FileOutputStream(apollo).close();
        new FileOutputStream(new File(activity.getExternalFilesDir(null), "MSDKLog.log.0")).close();

        sync("log.initCos", INIT_COS);
        // userId 42 and nickName player form the "42_player_" part of the object name.
        async("up1", "log.uploadTodayLog", "{\"userId\":\"42\",\"nickName\":\"player\"}");
        JsonObject rsp = answer("up1");

        assertEquals(0, rsp.get("code").getAsInt());
        String url = rsp.getAsJsonObject("data").get("logUrl").getAsString();
        // The path is android/log/year/monthday/userId_nickName_..., ending in .zip.
        String prefix = "https://logs-1250000000.cos.ap-guangzhou.myqcloud.com/android/log/" + today("yyyy") + "/" + today("MMdd") + "/42_player_";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(".zip"));

        // The object is read back from the local cos/<bucket> folder using the URL path that
        // starts at /android/.
        File object = new File(activity.getFilesDir(), "cos/logs-1250000000" + url.substring(url.indexOf("/android/")));
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(object)) {
            for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                names.add(entry.getName());
            }
        }
        assertTrue(names.toString(), names.contains("42_" + logFile.getName()));
        assertTrue(names.toString(), names.contains("42_" + apollo.getName()));
        assertTrue(names.toString(), names.contains("42_MSDKLog.log.0"));

        // The toast and the clipboard may be set after the callback arrives, so the test waits for
        // a toast before checking either one.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("日志上传成功，文件路径已拷贝至剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadTodayLogBeforeInitCosAnswersMinusOne() throws Exception {
        sync("log.log2File", "{\"logLevel\":4,\"tag\":\"game\",\"message\":\"early\"}");
        waitForLine("early");
        async("up2", "log.uploadTodayLog", "{\"userId\":\"42\",\"nickName\":\"player\"}");
        JsonObject rsp = answer("up2");
        assertEquals(-1, rsp.get("code").getAsInt());
        assertEquals("please initCos first", rsp.get("message").getAsString());
    }

    @Test
    public void uploadTodayLogWithNoLogFilesAnswersMinusTen() throws Exception {
        // Removing Logger's context is what leaves no log files to find in this case, and the test
        // expects UPLOAD_CODE_LOG_FILE_NOT_EXISTS.
        Logger.setContext(null);
        sync("log.initCos", INIT_COS);
        async("up3", "log.uploadTodayLog", "{\"userId\":\"42\",\"nickName\":\"player\"}");
        assertEquals(LogUploadUtil.UPLOAD_CODE_LOG_FILE_NOT_EXISTS, answer("up3").get("code").getAsInt());
    }

    @Test
    public void openLogBrowserStartsTheLogExplorer() throws Exception {
        sync("log.openLogBrowser", "{}");
        // The browser is opened with startActivity, so the next started intent should name
        // LogExplorerActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogExplorerActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void uploadTraceFileUploadsToTraceAndDeletesTheFile() throws Exception {
        sync("log.initCos", INIT_COS);
        File trace = new File(activity.getFilesDir(), "app.trace");
        Files.write(trace.toPath(), "trace".getBytes(StandardCharsets.UTF_8));
        final String[] url = new String[1];
        // Called directly rather than through JsBridge, with user id 42. Only onSuccess is
        // recorded.
        LogUploadUtil.uploadTraceFile(42, trace, new LogUploadUtil.UploadListener() {
            public void onZipSuccess(String zipPath) {
            }

            public void onProgress(long progress) {
            }

            public void onSuccess(String logUrl) {
                url[0] = logUrl;
            }

            public void onFail(int responseCode, String message) {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return url[0] != null;
            }
        });
        // Trace uploads go under android/trace/year/monthday and keep the file's own name. The
        // local file is expected to be deleted afterwards.
        String cosPath = "/android/trace/" + today("yyyy") + "/" + today("MMdd") + "/app.trace";
        assertEquals("https://logs-1250000000.cos.ap-guangzhou.myqcloud.com" + cosPath, url[0]);
        assertEquals("trace", new String(Files.readAllBytes(new File(activity.getFilesDir(), "cos/logs-1250000000" + cosPath).toPath()), StandardCharsets.UTF_8));
        assertFalse(trace.exists());
    }
}
