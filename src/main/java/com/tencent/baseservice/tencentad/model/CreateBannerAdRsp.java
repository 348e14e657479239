package com.tencent.baseservice.tencentad.model;

/**
 * @创建原生广告视图
 */
public class CreateBannerAdRsp extends CommonAdRsp {
    public Style style = new Style();//视图风格

    /**
     * Distinct from the request Style: it has the same four fields plus the two real-pixel sizes.
     */
    public static class Style {
        public int left; //左边距
        public int top; //上边距
        public int width; //宽
        public int height; //高
        public int realWidth; //width 对应的真实像素 宽
        public int realHeight; //height 对应的真实像素 高
    }
}
