/*
 * Works out the library's storage paths, ending in the log folder that Logger writes to. The
 * storage root is external storage when it is mounted and the data directory otherwise, and it
 * stays cached until resetSDPathWhenStateChanged clears it. The app folder prefers the context's
 * external files directory and falls back to root plus package name, or root plus a fixed folder
 * name when no context is set.
 */
package com.tencent.baseservice.cocosjsb.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class EnvironmentUtil {

    private static String externalFileStrCache = "";
    private static Context mContext;

    public static void setContext(Context context) {
        mContext = context;
    }


    private static String cacheSDParentPath = "";

    public static void resetSDPathWhenStateChanged() {
        //当sd卡可写的状态变更时，重置值，以免在切换瞬间出现状态混乱
        cacheSDParentPath = "";
    }

    /**
     * 获取sd卡或代表sd卡的路径
     *
     * @return
     */
    public static String getSDParentPath() {

        // A non-empty cache is returned without checking the storage state again.
        if (!TextUtils.isEmpty(cacheSDParentPath)) {
            return cacheSDParentPath;
        }

        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            cacheSDParentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            // 使用内存存储
            cacheSDParentPath = Environment.getDataDirectory().getAbsolutePath();
        }

        return cacheSDParentPath;

    }

    /**
     * 获得工程所在的父目录，会取包名作为文件夹名
     *
     * @return
     */
    public static String getProjParentPath() {
        return getSDParentPath() + File.separator + (mContext != null ? mContext.getPackageName() : "cocosJsbLog");
    }

    public static String getUserDirectoryExternal() {

        if (TextUtils.isEmpty(externalFileStrCache)) {
            // Without a context the fallback is returned but not cached, so a later setContext can
            // still switch to getExternalFilesDir.
            if (mContext == null) {
                return getProjParentPath();
            }
            File externalFile = mContext.getExternalFilesDir(null);

            // getExternalFilesDir returns null when shared storage is unavailable; the fallback
            // path is then cached instead.
            if (externalFile == null) {
                externalFileStrCache = getProjParentPath();
            } else {
                externalFileStrCache = externalFile.getAbsolutePath();
            }
        }
        return externalFileStrCache;
    }

    public static String getLogFolderPath() {
        return getUserDirectoryExternal() + "/log" + "/";
    }

}
