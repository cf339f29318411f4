/*
 * Sorts each connectivity broadcast into one of three callbacks a subclass implements. It asks the
 * ConnectivityManager for the active network and calls the disconnected, Wi-Fi or mobile callback.
 * The filter from createIntentFilter matches only the connectivity-change action, so a receiver
 * registered with it is called only for those broadcasts.
 */
package com.talretix.lexuelibrary.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered with createIntentFilter(), it tells which network the device is on after each
 * connectivity change: Wi-Fi, mobile data, or none.
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver {

    public static IntentFilter createIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            onDisconnected(context, intent);
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            onWifiConnected(context, intent);
        } else {
            onMobileConnected(context, intent);
        }
    }

    protected abstract void onWifiConnected(Context context, Intent intent);

    protected abstract void onMobileConnected(Context context, Intent intent);

    protected abstract void onDisconnected(Context context, Intent intent);
}
