/*
 * Wraps TangramRewardAD, the SDK's rewarded ad, and relays its lifecycle to the script side
 * through JsBridge. load() starts a request, and onADLoad marks the ad as loaded and sends onLoad;
 * show() plays the ad only after that. onReward sets a flag that onADClose reports as isEnded,
 * telling the script whether the reward callback fired before the ad closed.
 */
package com.tencent.baseservice.tencentad.impl;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.rewardAD.TangramRewardAD;
import com.qq.e.tg.rewardAD.TangramRewardADData;
import com.qq.e.tg.rewardAD.TangramRewardADListener;
import com.tencent.baseservice.cocosjsb.JsBridge;
import com.tencent.baseservice.tencentad.TencentAdApi;
import com.tencent.baseservice.tencentad.model.CreateRewardAdReq;

public class RewardAdImpl {

    private final String TAG = "RewardAdImpl";

    public final String EVENT_NAME_PREFIX = "ad.rewardAdEvent.";

    private TangramRewardAD rewardAD;

    /**
     * Reset by each show() and set by onReward, so it reflects only the latest play.
     */
    private boolean ended = false;
    /**
     * Set by onADLoad and never cleared here, so later show() calls reach showAD() again without a
     * new load.
     */
    private boolean loaded = false;

    public RewardAdImpl(Context context, @NonNull CreateRewardAdReq req) {
        rewardAD = new TangramRewardAD(context, req.appId, req.adUnitId, rewardADListener);
    }

    public String getAdKey() {
        return "ad_reward_" + hashCode();
    }

    public void load() {
        rewardAD.loadAD();
    }

    public void show() {
        if (!loaded) {
            // Sent instead of playing while no onADLoad has arrived yet.
            JsBridge.notifyToJS(EVENT_NAME_PREFIX + "onError", TencentAdApi.createJsbErrorEvent(getAdKey(),-1,"show function mast be called after onLoad",null));
            return;
        }
        ended = false;
        rewardAD.showAD();
    }

    private TangramRewardADListener rewardADListener = new TangramRewardADListener() {
        @Override
        public void onADLoad() {
            Log.d(TAG, "onADLoad");
            JsBridge.notifyToJS(EVENT_NAME_PREFIX + "onLoad", TencentAdApi.createJsbEvent(getAdKey(),null));
            loaded = true;
        }

        @Override
        public void onADPlay(TangramRewardADData tangramRewardADData) {
            Log.d(TAG, "onADPlay,adId:" + tangramRewardADData.getAdId() + ",ecpm:" + tangramRewardADData.getECPM() + ",ecpmLevel" + tangramRewardADData.getECPMLevel());
        }

        @Override
        public void onADCached() {
            Log.d(TAG, "onADCached");
        }

        @Override
        public void onADShow() {
            Log.d(TAG, "onADShow");
        }

        @Override
        public void onADExpose() {
            Log.d(TAG, "onADExpose");
        }

        @Override
        public void onReward() {
            Log.d(TAG, "onReward");
            ended = true;
        }

        @Override
        public void onADClick() {
            Log.d(TAG, "onADClick");
        }

        @Override
        public void onADComplete() {
            Log.d(TAG, "onADComplete");
        }

        @Override
        public void onADClose() {
            Log.d(TAG, "onADClose");

            JsonObject results = new JsonObject();
            // False when the ad closed before onReward ran, true otherwise.
            results.addProperty("isEnded", ended);

            JsBridge.notifyToJS(EVENT_NAME_PREFIX + "onClose", TencentAdApi.createJsbEvent(getAdKey(),results));
        }

        @Override
        public void onError(AdError adError) {
            Log.d(TAG, "onError,errCode:" + adError.getErrorCode() + ",errMsg:" + adError.getErrorMsg());
            JsBridge.notifyToJS(EVENT_NAME_PREFIX + "onError", TencentAdApi.createJsbErrorEvent(getAdKey(),adError.getErrorCode(),adError.getErrorMsg(),null));
        }
    };

}
