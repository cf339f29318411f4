package com.talretix.lexuelibrary.view;

import android.view.View;

/**
 * Ignores clicks that come within 1500 ms of the last handled one.
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    /**
     * Kept per instance, so separate listeners throttle independently. A click exactly 1500 ms
     * later is still ignored, and wall-clock changes shift the window.
     */
    long lastClickTime = 0;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 1500) {
            lastClickTime = currentTime;

            onSingleClick(v);
        }
    }
}
