// Stand-in for the haibin CalendarView library (com.haibin.calendarview), which is not served: what the
// month and week grids share: the paints and cell sizes their subclasses draw with, the days of the page,
// and the touch handling (a tap selects a day, a horizontal swipe turns the page).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    /**
     * These colours and the 15sp text size are fixed here, while the library reads them from the
     * CalendarView's layout attributes.
     */
    protected final Paint mCurMonthTextPaint = textPaint(0xFF333333);
    protected final Paint mOtherMonthTextPaint = textPaint(0xFFBBBBBB);
    protected final Paint mSchemeTextPaint = textPaint(0xFF333333);
    protected final Paint mSelectTextPaint = textPaint(Color.WHITE);
    protected final Paint mCurDayTextPaint = textPaint(0xFF26B575);
    protected final Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mItemWidth;
    protected int mItemHeight;
    protected float mTextBaseLine;

    CalendarView host;
    final List<Calendar> items = new ArrayList<>();
    private float downX;
    private float downY;

    public BaseView(Context context) {
        super(context);
        // The row height is a fixed 48dp here, while the library takes it from the calendar_height
        // attribute.
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        mSchemePaint.setStyle(Paint.Style.FILL);
    }

    private Paint textPaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextAlign(Paint.Align.CENTER);
        p.setColor(color);
        p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getContext().getResources().getDisplayMetrics()));
        return p;
    }

    /** Called before each drawing pass, once the cell sizes are known. */
    protected void onPreviewHook() {
    }

    abstract int rows();

    abstract void drawCell(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows() * mItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (host == null || items.isEmpty()) return;
        mItemWidth = getWidth() / 7;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2;
        onPreviewHook();
        for (int i = 0; i < items.size(); i++) {
            Calendar day = items.get(i);
            Calendar scheme = host.schemeOf(day);
            day.setScheme(scheme == null ? null : scheme.getScheme());
            day.setSchemeColor(scheme == null ? 0 : scheme.getSchemeColor());
            drawCell(canvas, day, (i % 7) * mItemWidth, (i / 7) * mItemHeight, scheme != null, day.isSameDay(host.getSelectedCalendar()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(dx) > getWidth() / 5f && Math.abs(dx) > Math.abs(dy)) {
                    // A swipe changes the page at once with no scrolling. The library pages the
                    // month and week views in a ViewPager.
                    host.turnPage(dx < 0 ? 1 : -1);
                } else if (Math.abs(dx) < slop && Math.abs(dy) < slop && mItemWidth > 0) {
                    int col = Math.min(6, (int) (event.getX() / mItemWidth));
                    int index = (int) (event.getY() / mItemHeight) * 7 + col;
                    if (index >= 0 && index < items.size()) host.onDayClicked(items.get(index));
                }
                return true;
            default:
                return true;
        }
    }
}
