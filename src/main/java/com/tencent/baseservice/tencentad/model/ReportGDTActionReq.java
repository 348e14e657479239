package com.tencent.baseservice.tencentad.model;

import com.tencent.baseservice.cocosjsb.model.BaseJsReq;

/**
 * 触点事件上报
 */
public class ReportGDTActionReq extends BaseJsReq {
    //事件类型
    public String actionType;

    //事件参数
    public String actionParamStr;
}
