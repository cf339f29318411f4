/*
 * Extends the state layout with a TitleBar pinned to the top, and keeps loading, failed and empty
 * views below it by giving them a top margin equal to the title bar height while the bar is not
 * GONE. The constructors run the superclass setup first and then initViews, so the bar exists
 * before any show call can reach layoutStateView. The back icon calls onBackPressed on its
 * Activity context. onLayout compares each changed layout's bottom edge with the first one seen,
 * flags a collapse and notifies registered ScrollListeners.
 */
package com.talretix.lexueui.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有标题栏和状态布局的帧布局
 */
public class CusFrameLayout extends CusStateLayout {
    /**
     * Receives true when the layout's bottom edge sits more than 200 px above its first recorded
     * position, and false when it returns exactly to it.
     */
    public interface ScrollListener {
        void onScrollThresholdChanged(boolean up);
    }

    public CusFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public CusFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public CusFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    // --- Members --- //
    TitleBar mTitleBar; // 标题栏
    private int savedBottom = -1;
    private int savedLeft = -1;
    private boolean collapsed = false;
    /**
     * Created lazily by addScrollListener and null until the first listener is added, which is why
     * both notification loops check it.
     */
    private List<ScrollListener> scrollListeners;

    /**
     * Only dy decides the state. A baseline bottom of 1920 and a new bottom of 1100 give dy =
     * -820, so the layout collapses and listeners get true. A bottom of 1850 gives -70, which
     * leaves the state and listeners untouched. Listeners are called on every qualifying layout,
     * even when the state has not changed.
     */
    private void updateCollapse(int dx, int dy) {
        if (dy < -200) {
            collapsed = true;
            if (scrollListeners != null) {
                for (ScrollListener scrollListener : scrollListeners) {
                    scrollListener.onScrollThresholdChanged(true);
                }
            }
        } else if (dy == 0) {
            collapsed = false;
            if (scrollListeners != null) {
                for (ScrollListener scrollListener : scrollListeners) {
                    scrollListener.onScrollThresholdChanged(false);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first pass stores the baseline instead of comparing, so the initial layout never
        // fires a listener.
        if (savedBottom == -1 || savedLeft == -1) {
            savedBottom = bottom;
            savedLeft = left;
        } else if (changed) {
            updateCollapse(right - savedLeft, bottom - savedBottom);
        }
    }

    private void initViews() {
        Context context = getContext();
        // 1. 标题栏
        mTitleBar = new TitleBar(context);
        // The title bar becomes the first child, so state views the superclass adds later draw
        // over it; the top margin set in layoutStateView keeps the bar uncovered.
        mTitleBar.setBackgroundColor(ResourceUtils.getColor(context.getResources(), R.color._F9F9F9));

        // 添加标题栏到 FrameLayout 中
        FrameLayout.LayoutParams titleParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        context.getResources().getDimensionPixelSize(R.dimen.title_bar_height));
        addView(mTitleBar, titleParams);

        // 2. 设置后退事件
        setupBackButton();
    }

    public TitleBar init() {
        return mTitleBar;
    }

    /**
     * 设置返回事件
     */
    private void setupBackButton() {
        // Only the arrow icon gets this listener; the back text beside it has none of its own.
        mTitleBar.backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 默认关闭 Activity
                Context con = v.getContext();
                // When the view's context is not an Activity, the click does nothing.
                if (con instanceof Activity) {
                    Activity activity = (Activity) con;
                    activity.onBackPressed();
                }
            }
        });
    }

    /**
     * Runs once per state view, when the superclass first inflates it, so later changes to title
     * bar visibility do not adjust views already inflated.
     */
    @Override
    protected void layoutStateView(Context context, View stateView) {
        // 布局状态时除去标题栏高度
        if (mTitleBar.getVisibility() != View.GONE) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.topMargin =
                    ResourceUtils.getDimensionPixelOffset(context, R.dimen.title_bar_height);
            stateView.setLayoutParams(params);
        }
    }

    /**
     * Uses LinearLayout params because the title bar's right container is a horizontal
     * LinearLayout, where only the vertical part of gravity takes effect.
     */
    public void addToTitleBar(View addedView, int width, int height, int gravity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = gravity;
        addedView.setLayoutParams(params);
        mTitleBar.addRightView(addedView);
    }

    public void addScrollListener(ScrollListener listener) {
        if (scrollListeners == null) {
            scrollListeners = new ArrayList<>();
        }
        if (!scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public View getBackView() {
        return mTitleBar.getBackView();
    }

    public void clearTitleBarBackground() {
        mTitleBar.clearBackground();
    }

    public void setLightTitleBar() {
        mTitleBar.setLightStyle();
    }

    public void setDarkTitleBar() {
        mTitleBar.setDarkStyle();
    }

    /**
     * 设置返回按钮是否可见
     *
     * @param visible 是否可见
     */
    public void setBackVisible(boolean visible) {
        mTitleBar.setBackVisible(visible);
    }

    /**
     * 设置标题
     *
     * @param titleId 标题id
     */
    public void setTitle(int titleId) {
        Context context = getContext();
        String toText = context.getString(titleId);
        mTitleBar.setTitle(toText);
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(CharSequence title) {
        mTitleBar.setTitle(title);
    }

    public void setTitleBarVisible(boolean visible) {
        mTitleBar.setVisibility(visible ? VISIBLE : GONE);
    }


    public boolean isCollapsed() {
        return collapsed;
    }
}
