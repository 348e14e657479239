package com.tencent.baseservice.cocosjsb.util;

import android.app.Activity;

/**
 * cocosjsb 的权限工具类
 */
public class PermissionUtil {


    /**
     * 空实现
     *
     * @param activity 当前的activity
     */
    public static void requestPermission(Activity activity) {
    }

}
