/*
 * Object storage SDK replacement (stands in for the COS Android SDK): does the upload locally, with no network.
 */
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.CosXmlService;

public class TransferManager {
    private final CosXmlService service;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
    }

    /**
     * The task starts on the main looper, after the caller has set its listeners.
     */
    public COSXMLUploadTask upload(String bucket, String cosPath, String localPath, String uploadId) {
        final COSXMLUploadTask task = new COSXMLUploadTask(service, bucket, cosPath, localPath);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
        return task;
    }
}
