/*
 * Wraps the caller's adapter in WrapAdapter, which adds a refresh header row at position 0, any
 * added header views, and a foot row. dataObserver passes the caller's change notifications on
 * with positions shifted past those rows. Moves at the top of the list change the refresh header's
 * height, and lifting the finger may start a refresh through the LoadingListener; a scroll that
 * stops with the last row visible starts a load-more. The listener's work must end with
 * refreshComplete, loadMoreComplete or setNoMore, which clear the states that block further loads.
 */
package com.talretix.lexuelibrary.view.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talretix.lexuelibrary.R;
import com.talretix.lexuelibrary.view.recyclerview.xrecyclerview.BaseRefreshHeader;
import com.talretix.lexuelibrary.view.recyclerview.xrecyclerview.DefaultFootView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that refreshes when pulled down at its top and loads more when scrolled to its end. Rows:
 * the refresh header, the added header views, the adapter's items, then the foot view.
 */
public class PullRefreshRecyclerView extends RecyclerView {
    /**
     * The wrapped adapter's own view types must stay outside 100000 up to 100002 plus the header
     * count, or its rows would be taken for header or foot rows.
     */
    private static final int TYPE_REFRESH_HEADER = 100000;
    private static final int TYPE_FOOTER = 100001;
    private static final int TYPE_HEADER = 100002;
    /**
     * Finger travel is halved before it grows the header: a 60 px drag opens it 30 px.
     */
    private static final float DRAG_RATE = 2f;

    /**
     * Asked to reload the list, or to load its next page.
     */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Kept in the order their rows follow the refresh header.
     */
    private final List<View> headerViews = new ArrayList<>();
    private BaseRefreshHeader refreshHeader;
    private DefaultFootView footView;
    private WrapAdapter wrapAdapter;
    private LoadingListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * While true, no load-more starts; only setNoMore changes it.
     */
    private boolean noMore;
    /**
     * True from the start of a load-more until loadMoreComplete or setNoMore, so a second load
     * can't start on top of it.
     */
    private boolean loadingData;
    /**
     * -1 means no touch position is known; the next event takes its raw Y as the start.
     */
    private float lastY = -1;

    /**
     * Passes the wrapped adapter's changes on with positions shifted past the header rows: with
     * one added header view, an insert at item 0 is announced at row 2.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            // A full change may change the item count, so the foot's visibility is checked again.
            wrapAdapter.notifyDataSetChanged();
            onItemCountChanged(wrapAdapter.adapter.getItemCount());
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Changes and moves keep the count, so foot visibility is left alone here.
            wrapAdapter.notifyItemRangeChanged(positionStart + wrapAdapter.offset(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + wrapAdapter.offset(), itemCount);
            onItemCountChanged(wrapAdapter.adapter.getItemCount());
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + wrapAdapter.offset(), itemCount);
            onItemCountChanged(wrapAdapter.adapter.getItemCount());
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition + wrapAdapter.offset(), toPosition + wrapAdapter.offset());
        }
    };

    public PullRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // These two views are reused as row views for as long as this list lives.
        refreshHeader = new DefaultRefreshHeader(context);
        footView = new DefaultFootView(context);
        // Hidden until onItemCountChanged sees items.
        footView.setVisibility(GONE);
        // A layout manager already set from XML attributes is kept; otherwise a vertical list is
        // used.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    public DefaultFootView getDefaultFootView() {
        return footView;
    }

    /**
     * Rows created earlier keep showing the old header, while isOnTop and the touch handling act
     * on the new one.
     */
    public void setRefreshHeader(BaseRefreshHeader header) {
        refreshHeader = header;
    }

