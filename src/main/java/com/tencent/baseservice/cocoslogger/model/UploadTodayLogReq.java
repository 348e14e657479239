/*
 * JSON request for uploadTodayLog, where userId must be numeric text.
 */
package com.tencent.baseservice.cocoslogger.model;

import com.tencent.baseservice.cocosjsb.model.BaseJsReq;

public class UploadTodayLogReq extends BaseJsReq {
    public String userId;
    public String nickName; //用户昵称
}
