/*
 * An image view whose alpha drops to 0.6 while pressed and goes back to 1 when released, giving
 * touch feedback without a separate pressed drawable.
 */
package com.talretix.lexueui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image that dims while it is pressed.
 */
public class PressableImageView extends AppCompatImageView {

    public PressableImageView(Context context) {
        super(context);
    }

    public PressableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        // Applied after the base call, and it overwrites any alpha set elsewhere on every change
        // of pressed state.
        setAlpha(pressed ? 0.6f : 1f);
    }
}
