/*
 * Ad SDK stand-in (ad service, not rebuilt here): answers on the main looper with local ads whose images
 * are file: addresses, so no network is used.
 */
package com.qq.e.tg.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.tg.cfg.VideoOption;
import com.qq.e.tg.nativ.widget.NativeAdContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedADData {
    public static final int PATTERN_BIG_IMAGE = 1;
    public static final int PATTERN_THREE_IMAGES = 3;

    private final String imageBase;
    private final int index;
    private NativeADEventListener eventListener;

    NativeUnifiedADData(Context context, String posId, int index) {
        this.imageBase = "file:" + new File(context.getCacheDir(), "ad/" + posId + "_" + index).getAbsolutePath();
        this.index = index;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    /**
     * Shows the ad in the container: reports the exposure, and a click on a click view as a click.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews) {
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        eventListener.onADClicked();
                    }
                }
            });
        }
        if (eventListener != null) {
            eventListener.onADExposed();
        }
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        listener.onVideoInit();
    }

    public int getAdPatternType() {
        return index % 2 == 1 ? PATTERN_THREE_IMAGES : PATTERN_BIG_IMAGE;
    }

    public String getImgUrl() {
        return imageBase + ".png";
    }

    public List<String> getImgList() {
        List<String> list = new ArrayList<>();
        if (getAdPatternType() == PATTERN_THREE_IMAGES) {
            for (int i = 0; i < 3; i++) {
                list.add(imageBase + "_" + i + ".png");
            }
        }
        return list;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        eventListener = null;
    }
}
