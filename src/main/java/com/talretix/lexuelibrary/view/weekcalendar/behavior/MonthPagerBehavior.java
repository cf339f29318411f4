/*
 * Ties a MonthPager to a RecyclerView sibling so that dragging or list scrolling collapses the
 * calendar to one week row or expands it to the full month. handleTouch records the down point and
 * the calendar height at touch down, then sets dragging once vertical travel passes 25 with
 * horizontal travel at most 25. While dragging, interceptTouch resizes the calendar through
 * CalendarHelper, scrolls the list at parent child index 1, and on release snaps to week or month.
 * syncPagerWithChild follows the list's top, offsets the pager within its movable range and
 * switches the adapter near either rest position.
 */
package com.talretix.lexuelibrary.view.weekcalendar.behavior;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.talretix.lexuelibrary.view.weekcalendar.CalendarHelper;
import com.talretix.lexuelibrary.view.weekcalendar.component.CalendarAdapter;
import com.talretix.lexuelibrary.view.weekcalendar.view.MonthPager;

public class MonthPagerBehavior extends CoordinatorLayout.b {

    private float downX;
    private float downY;
    private float lastY;
    /**
     * Calendar height captured at touch down; a gesture starting below it (downY > downLimit) is
     * ignored by both touch methods.
     */
    private float downLimit;
    private int topOffset = 0;
    /**
     * Tolerance of 1: a list top change beyond it switches mode, and a pager top within it of a
     * rest position counts as at rest.
     */
    private int scrollThreshold = 1;
    private int scrollDelta = 0;
    /**
     * -1 means no list top has been seen yet, so the first sync only records positions without
     * moving the pager.
     */
    private int lastTop = -1;
    private boolean dragging;
    /**
     * Direction of the last move; on release it decides between snapping to week (true) or month
     * (false).
     */
    private boolean movingUp;

    @Override
    public boolean a(CoordinatorLayout parent, View child, int layoutDirection) {
        return layoutPager(parent, (MonthPager) child, layoutDirection);
    }

    /**
     * The parent lays the pager out first, then topOffset is reapplied so the offset kept by
     * syncPagerWithChild survives a relayout.
     */
    public boolean layoutPager(CoordinatorLayout parent, MonthPager child, int layoutDirection) {
        parent.a(child, layoutDirection);
        child.offsetTopAndBottom(topOffset);
        return true;
    }

    @Override
    public boolean a(CoordinatorLayout parent, View child, MotionEvent ev) {
        return handleTouch(parent, (MonthPager) child, ev);
    }

    public boolean interceptTouch(CoordinatorLayout parent, MonthPager pager, MotionEvent ev) {
        // downY and downLimit are only set by handleTouch on ACTION_DOWN, so this check depends on
        // that having run for the current gesture.
        if (downY > downLimit)
            return false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (ev.getY() > lastY) {
                        CalendarHelper.setWeekMode(true);
                        movingUp = false;
                    }
                    else {
                        CalendarHelper.setWeekMode(false);
                        movingUp = true;
                    }
                    // The branch depends on the height at touch down: below the midpoint between
                    // one row and full height, only a downward drag that expands is followed;
                    // otherwise only an upward drag that collapses. With viewHeight 600 and
                    // cellHeight 100 the midpoint is 350, so a downLimit of 100 takes the expand
                    // branch.
                    if (downLimit < (pager.getViewHeight() / 2 + pager.getCellHeight() / 2)) {
                        if (ev.getY() - downY > 0 && CalendarHelper.getCalendarHeight() < pager.getViewHeight()) {
                            // Once drag plus one row reaches full height the calendar is pinned at
                            // viewHeight and the drag ends; otherwise height is cellHeight plus
                            // drag, e.g. a 150 drag gives 250.
                            if (ev.getY() - downY + pager.getCellHeight() >= pager.getViewHeight()) {
                                updateCalendarHeight(pager.getViewHeight());
                                CalendarHelper.scrollTo(parent, (RecyclerView) parent.getChildAt(1), pager.getViewHeight(), 10);
                                dragging = false;
                            }
                            else {
                                updateCalendarHeight((int) (pager.getCellHeight() + (ev.getY() - downY)));
                                CalendarHelper.scroll(parent.getChildAt(1), (int) (lastY - ev.getY()), pager.getCellHeight(), pager.getViewHeight());
                            }
                        }
                    }
                    else {
                        if (ev.getY() - downY < 0 && CalendarHelper.getCalendarHeight() > pager.getCellHeight()) {
                            // Mirror case: a -500 drag with viewHeight 600 and cellHeight 100
                            // gives 100, so the calendar collapses to one row; a -200 drag gives
                            // height 400.
                            if (ev.getY() - downY + pager.getViewHeight() <= pager.getCellHeight()) {
                                updateCalendarHeight(pager.getCellHeight());
                                CalendarHelper.scrollTo(parent, (RecyclerView) parent.getChildAt(1), pager.getCellHeight(), 10);
                                dragging = false;
                            }
                            else {
                                updateCalendarHeight((int) (pager.getViewHeight() + (ev.getY() - downY)));
                                CalendarHelper.scroll(parent.getChildAt(1), (int) (lastY - ev.getY()), pager.getCellHeight(), pager.getViewHeight());
                            }
                        }
                    }
                    // Updating lastY after every move keeps both the direction test and the lastY
                    // - getY scroll amount per event.
                    lastY = ev.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // After a drag, release re-enables pager scrolling and snaps by the last
                // direction; a null adapter skips snapping but dragging is still cleared.
                if (dragging) {
                    pager.setScrollable(true);
                    CalendarAdapter adapter = (CalendarAdapter) pager.getAdapter();
                    if (adapter != null) {
                        if (movingUp) {
                            CalendarHelper.setWeekMode(true);
                            adapter.switchToWeek(pager.getRowIndex());
                            CalendarHelper.scrollTo(parent, (RecyclerView) parent.getChildAt(1), pager.getCellHeight(), 300);
                        }
                        else {
                            CalendarHelper.setWeekMode(false);
                            adapter.switchToMonth();
                            CalendarHelper.scrollTo(parent, (RecyclerView) parent.getChildAt(1), pager.getViewHeight(), 300);
                        }
                    }
                    dragging = false;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean a(CoordinatorLayout parent, View child, View dependency) {
        return isRecyclerView(parent, (MonthPager) child, dependency);
    }

    /**
     * Only RecyclerView siblings are treated as dependencies.
     */
    public boolean isRecyclerView(CoordinatorLayout parent, MonthPager month, View dependency) {
        return dependency instanceof RecyclerView;
    }

    @Override
    public boolean b(CoordinatorLayout parent, View child, MotionEvent ev) {
        return interceptTouch(parent, (MonthPager) child, ev);
    }

    public boolean handleTouch(CoordinatorLayout parent, MonthPager pager, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downLimit = CalendarHelper.getCalendarHeight();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY > downLimit)
                    return false;
                float diffY = ev.getY() - downY;
                float diffX = ev.getX() - downX;
                // For example diffY 30 with diffX 10 starts a drag, while diffX 40 does not; true
                // is returned only on that starting event.
                if (Math.abs(diffY) > 25 && Math.abs(diffX) <= 25 && !dragging) {
                    dragging = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    return true;
                }
                break;
        }
        // Otherwise reports whether a drag is in progress.
        return dragging;
    }

