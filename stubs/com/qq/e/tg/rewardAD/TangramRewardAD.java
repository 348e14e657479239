/*
 * Ad SDK stand-in (ad service, not rebuilt here): answers on the main looper with local ads whose images
 * are file: addresses, so no network is used.
 */
package com.qq.e.tg.rewardAD;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class TangramRewardAD {
    public static final int ERROR_NO_AD = 5004;

    private final String posId;
    private final TangramRewardADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TangramRewardAD(Context context, String appId, String posId, TangramRewardADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(ERROR_NO_AD, "no ad for an empty posId"));
                    return;
                }
                listener.onADLoad();
                listener.onADCached();
            }
        });
    }

    /**
     * Plays the video through to the end and closes it.
     */
    public void showAD() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
                listener.onADPlay(new TangramRewardADData(posId, 100));
                listener.onReward();
                listener.onADComplete();
                listener.onADClose();
            }
        });
    }
}
