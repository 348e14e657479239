/*
 * Turns a response object's fields into a Gson JsonObject that can be sent to JS.
 */
package com.tencent.baseservice.cocosjsb.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * 返回给JS的数据的基类
 */
public class BaseJsRsp {

    /**
     * 把对象的public字段转成JsonObject
     */
    public JsonObject toJsonObject() {
        return new Gson().toJsonTree(this).getAsJsonObject();
    }
}
