/*
 * Gson fills these three fields from the JSON that JS sends with a log line.
 */
package com.tencent.baseservice.cocoslogger.model;

import com.tencent.baseservice.cocosjsb.model.BaseJsReq;

public class Log2FileReq extends BaseJsReq {
    public int logLevel; //android.util.Log的日志级别
    public String tag;
    public String message;
}
