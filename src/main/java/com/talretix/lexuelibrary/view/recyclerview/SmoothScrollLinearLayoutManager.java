/*
 * A LinearLayoutManager whose smooth scrolls end with the target item's top at the top of the
 * list. Each smoothScrollToPosition call builds a new LinearSmoothScroller that snaps to the start
 * and hands it to startSmoothScroll.
 */
package com.talretix.lexuelibrary.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager whose smoothScrollToPosition scrolls the item to the top of the list.
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    /**
     * Kept because a LinearSmoothScroller needs a Context when it is built.
     */
    private final Context context;

    public SmoothScrollLinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START lines the item's top up with the list's top, even when the item is
                // already partly visible.
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
