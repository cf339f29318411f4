/*
 * Initializes the analytics SDK with an app id and channel, then forwards events to it.
 * recordEvent silently drops events until init has run.
 */
package com.talretix.lexuelibrary.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class AnalyticsHelper {
    private static boolean initialized;
    private static Context appContext;

    public static void init(Context context, String appid, String channel) {
        appContext = context.getApplicationContext();
        UMConfigure.init(appContext, appid, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        // Turns on the SDK's encryption of the data it reports.
        UMConfigure.setEncryptEnabled(true);
        initialized = true;
    }

    static void recordEvent(String eventId, Map<String, String> value) {
        if(!initialized)
            return;
        MobclickAgent.onEvent(appContext, eventId, value);
    }
}
