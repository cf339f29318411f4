/*
 * Screen measures in pixels from the context's resources. The status bar height is looked up by
 * the platform's resource name; width and height come from the current display metrics.
 */
package com.talretix.lexuelibrary.utils;

import android.content.Context;

public class DisplayUtils {
    /**
     * The system's status bar height in pixels, 0 when the platform names none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, so no dimension is read with an
        // invalid id.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
