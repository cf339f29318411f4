/*
 * Starts a screen from any Context. The class-based overloads build an explicit Intent and add any
 * extras, then hand it to the Intent overload. That overload adds FLAG_ACTIVITY_NEW_TASK when the
 * context is not an Activity.
 */
package com.talretix.lexuelibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityUtils {
    public static void startActivity(Context context, Class<?> activityClass) {
        startActivity(context, activityClass, null);
    }

    public static void startActivity(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);
        // A null Bundle leaves the Intent without extras, which is what the two-argument overload
        // relies on.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(context, intent);
    }


    /**
     * A context that is no Activity starts the screen in a new task.
     */
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
