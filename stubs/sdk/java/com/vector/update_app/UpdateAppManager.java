// Stand-in for update-app's UpdateAppManager (com.vector.update_app, not served): downloads the
// bean's package through its HttpManager into its target path and reports to the callback.
package com.vector.update_app;

import android.content.Context;
import android.net.Uri;

import com.vector.update_app.service.DownloadService;

import java.io.File;

public class UpdateAppManager {
    public static void download(Context context, final UpdateAppBean bean,
                                final DownloadService.DownloadCallback callback) {
        String fileName = Uri.parse(bean.getApkFileUrl()).getLastPathSegment();
        bean.getHttpManager().download(bean.getApkFileUrl(), bean.getTargetPath(), fileName,
                new HttpManager.FileCallback() {
                    @Override
                    public void onBefore() {
                        callback.onStart();
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        callback.onProgress(progress, total);
                    }

                    @Override
                    public void onError(String error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onResponse(File file) {
                        // This stand-in installs nothing, whatever onFinish answers.
                        callback.onFinish(file);
                    }
                });
    }
}
