package com.talretix.lexuelibrary.view.recyclerview.xrecyclerview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the one progress view a header or footer shows.
 */
public class ProgressContainer extends FrameLayout {
    public ProgressContainer(Context context) {
        super(context);
    }

    public void setView(View view) {
        removeAllViews();
        addView(view);
    }
}
