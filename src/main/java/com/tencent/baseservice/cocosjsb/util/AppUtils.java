/*
 * Helpers that find the current process's name in the running-process list, falling back to the
 * package name, and that put plain text on the clipboard. Logger uses the process name in its line
 * headers.
 */
package com.tencent.baseservice.cocosjsb.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.tencent.baseservice.cocosjsb.log.Logger;

import java.util.List;

/**
 * cocosjsb 常用入口utils类
 */
public class AppUtils {

    public static final String TAG = "AppUtils";

    /**
     * @param context 上下文
     * @return  返回当前进程的名字
     */
    public static String getCurrentProcessName(Context context) {
        return getProcessName(context, android.os.Process.myPid());
    }

    /**
     * @param context 上下文
     * @param pid 进程id
     * @return 进程的名字
     */
    public static String getProcessName(Context context, int pid) {
        try {
            // Switches to the application context when one exists; otherwise the passed context is
            // used as is.
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                context = appContext;
            }
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // The package name is the fallback when the service or the process list is missing,
            // when the matching entry has no name, and when no entry has this pid.
            if (activityManager == null) {
                Logger.e(TAG, "ActivityManager got null!");
                return context.getApplicationInfo().packageName;
            }

            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();


            if (processInfoList == null) {
                Logger.e(TAG, "getRunningAppProcesses got null!");
                return context.getApplicationInfo().packageName;
            }

            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.pid == pid) {
                    if (processInfo.processName != null && !processInfo.processName.isEmpty()) {
                        return processInfo.processName;
                    } else {
                        return context.getApplicationInfo().packageName;
                    }
                }
            }

            return context.getApplicationInfo().packageName;
        } catch (Throwable e) {
            Logger.e(TAG, e.toString());
            return "";
        }
    }

    /**
     * 复制文本到剪切板
     * @param context 上下文
     * @param text 目标的字符串
     */
    public static void copyToClipBoard(Context context, CharSequence text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument is only the clip's label; text is the copied content.
        ClipData clipData = ClipData.newPlainText("聊天信息", text);
        clipboard.setPrimaryClip(clipData);
    }
}
