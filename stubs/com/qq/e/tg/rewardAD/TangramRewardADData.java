/*
 * Ad SDK stand-in (ad service, not rebuilt here): answers on the main looper with local ads whose images
 * are file: addresses, so no network is used.
 */
package com.qq.e.tg.rewardAD;

public class TangramRewardADData {
    private final String adId;
    private final int ecpm;

    TangramRewardADData(String adId, int ecpm) {
        this.adId = adId;
        this.ecpm = ecpm;
    }

    public String getAdId() {
        return adId;
    }

    public int getECPM() {
        return ecpm;
    }

    public String getECPMLevel() {
        return "level_" + ecpm / 100;
    }
}
