/*
 * Adds a load callback to the zoomable drawee view. After the base class handles update with the
 * image width and height, the registered listener is told the image is ready. Only one listener is
 * kept: setting another replaces it, and setting null turns the callback off.
 */
package com.talretix.lexueui.image;

import android.content.Context;
import android.util.AttributeSet;

import me.relex.photodraweeview.PhotoDraweeView;

public class BigImageDraweeView extends PhotoDraweeView {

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

    @Override
    public void update(int width, int height) {
        super.update(width, height);
        if (listener != null) {
            listener.onImageLoaded();
        }
    }

    public void setListener(OnImageLoadedListener listener) {
        this.listener = listener;
    }

    public interface OnImageLoadedListener {
        void onImageLoaded();
    }
}
