// Stand-in for update-app's HttpManager (com.vector.update_app, not served): the app's own
// downloader, which reports to a FileCallback.
package com.vector.update_app;

import java.io.File;

public interface HttpManager {
    void download(String url, String path, String fileName, FileCallback callback);

    interface FileCallback {
        void onBefore();

        void onProgress(float progress, long total);

        void onError(String error);

        void onResponse(File file);
    }
}
