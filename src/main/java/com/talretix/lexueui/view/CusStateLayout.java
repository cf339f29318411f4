/*
 * Shows one of three overlay views (loading, failed or empty) on top of the layout's other
 * children. Each view is inflated on first use, cached in a field and re-added on later calls.
 * Every show method first removes the state views recorded in stateFlags, then sets its own bit
 * and adds its view last, so it draws above existing content. Subclasses can adjust a freshly
 * inflated view through layoutStateView.
 */
package com.talretix.lexueui.view;

import com.talretix.lexueui.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


/**
 * @title CusStateLayout
 * @desc 通用状态显示布局
 */

public class CusStateLayout extends FrameLayout {
    public CusStateLayout(Context context) {
        super(context);
        init();
    }

    public CusStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CusStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CusStateLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

    }

    View loadingView, failedView, emptyView;
    /**
     * Bit set of states that have been shown. The show methods OR bits in and never clear them, so
     * after showing loading and then empty the value is LOADING | EMPTY = 0xA, and later removals
     * try both views.
     */
    int stateFlags = NONE;
    /**
     * Distinct single bits, so several can be combined and each tested with & on its own.
     */
    static final int NONE = 0x0;
    static final int LOADING = 0x2;
    static final int FAILED = 0x4;
    static final int EMPTY = 0x8;


    /**
     * 显示数据为空状态
     *
     * @param text 显示的文本
     */
    public void showEmpty(int text) {
        Context context = getContext();
        String toText = context.getString(text);
        showEmpty(toText);
    }

    /**
     * 显示数据为空状态
     *
     * @param emptyImageResId 空图标Id
     * @param text            显示的文本
     */
    public void showEmpty(int emptyImageResId, int text) {
        Context context = getContext();
        String toText = context.getString(text);
        showEmpty(emptyImageResId, toText);
    }

    public void showEmpty(String text) {
        showEmpty(0, text);
    }

    /**
     * 显示数据为空状态
     *
     * @param emptyImageResId 空图标Id
     * @param text            显示的文本
     */
    public void showEmpty(int emptyImageResId, String text) {
        // Removing first keeps at most one state view attached. Without it, a second call would
        // add emptyView while it already has a parent, and ViewGroup.addView rejects that with an
        // exception.
        removeStateViews();
        stateFlags |= EMPTY;
        Context context = getContext();
        if (emptyView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            emptyView = inflater.inflate(R.layout.lexueui_cus_state_empty, this, false);

            // 消费点击事件
            emptyView.setOnClickListener(new OnClickListener() {
                // The empty listener makes the overlay consume taps, so touches do not reach the
                // content beneath it.
                @Override
                public void onClick(View v) {
                }
            });
            // Called only right after inflation, so the subclass margin is applied once per cached
            // view.
            layoutStateView(context, emptyView);
        }
        TextView tvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);
        tvEmpty.setText(text);
        // 存在图片 ID 就显示图片
        if (emptyImageResId != 0) {
            ImageView ivEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty);
            ivEmpty.setImageResource(emptyImageResId);
            ivEmpty.setVisibility(View.VISIBLE);
        } else {
            // With an ID of 0 the icon is hidden, so an image from an earlier call on the cached
            // view does not linger.
            emptyView.findViewById(R.id.iv_empty).setVisibility(View.GONE);
        }
        addView(emptyView);
    }

    /**
     * 布局状态 View，可在子类重写定制
     *
     * @param context   上下文
     * @param stateView 状态 View
     */
    protected void layoutStateView(Context context, View stateView) {
    }

    /**
     * 显示失败状态
     *
     * @param clickListener 点击监听
     */
    public void showFailed(OnClickListener clickListener) {
        showFailed(null, clickListener);
    }

    /**
     * 显示失败状态
     *
     * @param text          文本
     * @param clickListener 点击监听
     */
    public void showFailed(String text, OnClickListener clickListener) {
        removeStateViews();
        stateFlags |= FAILED;
        Context context = getContext();
        if (failedView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            failedView = inflater.inflate(R.layout.lexueui_cus_state_failed, this, false);
            layoutStateView(context, failedView);
        }
        // Null or empty text keeps whatever the retry label currently holds: the layout's default
        // text or the last non-empty text set.
        if (!TextUtils.isEmpty(text)) {
            TextView tvRetry = (TextView) failedView.findViewById(R.id.tv_retry);
            tvRetry.setText(text);
        }
        // The listener is replaced on every call. A null listener still installs a no-op one, so
        // the failed view keeps swallowing taps.
        failedView.setOnClickListener(clickListener == null ? (new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }) : clickListener);
        addView(failedView);
    }

    /**
     * Detaches the state views but leaves stateFlags unchanged.
     */
    public void clearState() {
        removeStateViews();
    }

    /**
     * 显示加载中状态
     */
    public void showLoading() {
        removeStateViews();
        stateFlags |= LOADING;

        Context context = getContext();
        if (loadingView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            loadingView = inflater.inflate(R.layout.lexueui_cus_state_loading, this, false);

            // 消费点击事件
            loadingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            layoutStateView(context, loadingView);
        }
        addView(loadingView);
    }

    private void removeStateViews() {
        // Each bit is tested on its own because several can be set at once.
        if ((stateFlags & LOADING) > 0) {
            removeView(loadingView);
        }
        if ((stateFlags & FAILED) > 0) {
            removeView(failedView);
        }
        if ((stateFlags & EMPTY) > 0) {
            removeView(emptyView);
        }
    }
}
