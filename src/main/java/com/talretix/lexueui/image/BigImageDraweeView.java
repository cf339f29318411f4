package com.talretix.lexueui.image;

import android.content.Context;
import android.util.AttributeSet;

import b.a.a.g;

public class BigImageDraweeView extends g {

    private OnImageLoadedListener listener;

    public BigImageDraweeView(Context context, com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public BigImageDraweeView(Context context) {
        super(context);
    }

    public BigImageDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigImageDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs the superclass work first, then notifies the listener; BigImageActivity relies on this
     * to hide its progress bar.
     */
    @Override
    public void a(int width, int height) {
        super.a(width, height);
        if (listener != null) {
            listener.onImageLoaded();
        }
    }

    /**
     * Only one listener is kept; setting another replaces it, and null turns notification off.
     */
    public void setListener(OnImageLoadedListener listener) {
        this.listener = listener;
    }

    public interface OnImageLoadedListener {
        void onImageLoaded();
    }
}
