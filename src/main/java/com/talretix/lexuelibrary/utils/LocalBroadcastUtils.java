/*
 * Lets an owner object hold at most one local broadcast receiver, which runs a Runnable when a
 * given action arrives. receiverMap links each owner key to its receiver. registerReceiver first
 * unregisters any earlier receiver under the same key, and unregisterReceiver removes the map
 * entry before unregistering it. sendBroadcast sends an Intent that carries only the action.
 */
package com.talretix.lexuelibrary.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

public class LocalBroadcastUtils {

    /**
     * Static and keyed by owner using HashMap equality; an entry stays until unregisterReceiver is
     * called with that key.
     */
    private static Map<Object, BroadcastReceiver> receiverMap = new HashMap<>();

    public static void unregisterReceiver(Context context, Object obj) {
        // Removing first means a second unregister call for the same key finds nothing and does
        // nothing.
        BroadcastReceiver receiver = receiverMap.remove(obj);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }

    public static void registerReceiver(Context context, Object obj, final Runnable runnable, String action) {
        BroadcastReceiver receiver = receiverMap.get(obj);
        if (receiver != null) {
            unregisterReceiver(context, obj);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null runnable is allowed; the receiver is still registered but ignores
                // broadcasts.
                if (runnable != null) {
                    runnable.run();
                }
            }
        };
        receiverMap.put(obj, receiver);
        IntentFilter filter = new IntentFilter(action);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
