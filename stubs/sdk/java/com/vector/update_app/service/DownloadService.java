// Stand-in for update-app's DownloadService (com.vector.update_app, not served): only its callback
// interface, which UpdateAppManager.download reports to.
package com.vector.update_app.service;

import java.io.File;

public class DownloadService {
    public interface DownloadCallback {
        void onStart();

        void onProgress(float progress, long totalSize);

        void setMax(long totalSize);

        /** True when the file should be installed. */
        boolean onFinish(File file);

        void onError(String msg);

        boolean onInstallAppAndAppOnForeground(File file);
    }
}
