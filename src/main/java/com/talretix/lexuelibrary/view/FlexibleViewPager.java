package com.talretix.lexuelibrary.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe paging can be switched off.
 */
public class FlexibleViewPager extends ViewPager {

    private boolean slidable = true;

    public FlexibleViewPager(Context context) {
        super(context);
    }

    public FlexibleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When not slidable, the pager never intercepts, so child views get their touches.
        // onTouchEvent is also blocked, so the pager cannot page itself.
        if (!slidable) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidable) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    public void setSlidable(boolean slidable) {
        this.slidable = slidable;
    }
}
