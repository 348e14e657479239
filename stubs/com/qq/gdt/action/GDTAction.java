/*
 * Action report SDK stand-in (ad service, not rebuilt here): logs each action and its params.
 */
package com.qq.gdt.action;

import android.util.Log;

import org.json.JSONObject;

public class GDTAction {
    public static final String TAG = "GDTAction";

    public static void logAction(String actionType) {
        Log.i(TAG, "logAction " + actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        Log.i(TAG, "logAction " + actionType + " " + actionParam);
    }
}
