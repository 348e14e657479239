/*
 * Ad SDK stand-in (ad service, not rebuilt here): answers on the main looper with local ads whose images
 * are file: addresses, so no network is used.
 */
package com.qq.e.tg.nativ;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
