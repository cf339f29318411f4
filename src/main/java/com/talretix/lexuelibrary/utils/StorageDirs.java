package com.talretix.lexuelibrary.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's folders on external storage (app-specific), or in internal storage when there is
 * none. Each is created on first use.
 */
public class StorageDirs {
    public static File getDownloadDir(Context context) {
        return dir(context, "download");
    }

    public static File getDownloadTempDir(Context context) {
        return dir(context, "download_tmp");
    }

    public static File getCrashLogDir(Context context) {
        return dir(context, "crash");
    }

    private static File dir(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
