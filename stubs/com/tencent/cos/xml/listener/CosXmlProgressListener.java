/*
 * Object storage SDK replacement (stands in for the COS Android SDK): does the upload locally, with no network.
 */
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long progress, long max);
}
