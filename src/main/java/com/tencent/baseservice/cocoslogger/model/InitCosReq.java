/*
 * JSON request for initCos, carrying the COS bucket, region and signing key pair.
 */
package com.tencent.baseservice.cocoslogger.model;

import com.tencent.baseservice.cocosjsb.model.BaseJsReq;

public class InitCosReq extends BaseJsReq {
    public String bucket;
    public String region;
    public String secretId;
    public String secretKey;
}