    /**
     * Each added view gets its own view type, and every later row moves down by one, so all rows
     * are rebuilt.
     */
    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setListener(LoadingListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /**
     * WrapAdapter counts the foot row only while this is on, so rows are rebuilt when it changes.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
        // When loading more is turned off, the foot is set back to its finished state.
        if (!enabled) {
            footView.setState(DefaultFootView.STATE_COMPLETE);
        }
    }

    /**
     * Also ends a load in progress. While noMore is true no load-more starts; refreshComplete
     * clears it.
     */
    public void setNoMore(boolean noMore) {
        loadingData = false;
        this.noMore = noMore;
        footView.setState(noMore ? DefaultFootView.STATE_NOMORE : DefaultFootView.STATE_COMPLETE);
    }

    /**
     * Ends a load-more and reports state 0; the foot shows no-more if setNoMore(true) was called.
     */
    public void loadMoreComplete() {
        loadingData = false;
        footView.setState(noMore ? DefaultFootView.STATE_NOMORE : DefaultFootView.STATE_COMPLETE);
        onStateChanged(0);
    }

    public void finishLoading() {
        loadMoreComplete();
    }

    /**
     * The header shows done and then closes. noMore is cleared so the refreshed list can load more
     * pages again.
     */
    public void refreshComplete() {
        refreshHeader.refreshComplete();
        setNoMore(false);
        onStateChanged(0);
    }

    public void finishRefresh() {
        refreshComplete();
    }

    /**
     * True when the list can't scroll further down.
     */
    public boolean isAtBottom() {
        return !canScrollVertically(1);
    }

    /**
     * The adapter's item count changed: the foot view shows only under a list that has items.
     */
    public void onItemCountChanged(int count) {
        footView.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /**
     * 1 when a refresh or a load starts, 0 when it has finished.
     */
    public void onStateChanged(int state) {
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unhooks the old wrapped adapter so its changes no longer reach this list.
        if (wrapAdapter != null) {
            wrapAdapter.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        // A null adapter clears both adapters and hides the foot.
        if (adapter == null) {
            wrapAdapter = null;
            super.setAdapter(null);
            onItemCountChanged(0);
            return;
        }
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        // Registered only after wrapping, so every later change is passed on shifted by the header
        // rows.
        adapter.registerAdapterDataObserver(dataObserver);
        onItemCountChanged(adapter.getItemCount());
    }

    /** In a grid, the header and foot rows take a whole row each; the adapter's items start at the first cell. */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // The span lookup reads wrapAdapter on each call, so a grid needs an adapter before it
        // lays out rows.
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With 3 spans, one header view and 4 items, rows 0 and 1 take 3 spans, rows 2
                    // to 5 take 1 each, and foot row 6 takes 3.
                    int inner = position - wrapAdapter.offset();
                    return inner >= 0 && inner < wrapAdapter.adapter.getItemCount() ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    /**
     * The adapter given to setAdapter, without the header and foot rows.
     */
    @Override
    public Adapter getAdapter() {
        // Positions in this adapter don't count the header rows; a row's position in the list is
        // larger by 1 plus the number of header views.
        return wrapAdapter == null ? null : wrapAdapter.adapter;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A load starts only when scrolling stops and a listener is set, no load is running,
        // loading more is on and not at an end, and the header is neither refreshing nor done
        // (states 2 and 3).
        if (state != SCROLL_STATE_IDLE || listener == null || loadingData || !loadingMoreEnabled || noMore
                || refreshHeader.getState() >= BaseRefreshHeader.STATE_REFRESHING) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // findLastVisibleItemPosition exists only on LinearLayoutManager and its subclasses,
        // GridLayoutManager included; with other layout managers no load-more starts.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // The last row must be visible, and the list must have more rows than are attached as
        // children, so a list that fits on screen never loads. Example: with 25 rows, 10 children
        // and row 24 last visible, a load starts.
        if (lastVisible >= layoutManager.getItemCount() - 1 && layoutManager.getItemCount() > layoutManager.getChildCount()) {
            // Set before calling the listener, so a scroll that stops during the load can't start
            // a second one.
            loadingData = true;
            footView.setState(DefaultFootView.STATE_LOADING);
            onStateChanged(1);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // After lastY has been cleared, a move with no DOWN before it takes its own position as
        // the start, giving a delta of 0.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = e.getRawY() - lastY;
                lastY = e.getRawY();
                // Only while the refresh header is attached. Downward moves open the header, and
                // upward moves shrink it while it is open.
                if (pullRefreshEnabled && isOnTop()) {
                    refreshHeader.onMove(delta / DRAG_RATE);
                    // Returning false without calling super keeps the list from also scrolling by
                    // this move while the header is partly open and not refreshing.
                    if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
                        return false;
                    }
                }
                break;
            // Every other action, UP and CANCEL among them, ends the gesture.
            default:
                lastY = -1;
                // releaseAction either starts a refresh and holds the header open, or animates it
                // closed. The listener is called only when a refresh started.
                if (pullRefreshEnabled && isOnTop() && refreshHeader.releaseAction()) {
                    onStateChanged(1);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    /** The refresh header is attached only while the list's first row is laid out. */
    private boolean isOnTop() {
        return refreshHeader.getParent() != null;
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        /**
         * The refresh header row plus each added header view: with 2 header views, the items start
         * at row 3.
         */
        int offset() {
            return 1 + headerViews.size();
        }

        boolean hasFooter() {
            return loadingMoreEnabled;
        }

        /**
         * With 2 header views, 5 items and loading more on: 3 + 5 + 1 = 9 rows, and row 8 is the
         * foot.
         */
        @Override
        public int getItemCount() {
            return offset() + adapter.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < offset()) {
                // Row i among the added headers gets TYPE_HEADER + i - 1, so row 1 is 100002.
                return TYPE_HEADER + position - 1;
            }
            int inner = position - offset();
            if (inner < adapter.getItemCount()) {
                return adapter.getItemViewType(inner);
            }
            // Any row past the items is the foot.
            return TYPE_FOOTER;
        }

        @Override
        public long getItemId(int position) {
            int inner = position - offset();
            // Header and foot rows have no id.
            return inner >= 0 && inner < adapter.getItemCount() ? adapter.getItemId(inner) : NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleHolder(footView);
            }
            // Only types inside the range of added headers map to a header view.
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
                return new SimpleHolder(headerViews.get(viewType - TYPE_HEADER));
            }
            // Every other type belongs to the wrapped adapter, which creates its own holder.
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int inner = position - offset();
            // Header and foot rows need no binding; item rows are bound at their position in the
            // wrapped adapter.
            if (inner >= 0 && inner < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, inner);
            }
        }
    }

    private static class SimpleHolder extends ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
            // A view without layout params becomes full width and as tall as its content. The
            // refresh header keeps the height-0 params its own constructor set.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * The header used until setRefreshHeader gives another: a spinner and a status text.
     */
    private static class DefaultRefreshHeader extends BaseRefreshHeader {
        /**
         * Assigned in createHeaderView, which the superclass constructor calls. The field has no
         * initializer, so that value is not overwritten when this class's fields are initialized.
         */
        private TextView statusText;

        DefaultRefreshHeader(Context context) {
            super(context);
        }

        @Override
        protected View createHeaderView() {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setGravity(Gravity.CENTER);
            // One dimension sets the vertical padding and the spinner's width and height; the text
            // is indented by half of it.
            int padding = getResources().getDimensionPixelSize(R.dimen.libs_recyclerview_foot_padding);
            layout.setPadding(0, padding, 0, padding);
            layout.addView(new ProgressBar(getContext()), new LinearLayout.LayoutParams(padding, padding));
            statusText = new TextView(getContext());
            statusText.setPadding(padding / 2, 0, 0, 0);
            statusText.setText(R.string.libs_recyclerview_pull_refresh_hint);
            layout.addView(statusText);
            return layout;
        }

        /**
         * These hooks are called by setState before the new state is stored, and each one only
         * changes the status text.
         */
        @Override
        protected void onRefreshing() {
            statusText.setText(R.string.libs_recyclerview_refreshing);
        }

        @Override
        protected void onPulling() {
            statusText.setText(R.string.libs_recyclerview_pull_refresh_hint);
        }

        @Override
        protected void onReleasing() {
            statusText.setText(R.string.libs_recyclerview_release_refresh_hint);
        }

        @Override
        protected void onRefreshDone() {
            statusText.setText(R.string.libs_recyclerview_refresh_done);
        }
    }
}
