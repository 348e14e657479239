/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (host program, not rebuilt here).
 * The real engine queues the runnable to its GL thread; this stand-in runs it at once.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
