/*
 * Reports connectivity from the active network given by ConnectivityManager. isNetworkConnected
 * needs that network to report both isConnected and the CONNECTED state. isWifiConnected checks
 * only that the active network's type is Wi-Fi.
 */
package com.talretix.lexuelibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network, meaning no default network, gives false.
            if (netWorkInfo != null && netWorkInfo.isConnected() && netWorkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        if (null == context) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivity) {
            return false;
        }
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (null != networkInfo) {
            // Only the type is compared here; connection state is not checked.
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }
}
