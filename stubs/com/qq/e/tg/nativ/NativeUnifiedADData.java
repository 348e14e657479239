/*
 * Ad SDK stand-in (ad service, not rebuilt here): answers on the main looper with local ads whose images
 * are file: addresses, so no network is used. Each ad writes its images when it loads: small solid PNG
 * placeholders, one colour per ad, so that a rotation shows a change.
 */
package com.qq.e.tg.nativ;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.tg.cfg.VideoOption;
import com.qq.e.tg.nativ.widget.NativeAdContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedADData {
    public static final int PATTERN_BIG_IMAGE = 1;
    public static final int PATTERN_THREE_IMAGES = 3;
    private static final int[] COLOURS = {0xFF1E88E5, 0xFF43A047, 0xFFE53935, 0xFFFDD835};

    private final String imageBase;
    private final int index;
    private NativeADEventListener eventListener;

    NativeUnifiedADData(Context context, String posId, int index) {
        this.imageBase = "file:" + new File(context.getCacheDir(), "ad/" + posId + "_" + index).getAbsolutePath();
        this.index = index;
        List<String> images = getImgList();
        images.add(getImgUrl());
        for (String image : images) {
            writeImage(new File(image.substring("file:".length())), COLOURS[index % COLOURS.length]);
        }
    }

    private static void writeImage(File file, int colour) {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
