/*
 * Response model that returns the key of an ad object.
 */
package com.tencent.baseservice.tencentad.model;

import com.tencent.baseservice.cocosjsb.model.BaseJsRsp;

/**
 * 通用广告响应类
 */
public class CommonAdRsp extends BaseJsRsp {
    public String adObjectKey = "";//Ad 对象Key
}
