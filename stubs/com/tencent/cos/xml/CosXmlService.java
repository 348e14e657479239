/*
 * Object storage SDK replacement (stands in for the COS Android SDK): does the upload locally, with no network.
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

import java.io.File;

/**
 * Keeps the buckets under <files dir>/cos/<bucket>.
 */
public class CosXmlService {
    private final Context context;
    private final CosXmlServiceConfig config;

    public CosXmlService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.context = context;
        this.config = config;
    }

    public CosXmlServiceConfig getConfig() {
        return config;
    }

    public File getObjectFile(String bucket, String cosPath) {
        return new File(context.getFilesDir(), "cos/" + bucket + cosPath);
    }
}
