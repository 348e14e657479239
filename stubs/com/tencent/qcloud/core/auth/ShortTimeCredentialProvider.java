/*
 * Object storage SDK replacement (stands in for the COS Android SDK): does the upload locally, with no network.
 */
package com.tencent.qcloud.core.auth;

/**
 * Holds the key pair and how long a signature made from it is valid.
 */
public class ShortTimeCredentialProvider implements QCloudCredentialProvider {
    final String secretId;
    final String secretKey;
    final long duration;

    public ShortTimeCredentialProvider(String secretId, String secretKey, long duration) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.duration = duration;
    }
}
