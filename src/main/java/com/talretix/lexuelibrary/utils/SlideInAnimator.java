package com.talretix.lexuelibrary.utils;

import android.view.View;

public class SlideInAnimator {
    public static void slideInFromTop(View view) {
        final int h[] = new int[]{-1, };
        com.facebook.e.f spring = SpringHelper.createSpringWithListener(new com.facebook.e.e() {
            @Override
            public void a(com.facebook.e.f spring) {
                double currentPosition = spring.b();
                if (currentPosition < 0) {
                    currentPosition = 0;
                }
                if (h[0] < 0) {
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
        spring.a(1d);
        spring.b(0d);
    }
}
