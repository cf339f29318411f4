package com.talretix.lexuelibrary.view.recyclerview.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The pull-to-refresh header: the first row of a PullRefreshRecyclerView, as tall as it is pulled
 * (its visible height). Its state moves normal (0) → release to refresh (1) → refreshing (2) →
 * done (3), and each change calls the hook of the new state before the state is stored.
 */
public abstract class BaseRefreshHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    protected int state = STATE_NORMAL;
    /** The header's full height: refreshing holds it open this far. */
    protected int measuredHeight;
    private ValueAnimator animator;

    public BaseRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM);
        addView(createHeaderView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        measuredHeight = getMeasuredHeight();
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract View createHeaderView();

    protected abstract void onRefreshing();

    protected abstract void onPulling();

    protected abstract void onReleasing();

    protected abstract void onRefreshDone();

    public int getState() {
        return state;
    }

    public void setState(int newState) {
        if (newState == state) {
            return;
        }
        switch (newState) {
            case STATE_RELEASE_TO_REFRESH:
                onReleasing();
                break;
            case STATE_REFRESHING:
                onRefreshing();
                break;
            case STATE_DONE:
                onRefreshDone();
                break;
            default:
                onPulling();
                break;
        }
        state = newState;
    }

    protected void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        return getLayoutParams().height;
    }

    /**
     * A finger moved by delta pixels while the list is at its top.
     */
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight(getVisibleHeight() + (int) delta);
            if (state <= STATE_RELEASE_TO_REFRESH) {
                setState(getVisibleHeight() > measuredHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }
    }

    /**
     * The finger lifted: pulled past the full height starts a refresh and keeps the header open,
     * anything less closes it.
     *
     * @return true when a refresh started
     */
    public boolean releaseAction() {
        boolean refresh = false;
        if (getVisibleHeight() > measuredHeight && state < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            refresh = true;
        }
        smoothScrollTo(state == STATE_REFRESHING ? measuredHeight : 0);
        return refresh;
    }

    public void refreshComplete() {
        setState(STATE_DONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0);
                setState(STATE_NORMAL);
            }
        }, 200);
    }

    protected void smoothScrollTo(int destHeight) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
