/*
 * A list footer that switches between three looks through setState: a row with a spinner and
 * loading text, a centred no-more hint, or nothing at all. Both children are built once in the
 * constructor, and after that only their visibility changes, so the footer's height follows
 * whichever child is shown. The hint text is kept in a field so that setState can apply it again
 * and hide the hint when it is null or empty.
 */
package com.talretix.lexuelibrary.view.recyclerview.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talretix.lexuelibrary.R;

/**
 * The last row of a PullRefreshRecyclerView: a spinner and text while more items load, the
 * no-more hint once the list has ended, and nothing in between.
 */
public class DefaultFootView extends LinearLayout {
    /**
     * State codes for setState. Any value other than STATE_LOADING and STATE_NOMORE hides both
     * children, the same as STATE_COMPLETE.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_COMPLETE = 1;
    public static final int STATE_NOMORE = 2;

    private final LinearLayout loadingRow;
    private final TextView noMoreText;
    private String noMoreHint;

    public DefaultFootView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // RecyclerView layout params are used because the view sits in a RecyclerView as a row.
        // Its width fills the list and its height wraps whichever child is visible.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = getResources().getDimensionPixelSize(R.dimen.libs_recyclerview_foot_padding);

        loadingRow = new LinearLayout(context);
        loadingRow.setGravity(Gravity.CENTER);
        loadingRow.setPadding(0, padding, 0, padding);
        ProgressBar progress = new ProgressBar(context);
        int size = getResources().getDimensionPixelSize(R.dimen.libs_recyclerview_foot_padding);
        loadingRow.addView(progress, new LayoutParams(size, size));
        TextView loadingText = new TextView(context);
        loadingText.setText(R.string.libs_recyclerview_loading);
        loadingText.setPadding(padding / 2, 0, 0, 0);
        loadingRow.addView(loadingText);
        addView(loadingRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        noMoreHint = context.getString(R.string.libs_recyclerview_no_more);
        noMoreText = new TextView(context);
        noMoreText.setGravity(Gravity.CENTER);
        noMoreText.setPadding(0, padding, 0, padding);
        addView(noMoreText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer starts hidden: with STATE_COMPLETE both children are GONE, so it takes no
        // height until a load begins.
        setState(STATE_COMPLETE);
    }

    /**
     * The text shown once there is no more; empty shows none.
     */
    public void setNoMoreHint(String hint) {
        // Only the text changes here. Whether the hint is visible is decided the next time
        // setState runs.
        noMoreHint = hint;
        noMoreText.setText(hint);
    }

    public void setState(int state) {
        loadingRow.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        noMoreText.setText(noMoreHint);
        // A null or empty hint keeps the text GONE even in STATE_NOMORE, so the footer collapses
        // instead of showing a blank padded row.
        noMoreText.setVisibility(state == STATE_NOMORE && noMoreHint != null && !noMoreHint.isEmpty()
                ? View.VISIBLE : View.GONE);
    }
}
