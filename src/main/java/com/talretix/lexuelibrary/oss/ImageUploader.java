/*
 * Uploads a local image file to an OSS bucket in the background and reports progress and the final
 * result through an RxJava Observable. uploadImage builds an object key from an MD5 of the path
 * plus the current time, keeps the file's extension, adds the folder prefix and sends a
 * CRC64-checked PutObjectRequest. The progress and completion callbacks share one mutable
 * UploadResult and push it into a ReplaySubject. Disposing the returned Observable cancels the
 * task if it is still running. A missing file yields null instead of an Observable.
 */
package com.talretix.lexuelibrary.oss;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.talretix.lexuelibrary.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.subjects.ReplaySubject;

import java.io.File;
import java.util.HashMap;

import okio.ByteString;

/**
 * Each instance is bound to one client, bucket and folder, and uploadImage may be called any
 * number of times on it.
 */
public class ImageUploader {
    private OSS client;
    private String bucket;
    private String folder;
    private String callbackUrl;

    public ImageUploader(OSS client, String bucket, String folder) {
        this.client = client;
        this.bucket = bucket;
        // A null folder becomes "" so that addFolderPrefix can test it with isEmpty and never
        // builds a key starting with "null/".
        this.folder = folder == null ? "" : folder;
    }

    /**
     * Hashes the UTF-8 bytes of the path joined with the millisecond clock and returns 32
     * lowercase hex characters, so the same path uploaded at two different milliseconds gets two
     * different keys.
     */
    private String generateObjectKey(String path) {
        return ByteString.encodeUtf8(path + System.currentTimeMillis())
                .md5()
                .hex();
    }

    private String addFolderPrefix(String file) {
        // For example, folder "avatar" and file "ab12.jpg" give "avatar/ab12.jpg", while an empty
        // folder leaves "ab12.jpg" unchanged.
        return TextUtils.isEmpty(folder) ? file : (folder + "/" + file);
    }

    public Observable<UploadResult> uploadImage(String path) {
        final long startTime = System.currentTimeMillis();

        String name = new File(path).getName();
        // The dot is searched in the file name only, so dots in directory names are ignored;
        // "a.tar.gz" keeps ".gz", and "README" gets no extension.
        int dot = name.lastIndexOf(".");
        String extension = dot < 0 ? "" : name.substring(dot);
        String objectKey = addFolderPrefix(generateObjectKey(path) + extension);
        if (objectKey.equals("")) {
            Log.w("AsyncPutImage", "ObjectNull");
            return null;
        }
        File file = new File(path);
        // Callers get null rather than an error Observable, so they must null-check before
        // subscribing.
        if (!file.exists()) {
            Log.w("AsyncPutImage", "FileNotExist");
            Log.w("LocalFile", path);
            return null;
        }

        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, path);

        put.setCRC64(OSSRequest.CRC64Config.YES); // 开启校验

        // 可选择是否设置回调
        if (callbackUrl != null) {
            // The anonymous HashMap subclass fills the callback parameters in its initializer;
            // "${object}" is sent as a literal string and is not expanded by Java.
            put.setCallbackParam(new HashMap<String, String>() {{
                put("callbackUrl", callbackUrl);
                put("callbackBody", "filename=${object}");
            }});
        }


        // Every emission carries this same instance, so values the ReplaySubject replays later
        // show its latest fields, not a snapshot.
        final UploadResult result = new UploadResult();
        // The upload starts at asyncPutObject, before anyone subscribes, so replaying keeps early
        // progress and the result from being lost.
        final ReplaySubject<UploadResult> subject = ReplaySubject.create();

        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                // The multiplication comes first, in long arithmetic, so small fractions don't
                // truncate to zero: 512 of 2048 bytes gives 51200 / 2048 = 25.
                int progress = (int) (100 * currentSize / totalSize);
                result.progress = progress;
                subject.onNext(result);
            }
        });

        // 异步上传
        final OSSAsyncTask task = client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult putObjectResult) {
                LogUtils.verbose("PutObject", "UploadSuccess");
                LogUtils.verbose("ETag", putObjectResult.getETag());
                LogUtils.verbose("RequestId", putObjectResult.getRequestId());
                OSSLog.logDebug("upload cost: " + (System.currentTimeMillis() - startTime) / 1000F);
                // progress is not set here, so isUploadFinished depends on the last progress
                // callback having reached 100.
                result.bucket = bucket;
                result.objectKey = request.getObjectKey();
                result.eTag = putObjectResult.getETag();
                result.requestId = putObjectResult.getRequestId();
                result.serverCallbackReturnBody = putObjectResult.getServerCallbackReturnBody();
                subject.onNext(result);
                subject.onComplete();
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                String errorMessage = "";
                // When both exceptions are present, the service message overwrites the client one;
                // with neither, the error carries an empty message.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    errorMessage = clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.error("ErrorCode", serviceException.getErrorCode());
                    LogUtils.error("RequestId", serviceException.getRequestId());
                    LogUtils.error("HostId", serviceException.getHostId());
                    LogUtils.error("RawMessage", serviceException.getRawMessage());
                    errorMessage = serviceException.toString();
                }
                IllegalArgumentException e = new IllegalArgumentException(errorMessage);
                subject.onError(e);
            }
        });

        // 取消未完成的上传任务
        return subject.doOnDispose(new Action() {
            @Override
            public void run() throws Exception {
                if (!task.isCompleted() && !task.isCanceled()) {
                    task.cancel();
                }
            }
        });
    }

    public static class UploadResult {
        public int progress;
        public String bucket;
        public String objectKey;
        public String eTag;
        public String requestId;
        public String serverCallbackReturnBody;

        // 代表文件上传完成了
        public boolean isUploadFinished() {
            // objectKey is only filled in onSuccess, so progress reaching 100 alone is not enough
            // to count as finished.
            if (progress == 100 && !TextUtils.isEmpty(objectKey)) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return "Result{" +
                    "progress=" + progress +
                    ", bucket='" + bucket + '\'' +
                    ", objectKey='" + objectKey + '\'' +
                    ", eTag='" + eTag + '\'' +
                    ", requestId='" + requestId + '\'' +
                    ", serverCallbackReturnBody='" + serverCallbackReturnBody + '\'' +
                    '}';
        }
    }
}
