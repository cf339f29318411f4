/*
 * Builds ImageUploader instances over an OSS client with fixed timeout, concurrency and retry
 * settings, and keeps one shared uploader in a static field. init must run before getUploader,
 * which otherwise returns null. init reads the endpoint from a system property, falling back to a
 * default, and uses a fixed bucket name.
 */
package com.talretix.lexuelibrary.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;

public class OssManager {
    private static ImageUploader uploader;

    public static ImageUploader getUploader() {
        return uploader;
    }

    public static ImageUploader createUploader(Context context, OSSFederationCredentialProvider credentialProvider, String endPoint, String bucketName, String folder) {
        ClientConfiguration conf = new ClientConfiguration();
        // Both timeouts are in milliseconds, so 15 * 1000 is 15 seconds.
        conf.setConnectionTimeout(15 * 1000); // 连接超时
        conf.setSocketTimeout(15 * 1000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSClient client = new OSSClient(context, endPoint, credentialProvider, conf);
        return new ImageUploader(client, bucketName, folder);
    }

    public static String getImageUrl(String objectKey) {
        // The key is appended as is, so it must already include any folder prefix, as
        // UploadResult.objectKey does.
        return System.getProperty("lexue.ossImageBaseUrl", "https://images.example/") + objectKey;
    }

    public static void init(Context context, OSSFederationCredentialProvider credentialProvider, String folder) {
        uploader = createUploader(context, credentialProvider, System.getProperty("lexue.ossEndpoint", "https://oss-cn-shanghai.aliyuncs.com"), "public-pic-gz", folder);
    }
}
