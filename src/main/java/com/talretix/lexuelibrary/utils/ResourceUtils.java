/*
 * Thin wrappers that read dimensions, colours, drawables and strings from a Context's or a given
 * Resources object.
 */
package com.talretix.lexuelibrary.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

public class ResourceUtils {
    public static int getDimensionPixelOffset(Context context, int id) {
        return context.getResources().getDimensionPixelOffset(id);
    }

    public static int getColor(Resources res, int id) {
        // A null theme is passed, so theme-dependent colour attributes are not resolved.
        return ResourcesCompat.getColor(res, id, null);
    }

    public static Drawable getDrawable(Context context, int id) {
        Resources res = context.getResources();
        // Uses the Resources.getDrawable overload that takes no theme.
        return res.getDrawable(id);
    }

    public static String getString(Context context, int id) {
        Resources res = context.getResources();
        return res.getString(id);
    }
}
