/*
 * ScrollView that passes every scroll position change to one optional listener, along with itself
 * and the new and old offsets.
 */
package com.talretix.lexuelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class FlexibleScrollView extends ScrollView {
    public FlexibleScrollView(Context context) {
        super(context);
    }

    public FlexibleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexibleScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlexibleScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface OnFlexibleScrollChangeListener {
        void onScrollChanged(View v, int x, int y, int oldx, int oldy);
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops the callbacks.
     */
    private OnFlexibleScrollChangeListener scrollListener;

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The base ScrollView handling runs first, then the listener sees the same x, y, oldX and
        // oldY values.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    public void setOnFlexibleScrollChangeListener(OnFlexibleScrollChangeListener listener) {
        scrollListener = listener;
    }
}
