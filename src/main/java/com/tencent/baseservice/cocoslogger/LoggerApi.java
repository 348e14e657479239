/*
 * Exposes logging operations to JavaScript through the bridge: configuring the COS uploader,
 * passing a message to Logger at a chosen level, uploading the current log folder as a zip, and
 * opening a log browser screen. Most methods decode their JSON argument with Gson into a request
 * model. The synchronous ones return a success response at once. The upload runs on a worker
 * thread and answers later through the JS callback.
 */
package com.tencent.baseservice.cocoslogger;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.baseservice.cocosjsb.JsApi;
import com.tencent.baseservice.cocosjsb.JsBridge;
import com.tencent.baseservice.cocosjsb.log.Logger;
import com.tencent.baseservice.cocosjsb.util.AppUtils;
import com.tencent.baseservice.cocosjsb.util.JsBridgeError;
import com.tencent.baseservice.cocosjsb.util.ThreadPool;
import com.tencent.baseservice.cocoslogger.model.InitCosReq;
import com.tencent.baseservice.cocoslogger.model.Log2FileReq;
import com.tencent.baseservice.cocoslogger.model.UploadTodayLogReq;
import com.tencent.baseservice.cocoslogger.model.UploadTodayLogRsp;
import com.tencent.baseservice.cocoslogger.upload.CosXmlUploader;
import com.tencent.baseservice.cocoslogger.upload.LogUploadUtil;
import com.tencent.baseservice.cocoslogger.upload.ui.LogExplorerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LoggerApi extends JsApi {
    private final String TAG = "LoggerApi";
    /**
     * Host activity, used as the context for the clipboard copy, the toast and the log browser
     * intent.
     */
    private Activity activity;

    public LoggerApi(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String getNamespace() {
        return "log";
    }


    @JavascriptInterface
    public String initCos(String params) {
        // Must run before uploadTodayLog, because until it does CosXmlUploader.upload fails each
        // upload with code -1. Calling it again replaces the bucket and the transfer manager.
        InitCosReq req = new Gson().fromJson(params, InitCosReq.class);
        CosXmlUploader.getInstance().initCos(req.bucket, req.region, req.secretId, req.secretKey);
        return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, "", null).toString();
    }

    @JavascriptInterface
    public String log2File(String params) {
        Log2FileReq req = new Gson().fromJson(params, Log2FileReq.class);

        // Levels are matched against the android.util.Log constants (DEBUG 3, INFO 4, WARN 5,
        // ERROR 6). Any other value, such as VERBOSE 2, is logged at info level.
        switch (req.logLevel) {
            case android.util.Log.DEBUG:
                Logger.d(req.tag, req.message);
                break;
            case android.util.Log.INFO:
                Logger.i(req.tag, req.message);
                break;
            case android.util.Log.WARN:
                Logger.w(req.tag, req.message);
                break;
            case android.util.Log.ERROR:
                Logger.e(req.tag, req.message);
                break;
            default:
                Logger.i(req.tag, req.message);
                break;
        }

        return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, "", null).toString();
    }

    @JavascriptInterface
    public void uploadTodayLog(String params, JsBridge.JsCallback jsCallback) {
        UploadTodayLogReq req = new Gson().fromJson(params, UploadTodayLogReq.class);

        List<String> logPathList = new ArrayList<>();
        // Today's log directory is the Logger root followed by today's date in the Logger date
        // format.
        logPathList.add(Logger.getRootDirectory() + Logger.getDateFormat(Logger.dateFormatString).format(System.currentTimeMillis()));

        int hour = Integer.parseInt(new SimpleDateFormat("HH").format(System.currentTimeMillis()));

        // From 00:00 to 02:59 the previous day's folder is added too, because going back 12 hours
        // always lands on yesterday. At 01:30 the second path uses the date of 13:30 the day
        // before. Missing folders and duplicate files are dropped later by filterUploadFiles.
        if (hour <= 2) {
            //凌晨时段，添加昨日日志路径
            logPathList.add(Logger.getRootDirectory() + Logger.getDateFormat(Logger.dateFormatString).format(System.currentTimeMillis() - 1000 * 60 * 60 * 12));
        }

        // Filtering, zipping and starting the upload happen off the calling thread. The JS call
        // returns immediately and the result arrives through jsCallback.
        ThreadPool.post(new Runnable() {
            @Override
            public void run() {
                // Falls back to 10000 when userId is missing or not a number, so the zip and entry
                // names still get a numeric prefix.
                long userId = 10000;
                try {
                    userId = Long.parseLong(req.userId);
                } catch (Exception e) {
                    Logger.e(TAG, "");
                }
                LogUploadUtil.uploadLog(userId, req.nickName, LogUploadUtil.filterUploadFiles(logPathList), new LogUploadUtil.UploadListener() {
                    @Override
                    public void onZipSuccess(String zipPath) {
                    }

                    @Override
                    public void onProgress(long progress) {

                    }

                    @Override
                    public void onSuccess(String logUrl) {
                        UploadTodayLogRsp rsp = new UploadTodayLogRsp();
                        rsp.logUrl = logUrl;
                        // The JS side receives the URL first. The clipboard copy and the toast
                        // follow on the UI thread, since both touch UI.
                        callbackSuccess(jsCallback, rsp.toJsonObject());

                        ThreadPool.postUI(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.copyToClipBoard(activity, logUrl);
                                Toast.makeText(activity, "日志上传成功，文件路径已拷贝至剪贴板", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFail(final int code, final String message) {
                        // The code is one of LogUploadUtil's own (-10 no files, -20 zip failed) or
                        // -1 from CosXmlUploader.
                        jsCallback.callback(code, message, null);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public String openLogBrowser(String params) {
        // The intent is built with the host activity but started from the bridge's Cocos activity.
        Intent i = new Intent(activity, LogExplorerActivity.class);
        JsBridge.getCocos2dxActivity().startActivity(i);

        return JsBridge.buildSyncRsp(JsBridgeError.SUCCESS, "", null).toString();
    }
}
