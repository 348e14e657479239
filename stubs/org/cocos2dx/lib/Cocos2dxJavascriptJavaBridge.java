/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxJavascriptJavaBridge (host program, not rebuilt here).
 * The real engine evaluates the script in the game's JS; this stand-in logs every script under the
 * tag TAG, so the example and the tests can read what reached JS.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJsEval";

    public static int evalString(String script) {
        Log.i(TAG, script);
        return 0;
    }
}
