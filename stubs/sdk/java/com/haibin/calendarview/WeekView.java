// Stand-in for the haibin CalendarView library (com.haibin.calendarview), which is not served: the week
// row (Sunday to Saturday); a subclass draws each day through these hooks, all in the row's own
// coordinates (top = 0).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context);
    }

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    /** @return true when the scheme is to be drawn over the selected day too */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    int rows() {
        return 1;
    }

    @Override
    void drawCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, hasScheme);
        if (hasScheme && drawScheme) {
            mSchemePaint.setColor(calendar.getSchemeColor());
            onDrawScheme(canvas, calendar, x);
        }
        onDrawText(canvas, calendar, x, hasScheme, isSelected);
    }
}
