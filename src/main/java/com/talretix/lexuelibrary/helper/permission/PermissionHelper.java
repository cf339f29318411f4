package com.talretix.lexuelibrary.helper.permission;

import android.app.Activity;

/**
 * Entry to runtime permission requests: with(activity) gives the requester for that activity.
 */
public class PermissionHelper {
    private static final PermissionHelper INSTANCE = new PermissionHelper();

    public static PermissionHelper getInstance() {
        return INSTANCE;
    }

    public PermissionRequester with(Activity activity) {
        return new PermissionRequester(activity);
    }
}
