// Stand-in for the haibin CalendarView library (com.haibin.calendarview), which is not served: the
// vertical layout around a CalendarView and the content below it, which gets the height left under the
// calendar; a vertical swipe that starts on the calendar folds it to the week row (up) or unfolds it to
// the month grid (down).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {
    private float downX;
    private float downY;
    private boolean onCalendar;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The content below the calendar gets the height left under it (month grid or week row), also when the
     * layout is measured with a free height: it keeps the height it has on screen.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED && getHeight() > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private CalendarView calendarView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CalendarView) return (CalendarView) child;
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        CalendarView calendar = calendarView();
        if (calendar == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                Rect r = new Rect();
                calendar.getHitRect(r);
                onCalendar = r.contains((int) downX, (int) downY);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                return onCalendar && Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(dy) > Math.abs(ev.getX() - downX);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CalendarView calendar = calendarView();
        if (calendar != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            calendar.setMonthMode(event.getY() > downY);
        }
        return calendar != null;
    }
}
