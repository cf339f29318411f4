/*
 * Slides a view in from above with a spring. It offsets the view up by its measured height, then
 * springs a value from 1 down to 0 and sets translationY to -value × height on each update.
 */
package com.talretix.lexuelibrary.utils;

import android.view.View;

public class SlideInAnimator {
    public static void slideInFromTop(View view) {
        final int h[] = new int[]{-1, };
        com.facebook.rebound.Spring spring = SpringHelper.createSpringWithListener(new com.facebook.rebound.SimpleSpringListener() {
            @Override
            public void onSpringUpdate(com.facebook.rebound.Spring spring) {
                double currentPosition = spring.getCurrentValue();
                // Clamping stops overshoot below 0 from pushing the view below its resting place;
                // for example, height 200 and value 0.5 give a translation of -100.
                if (currentPosition < 0) {
                    currentPosition = 0;
                }
                if (h[0] < 0) {
                    // measure(0, 0) uses UNSPECIFIED specs, so the height is the view's wrapped
                    // content height.
                    view.measure(0, 0);
                    h[0] = view.getMeasuredHeight();
                }
                double mappedValue = currentPosition * (h[0]);
                view.setTranslationY((float)-mappedValue);
            }
        });
        if (h[0] < 0) {
            view.measure(0, 0);
            h[0] = view.getMeasuredHeight();
        }
        view.setTranslationY((float)-h[0]);
        spring.setCurrentValue(1d);
        spring.setEndValue(0d);
    }
}
