package com.tencent.baseservice.cocosjsb.model;

/**
 * JS请求参数的基类，由Gson从JS传入的JSON字符串解析得到
 */
public class BaseJsReq {
}
