/*
 * Request to create a banner ad from app and ad unit IDs, a refresh interval and a placement.
 */
package com.tencent.baseservice.tencentad.model;

import com.tencent.baseservice.cocosjsb.model.BaseJsReq;

/**
 * @创建原生广告视图
 */
public class CreateBannerAdReq extends BaseJsReq {
    public String appId = "";     //应用ID
    public String adUnitId = "";  //广告ID
    /**
     * Stays zero unless the caller sets it.
     */
    public int adIntervals = 0;   //广告刷新间隔
    public Style style = new Style();//视图风格

    /**
     * Left, top, width and height all default to zero.
     */
    public static class Style {
        public int left; //左边距
        public int top; //上边距
        public int width; //宽
        public int height; //高
    }
}
