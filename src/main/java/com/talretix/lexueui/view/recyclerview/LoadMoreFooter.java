/*
 * Reuses the refresh header's layout and state handling for a load-more footer. It replaces the
 * four status strings with load-more texts and recolours the status text with a colour resource
 * chosen by the caller.
 */
package com.talretix.lexueui.view.recyclerview;

import android.content.Context;

import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.utils.ResourceUtils;

public class LoadMoreFooter extends RefreshHeader{

    public LoadMoreFooter(Context context, int textColorResId) {
        super(context);
        // statusText is assigned only in buildHeaderLayout, so this line needs the header view to
        // have been built during super(context).
        statusText.setTextColor(ResourceUtils.getColor(context.getResources(), textColorResId));
    }

    @Override
    protected void showRefreshing()
    {
        statusText.setText(R.string.lexue_ui__pull_load_more_refreshing);
    }

    @Override
    protected void showPullHint()
    {
        statusText.setText(R.string.lexue_ui__pull_load_more);
    }

    @Override
    protected void showReleaseHint()
    {
        statusText.setText(R.string.lexue_ui__pull_load_more_release);
    }

    @Override
    protected void showRefreshDone()
    {
        statusText.setText(R.string.lexue_ui__pull_load_more_completed);
    }
}
