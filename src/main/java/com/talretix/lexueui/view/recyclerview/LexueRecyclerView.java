/*
 * Extends a pull-to-refresh list with a custom refresh header, a footer slot that shows a list-end
 * row, and focus handling tied to state changes. Each constructor runs init. init blocks
 * descendant focus, installs the header and puts an empty vertical container at the top of the
 * library's default foot view. setNoMore and refreshNoMore pass the no-more flag on to the
 * superclass. setNoMore then adds or clears the ListEndView in that container. onStateChanged
 * switches descendant focusability between blocking and before-descendants.
 */
package com.talretix.lexueui.view.recyclerview;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talretix.lexuelibrary.view.recyclerview.PullRefreshRecyclerView;
import com.talretix.lexuelibrary.view.recyclerview.xrecyclerview.DefaultFootView;

public class LexueRecyclerView extends PullRefreshRecyclerView {

    private LinearLayout footerContainer;

    public LexueRecyclerView(Context context) {
        super(context);
        init();
    }

    public LexueRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LexueRecyclerView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // setNoMore relies on footerContainer, which is only created when both this check and the
        // context check below pass.
        DefaultFootView footView = getDefaultFootView();

        if (footView == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }

        initRefreshHeader();
        // The foot view's own no-more hint is set empty. The end of the list is shown by the
        // ListEndView added to footerContainer instead.
        footView.setNoMoreHint("");

        footerContainer = new LinearLayout(context);
        footerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        // Index 0 places the container before the foot view's existing children.
        footView.addView(footerContainer, 0);
    }

    /**
     * initialize pull header
     */
    private void initRefreshHeader() {
        // the custom header is not used on API 21 and 22
        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
            return;
        }

        setRefreshHeader(new RefreshHeader(getContext()));
    }

    /**
     * Set if no more content, without changing visible status of foot view.
     *
     * @param noMore If is no more content to be pulled up
     */
    private void setNoMoreInternal(boolean noMore) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (!noMore) {
            footerContainer.removeAllViews();
        } else if (footerContainer.getChildCount() == 0) {
            ListEndView endView = new ListEndView(context);
            footerContainer.addView(endView);
        }
    }

    /**
     * Re-applies the no-more state using the adapter's current item count.
     */
    public void refreshNoMore() {
        RecyclerView.Adapter adapter = getAdapter();
        // With no adapter, the count passed on is 0.
        onItemCountChanged(adapter == null ? 0 : adapter.getItemCount());
    }

    @Override
    public void onStateChanged(int state) {
        super.onStateChanged(state);
        int descendantFocusability;
        // State 1 moves focus onto the list itself and blocks its children. State 0 lets the list
        // take focus before its children. Any other state leaves focusability as it is.
        if (state == 1) {
            requestFocus();
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS;
        } else if (state == 0) {
            descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS;
        } else {
            return;
        }

        setDescendantFocusability(descendantFocusability);
    }

    @Override
    public void setNoMore(boolean noMore) {
        // The superclass is updated first, then the footer row is synced to the same flag.
        super.setNoMore(noMore);
        setNoMoreInternal(noMore);
    }

    @Override
    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        super.setPullRefreshEnabled(pullRefreshEnabled);
    }

}
