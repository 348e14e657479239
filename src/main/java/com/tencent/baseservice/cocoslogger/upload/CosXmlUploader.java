/*
 * Process-wide uploader that sends local files to Tencent Cloud COS through the COS XML SDK.
 * initCos builds the service and transfer manager from a region and key pair and records the
 * target bucket. upload then starts a transfer to a given object key and relays progress, the
 * success URL and failures to an UploadListener. The two static path builders place objects in
 * per-year and per-day folders, one set for logs and one for traces. initCos has to be called
 * before upload, and each call replaces the shared state held in the singleton fields.
 */
package com.tencent.baseservice.cocoslogger.upload;

import com.tencent.baseservice.cocosjsb.JsBridge;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.ShortTimeCredentialProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

//使用cos服务上传文件
public class CosXmlUploader {

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls share one object.
     */
    private static CosXmlUploader instance;
    public String bucket = "your-bucket-appid";// 默认存储桶，initCos时会被覆盖

    CosXmlService cosXmlService;
    private CosXmlServiceConfig config;

    QCloudCredentialProvider credentialProvider;

    TransferManager transferManager;
    TransferConfig transferConfig;

    private CosXmlUploader() {
    }

    public static synchronized CosXmlUploader getInstance() {
        if (instance == null) {
            instance = new CosXmlUploader();
        }
        return instance;
    }

    /**
     * Requests are signed by ShortTimeCredentialProvider with a 300-second validity. The new
     * TransferManager replaces any earlier one, so later uploads use the latest bucket and region.
     */
    public void initCos(String bucket, String region, String secretId, String secretKey) {
        this.bucket = bucket;
        CosXmlServiceConfig config = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .isHttps(true) // 使用 HTTPS 请求
                .builder();


        // 使用密钥生成短时签名，有效期300秒
        credentialProvider = new ShortTimeCredentialProvider(secretId, secretKey, 300);
        CosXmlService service = new CosXmlService(JsBridge.getApplicationContext(), config, credentialProvider);

        transferConfig = new TransferConfig.Builder().build();
        transferManager = new TransferManager(service, transferConfig);
    }

    public void upload(final String path, String localPath, final LogUploadUtil.UploadListener listener) {
        // transferManager is set only by initCos, so this check stops uploads made before
        // configuration. The failure is reported synchronously on the caller's thread.
        if (transferManager == null) {
            listener.onFail(-1, "please initCos first");
            return;
        }

        COSXMLUploadTask task = transferManager.upload(bucket, path, localPath, null);
        task.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
                // Only the bytes sent so far are forwarded and the total is dropped.
                listener.onProgress(progress);
            }

        });
        task.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                listener.onSuccess(result.accessUrl);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                // A client-side exception takes precedence over a service exception. Both are
                // reported with code -1 and the exception message.
                if (exception != null) {
                    exception.printStackTrace();
                    listener.onFail(-1, exception.getMessage());
                } else {
                    serviceException.printStackTrace();
                    listener.onFail(-1, serviceException.getMessage());
                }
            }

        });
        task.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
                // 任务状态变化，不做处理
            }
        });
    }

    public static String generateCosPath(File file, long userId) {
        String fileName = file.getName();
        return String.format("/android/log/%s/%s/%s", new SimpleDateFormat("yyyy").format(new Date(System.currentTimeMillis())),
                new SimpleDateFormat("MMdd").format(new Date(System.currentTimeMillis())),
                fileName);
    }

    /**
     * Same layout as generateCosPath, but under /android/trace.
     */
    public static String generateCosPathForTraceFile(File file, long userId) {
        String fileName = file.getName();
        return String.format("/android/trace/%s/%s/%s", new SimpleDateFormat("yyyy").format(new Date(System.currentTimeMillis())),
                new SimpleDateFormat("MMdd").format(new Date(System.currentTimeMillis())),
                fileName);
    }
}
