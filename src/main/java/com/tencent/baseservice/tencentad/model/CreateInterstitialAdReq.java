/*
 * Request creating an interstitial ad; both IDs default to empty strings.
 */
package com.tencent.baseservice.tencentad.model;

import com.tencent.baseservice.cocosjsb.model.BaseJsReq;

/**
 * @创建插屏广告
 */
public class CreateInterstitialAdReq extends BaseJsReq {
    public String appId = "";      //应用ID
    public String adUnitId = "";   //广告ID
}
