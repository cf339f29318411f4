package com.talretix.lexuelibrary.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id as apps may read it: the Android id of this app and user ("" when there is none).
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
