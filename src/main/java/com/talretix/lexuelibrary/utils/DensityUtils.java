package com.talretix.lexuelibrary.utils;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtils {
    /**
     * Rounds to the nearest pixel: 4 dp at density 2.75 gives 11.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDimension(Context context, int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    public static int getColor(Resources res, int colorResId) {
        return ResourceUtils.getColor(res, colorResId);
    }
}
