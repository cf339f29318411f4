// Stand-in for the haibin CalendarView library (com.haibin.calendarview), which is not served: a month
// grid or a week row (switched by the CalendarLayout around it), drawn by the MonthView / WeekView
// subclasses named in the layout's month_view / week_view attributes. It keeps the selected day (today at
// first), selects a tapped day, turns pages on a swipe (selecting the first day of the new month, or
// today in today's month; the same weekday of the new week), and reports selections, page, year and mode
// changes to its listeners. Scheme days (marks) are matched by their own date.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalendarView extends FrameLayout {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnViewChangeListener {
        void onViewChange(boolean isMonthView);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnWeekChangeListener {
        void onWeekChange(List<Calendar> weekCalendars);
    }

    private final MonthView monthView;
    private final WeekView weekView;
    private final List<Calendar> schemes = new ArrayList<>();
    private Calendar selected = Calendar.of(java.util.Calendar.getInstance());
    private boolean monthMode = true;
    private OnCalendarSelectListener selectListener;
    private OnViewChangeListener viewChangeListener;
    private OnYearChangeListener yearChangeListener;
    private OnMonthChangeListener monthChangeListener;
    private OnWeekChangeListener weekChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        monthView = (MonthView) create(context, attrs, "month_view");
        weekView = (WeekView) create(context, attrs, "week_view");
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(weekView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        weekView.setVisibility(View.GONE);
        rebuild();
    }

    private BaseView create(Context context, AttributeSet attrs, String attr) {
        String className = null;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if (attr.equals(attrs.getAttributeName(i))) className = attrs.getAttributeValue(i);
        }
        if (className == null) throw new IllegalStateException("CalendarView needs the " + attr + " attribute");
        try {
            BaseView view = (BaseView) Class.forName(className).getConstructor(Context.class).newInstance(context);
            view.host = this;
            return view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className, e);
        }
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
        if (listener != null) listener.onCalendarSelect(copy(selected), false);
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        viewChangeListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearChangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnWeekChangeListener(OnWeekChangeListener listener) {
        weekChangeListener = listener;
    }

    public Calendar getSelectedCalendar() {
        return copy(selected);
    }

    /** Marks the days of the map's values (keys are not used). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        if (schemeDates != null) schemes.addAll(schemeDates.values());
        monthView.invalidate();
        weekView.invalidate();
    }

    /** Selects the day and shows its page, as a selection that is not a click. */
    public void scrollToCalendar(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        select(Calendar.of(c), false);
    }

    /** From CalendarLayout: true shows the month grid, false the week row of the selected day. */
    void setMonthMode(boolean month) {
        if (month == monthMode) return;
        monthMode = month;
        monthView.setVisibility(month ? View.VISIBLE : View.GONE);
        weekView.setVisibility(month ? View.GONE : View.VISIBLE);
        if (viewChangeListener != null) viewChangeListener.onViewChange(month);
        requestLayout();
    }

    Calendar schemeOf(Calendar day) {
        for (Calendar s : schemes) {
            if (s.isSameDay(day)) return s;
        }
        return null;
    }

    void onDayClicked(Calendar day) {
        select(day, true);
    }

    void turnPage(int direction) {
        java.util.Calendar c = selected.toJava();
        if (monthMode) {
            c.set(java.util.Calendar.DAY_OF_MONTH, 1);
            c.add(java.util.Calendar.MONTH, direction);
            java.util.Calendar today = java.util.Calendar.getInstance();
            if (c.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR)
                    && c.get(java.util.Calendar.MONTH) == today.get(java.util.Calendar.MONTH)) {
                c = today;
            }
        } else {
            c.add(java.util.Calendar.DAY_OF_MONTH, 7 * direction);
        }
        select(Calendar.of(c), false);
    }

    private void select(Calendar day, boolean isClick) {
        Calendar old = selected;
        List<Calendar> oldWeek = new ArrayList<>(weekView.items);
        selected = copy(day);
        rebuild();
        if (old.getYear() != selected.getYear() && yearChangeListener != null) {
            yearChangeListener.onYearChange(selected.getYear());
        }
        if ((old.getYear() != selected.getYear() || old.getMonth() != selected.getMonth()) && monthChangeListener != null) {
            monthChangeListener.onMonthChange(selected.getYear(), selected.getMonth());
        }
        if (!oldWeek.equals(weekView.items) && weekChangeListener != null) {
            weekChangeListener.onWeekChange(new ArrayList<>(weekView.items));
        }
        if (selectListener != null) selectListener.onCalendarSelect(copy(selected), isClick);
    }

    /** Fills both pages: the 6 weeks around the selected day's month, and the selected day's week. */
    private void rebuild() {
        java.util.Calendar c = selected.toJava();
        c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        fill(monthView.items, c, 42);
        fill(weekView.items, selected.toJava(), 7);
        monthView.invalidate();
        weekView.invalidate();
    }

    private void fill(List<Calendar> items, java.util.Calendar from, int count) {
        items.clear();
        from.add(java.util.Calendar.DAY_OF_MONTH, 1 - from.get(java.util.Calendar.DAY_OF_WEEK));
        for (int i = 0; i < count; i++) {
            Calendar day = Calendar.of(from);
            day.setCurrentMonth(day.getYear() == selected.getYear() && day.getMonth() == selected.getMonth());
            items.add(day);
            from.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    private Calendar copy(Calendar day) {
        Calendar c = Calendar.of(day.toJava());
        c.setCurrentMonth(true);
        c.setScheme(day.getScheme());
        c.setSchemeColor(day.getSchemeColor());
        return c;
    }
}
