package com.talretix.lexuelibrary.utils;

import android.content.Context;

public class DensityUtils {
    /**
     * Rounds to the nearest pixel: 4 dp at density 2.75 gives 11.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
