/*
 * Downloads an app package once external storage write permission is granted, checks the package's
 * MD5, and reports progress, success or failure through a ResultCallback. update asks
 * PermissionHelper for the permission, which needs an Activity, and on grant calls startUpdate.
 * startUpdate hands a configured UpdateAppBean to UpdateAppManager. The actual transfer runs
 * through LocalHttpManager, which saves the file with FileDownloader and turns integer percents
 * into fractions. Each failure reason is reported as its own exception type.
 */
package com.talretix.lexuelibrary.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talretix.lexuelibrary.base.ResultCallback;
import com.talretix.lexuelibrary.helper.permission.PermissionHelper;
import com.talretix.lexuelibrary.utils.FileDownloader;
import com.talretix.lexuelibrary.utils.StorageDirs;
import com.vector.update_app.HttpManager;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.service.DownloadService;
import com.vector.update_app.utils.AppUpdateUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

public class AppUpdater {

    /**
     * 检查存储权限后下载安装包
     */
    @SuppressLint("CheckResult")
    public static void update(Context context, String url, String md5, ResultCallback<File> callback) {
        // A null or non-Activity context returns without calling the callback at all.
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        Consumer<Boolean> permissionConsumer = new Consumer<Boolean>() {
            @Override
            public void accept(Boolean result) {
                // A denied permission is reported as StoragePermissionException, and nothing is
                // downloaded.
                if (result) {
                    startUpdate(context, url, md5, callback);
                } else {
                    if (callback != null) {
                        callback.onError(new StoragePermissionException());
                    }
                }
            }
        };
        PermissionHelper.getInstance()
                .with((Activity) context)
                .request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                .subscribe(permissionConsumer);
    }

    private static void startUpdate(final Context context, final String url, final String md5, final ResultCallback<File> callback) {
        UpdateAppBean updateAppBean = new UpdateAppBean();
        updateAppBean.setConstraint(false);
        updateAppBean.setApkFileUrl(url);
        File file = StorageDirs.getDownloadDir(context);
        updateAppBean.setTargetPath(file.getPath());
        // The HTTP manager holds the application context rather than the Activity.
        updateAppBean.setHttpManager(new LocalHttpManager(context.getApplicationContext()));
        updateAppBean.setNewMd5(md5);
        UpdateAppManager.download(context, updateAppBean, new DownloadService.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(float progress, long totalSize) {
                if (callback != null) {
                    // Progress arriving from LocalHttpManager is a fraction between 0 and 1, not a
                    // percent.
                    callback.onProgress(progress);
                }
            }

            @Override
            public void setMax(long totalSize) {

            }

            @Override
            public boolean onInstallAppAndAppOnForeground(File file) {
                return false;
            }

            @Override
            public void onError(String msg) {
                if (callback != null) {
                    // The library's message is not passed on; callers only see
                    // AppDownloadException.
                    callback.onError(new AppDownloadException());
                }
            }

            @Override
            public boolean onFinish(File file) {
                // The check is skipped when md5 is empty or the file is missing, and the
                // comparison ignores case, so "ABC1" matches "abc1".
                if (!TextUtils.isEmpty(md5) && file != null && file.exists()) {
                    if (!md5.equalsIgnoreCase(AppUpdateUtils.getFileMD5(file))) {
                        if (callback != null) {
                            callback.onError(new MD5MismatchingException());
                        }
                        return false;
                    }
                }
                if (callback != null) {
                    // When the MD5 check is skipped, the file reaches onSuccess without any
                    // existence check.
                    callback.onSuccess(file);
                }
                return true;
            }
        });
    }

    private static class LocalHttpManager implements HttpManager {
        private Context context;

        public LocalHttpManager(Context context) {
            this.context = context;
        }

        @Override
        public void download(String url, String targetPath, String fileName, HttpManager.FileCallback callBack) {
            // The file is placed in the StorageDirs download directory under the file name the
            // library supplies.
            final File file = new File(StorageDirs.getDownloadDir(context), fileName);
            callBack.onBefore();
            FileDownloader.create().download(context, url, file, true).subscribe(new Observer() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object progress) {
                    // Each item must be an Integer percent, or the cast throws.
                    handleProgress((Integer) progress);
                }

                public void handleProgress(Integer progress) {
                    // For example, 45 becomes 0.45, and the total size is always reported as 1.
                    float p = progress * 1f / 100f;
                    callBack.onProgress(p, 1l);
                }

                @Override
                public void onError(Throwable e) {
                    callBack.onError(e.getMessage());
                }

                @Override
                public void onComplete() {
                    // onResponse receives the file only after the download stream completes.
                    callBack.onResponse(file);
                }
            });
        }
    }

    /**
     * These exceptions carry no message, so callers tell failures apart by type.
     */
    public static class StoragePermissionException extends RuntimeException {

    }

    public static class AppDownloadException extends RuntimeException {

    }

    public static class MD5MismatchingException extends RuntimeException {

    }
}
