/*
 * Request model that names an existing ad object by its key.
 */
package com.tencent.baseservice.tencentad.model;

import com.tencent.baseservice.cocosjsb.model.BaseJsReq;

/**
 * 通用广告请求类
 */
public class CommonAdReq extends BaseJsReq {
    /**
     * Starts as an empty string, not null.
     */
    public String adObjectKey = "";//Ad 对象Key
}
