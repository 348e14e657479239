/*
 * Response for uploadTodayLog, holding the access URL of the uploaded zip.
 */
package com.tencent.baseservice.cocoslogger.model;

import com.tencent.baseservice.cocosjsb.model.BaseJsRsp;

public class UploadTodayLogRsp extends BaseJsRsp {
    public String logUrl;
}
