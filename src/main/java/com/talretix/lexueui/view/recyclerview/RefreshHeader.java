/*
 * Supplies the pull-to-refresh header view and its reactions to the base header's state callbacks.
 * buildHeaderLayout, reached through createHeaderView, builds a centred row of a progress
 * indicator and a status text and keeps both in fields. Each on* callback sets the progress
 * container's visibility and then calls a show* hook that writes a status string. Subclasses
 * replace only these hooks to change the wording. setVisibleHeight damps growth past the measured
 * height, so the header stretches more slowly once it is fully shown.
 */
package com.talretix.lexueui.view.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.utils.ResourceUtils;
import com.talretix.lexuelibrary.view.recyclerview.xrecyclerview.BaseRefreshHeader;
import com.talretix.lexuelibrary.view.recyclerview.xrecyclerview.ProgressContainer;
import com.talretix.lexueui.view.progressindicator.ProgressIndicator;

public class RefreshHeader extends BaseRefreshHeader
{
    /**
     * Protected so subclasses can recolour it and change its text. It is null until
     * buildHeaderLayout runs.
     */
    protected TextView statusText;
    private ProgressContainer progressView;

    public RefreshHeader(Context context)
    {
        super(context);
    }

    @Override
    protected View createHeaderView()
    {
        return buildHeaderLayout();
    }

    @Override
    protected void onRefreshing()
    {
        // The null checks cover callbacks that arrive before buildHeaderLayout has created
        // progressView.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        // Animates the header to exactly its measured height while refreshing.
        smoothScrollTo(measuredHeight);
        showRefreshing();
    }

    @Override
    protected void onPulling()
    {
        if (progressView != null)
        {
            progressView.setVisibility(View.VISIBLE);
        }
        showPullHint();
    }

    @Override
    protected void onReleasing()
    {
        if (progressView != null)
        {
            progressView.setVisibility(View.VISIBLE);
        }

        // In STATE_RELEASE_TO_REFRESH the current text is kept and the release hint is skipped.
        if (state != STATE_RELEASE_TO_REFRESH)
        {
            showReleaseHint();
        }
    }


    @Override
    protected void onRefreshDone()
    {
        if (progressView != null)
        {
            // Only the done state hides the progress indicator. Every other callback shows it.
            progressView.setVisibility(View.GONE);
        }

        showRefreshDone();
    }

    protected void showRefreshing()
    {
        statusText.setText(R.string.libs_recyclerview_refreshing);
    }

    protected void showPullHint()
    {
        statusText.setText(R.string.libs_recyclerview_pull_refresh_hint);
    }

    protected void showReleaseHint()
    {
        statusText.setText(R.string.libs_recyclerview_release_refresh_hint);
    }

    protected void showRefreshDone()
    {
        statusText.setText(R.string.libs_recyclerview_refresh_done);
    }


    protected LinearLayout buildHeaderLayout()
    {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);

        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12), 0, 0);
        layout.setGravity(Gravity.CENTER);

        {
            progressView = new ProgressContainer(getContext());
            progressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ProgressIndicator progressIndicator = new ProgressIndicator(getContext());
            progressIndicator.setIndicatorColor(ResourceUtils.getColor(context.getResources(), R.color._1FCF7C));
            progressView.setView(progressIndicator);
            layout.addView(progressView);
        }

        statusText = new TextView(getContext());
        // The initial text and the left padding below come from the library's R class, not this
        // module's.
        statusText.setText(getContext().getString(com.talretix.lexuelibrary.R.string.libs_recyclerview_pull_refreshing));
        statusText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The left padding separates the text from the progress indicator.
        statusText.setPadding(ResourceUtils.getDimensionPixelOffset(context, com.talretix.lexuelibrary.R.dimen.dp16), 0, 0, 0);
        layout.addView(statusText);

        return layout;
    }

    @Override
    protected void setVisibleHeight(int height) {
        // Beyond the measured height, only a third of the gap between current and requested height
        // is applied. For example, at 100 px with 160 requested, the difference of 60 gives a move
        // of 20 and a height of 120. When the integer division yields 0, as for a difference of 1
        // or 2, the whole difference is used so the height still reaches the request.
        if (height > measuredHeight) {
            //在当前高度的基础上再加距离的1/3
            int curHeight = getVisibleHeight();
            int difference = height - curHeight;
            int move = difference / 3;
            move = move == 0 ? difference : move;
            height = curHeight + move;
        }
        super.setVisibleHeight(height);
    }
}
