/*
 * A RecyclerView that gives itself a vertical LinearLayoutManager when built, so callers only need
 * to set an adapter. The two shorter constructors pass their arguments on to the three-argument
 * one, so every constructor sets the layout manager.
 */
package com.talretix.lexuelibrary.view.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that lays its items out in a vertical list by itself.
 */
public class GeneralRecyclerView extends RecyclerView {
    public GeneralRecyclerView(Context context) {
        this(context, null);
    }

    public GeneralRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }
}