    private void updateCalendarHeight(int height) {
        CalendarHelper.setCalendarHeight(height);
    }

    @Override
    public boolean b(CoordinatorLayout parent, View child, View dependency) {
        return syncPagerWithChild(parent, (MonthPager) child, dependency);
    }

    public boolean syncPagerWithChild(CoordinatorLayout parent, MonthPager pager, View child) {
        CalendarAdapter adapter = (CalendarAdapter) pager.getAdapter();

        // delta is how far the list top moved since the last call; moving down by more than 1
        // switches to month, up by more than 1 to week.
        if (lastTop != -1) {
            int delta = child.getTop() - lastTop;
            int top = pager.getTop();
            if (delta > scrollThreshold)
                adapter.switchToMonth();
            else if (delta < -scrollThreshold)
                adapter.switchToWeek(pager.getRowIndex());
            // The clamps keep the pager top between -getTopMovableDistance and 0. With top -50 and
            // a distance of 200, delta 80 becomes 50 (top 0) and delta -300 becomes -150 (top
            // -200).
            if (delta > -top)
                delta = -top;
            if (delta < -top - pager.getTopMovableDistance())
                delta = -top - pager.getTopMovableDistance();
            pager.offsetTopAndBottom(delta);
        }
        // Stored for the next call's delta and for layoutPager.
        lastTop = child.getTop();
        topOffset = pager.getTop();

        if (scrollDelta > pager.getCellHeight())
            adapter.switchToMonth();
        if (scrollDelta < -pager.getCellHeight())
            adapter.switchToWeek(pager.getRowIndex());
        // Collapsed rest: list top within 24 of cellHeight and pager top within 1 of
        // -getTopMovableDistance sets week mode on the current row.
        if (lastTop > pager.getCellHeight() - 24 &&
                lastTop < pager.getCellHeight() + 24 &&
                topOffset > -scrollThreshold - pager.getTopMovableDistance() &&
                topOffset < scrollThreshold - pager.getTopMovableDistance()) {
            CalendarHelper.setWeekMode(true);
            adapter.switchToWeek(pager.getRowIndex());
            scrollDelta = 0;
        }
        // Expanded rest: list top within 24 of viewHeight and pager top within 1 of 0 sets month
        // mode.
        if (lastTop > pager.getViewHeight() - 24 &&
                lastTop < pager.getViewHeight() + 24 &&
                topOffset < scrollThreshold && topOffset > -scrollThreshold) {
            CalendarHelper.setWeekMode(false);
            adapter.switchToMonth();
            scrollDelta = 0;
        }

        return true;
    }
}
