// Stand-in for Android-PickerView's date picker (com.bigkoo.pickerview; not served, reached by the app under the
// obfuscated com.a.a.f.b): inflates the caller's layout into the decor view, fills the container with id
// "timepicker" in that layout with one NumberPicker wheel per shown field (year, month, day, hour, minute,
// second, within the range), hands the layout to the CustomListener, returns the picked date and dismisses.
package com.bigkoo.pickerview.view;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder options;
    private final View rootView;
    private final NumberPicker[] wheels = new NumberPicker[6];
    private OnDismissListener onDismissListener;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        rootView = LayoutInflater.from(options.context).inflate(options.layoutRes, options.decorView, false);
        ViewGroup container = rootView.findViewById(options.context.getResources()
                .getIdentifier("timepicker", "id", options.context.getPackageName()));
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        for (int i = 0; i < FIELDS.length; i++) {
            if (!options.type[i] || container == null) {
                continue;
            }
            // The wheels are platform NumberPickers here, while the library draws its own
            // WheelView wheels.
            NumberPicker wheel = new NumberPicker(options.context);
            int offset = FIELDS[i] == Calendar.MONTH ? 1 : 0;
            int min = date.getActualMinimum(FIELDS[i]) + offset;
            int max = date.getActualMaximum(FIELDS[i]) + offset;
            // Only the year wheel is bounded by startDate and endDate. The library also narrows
            // the month, day and time wheels in the first and last year of the range. Here an
            // out-of-range pick is pulled back into range in returnData instead.
            if (FIELDS[i] == Calendar.YEAR) {
                min = options.startDate != null ? options.startDate.get(Calendar.YEAR) : 1900;
                max = options.endDate != null ? options.endDate.get(Calendar.YEAR) : 2100;
            }
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
            wheel.setValue(Math.max(min, Math.min(max, date.get(FIELDS[i]) + offset)));
            wheel.setWrapSelectorWheel(false);
            wheels[i] = wheel;
            LinearLayout column = new LinearLayout(options.context);
            column.setGravity(Gravity.CENTER_VERTICAL);
            column.addView(wheel);
            TextView label = new TextView(options.context);
            label.setText(options.labels[i]);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent);
            column.addView(label);
            container.addView(column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        if (options.customListener != null) {
            options.customListener.customLayout(rootView);
        }
    }

    public void show() {
        if (rootView.getParent() == null) {
            options.decorView.addView(rootView);
        }
    }

    /** Tells the OnTimeSelectListener the date the wheels show, kept within the range. */
    public void returnData() {
        Calendar calendar = Calendar.getInstance();
        if (options.date != null) {
            calendar.setTimeInMillis(options.date.getTimeInMillis());
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null && FIELDS[i] != Calendar.DAY_OF_MONTH) {
                calendar.set(FIELDS[i], wheels[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            }
        }
        int day = wheels[2] != null ? wheels[2].getValue()
                : (options.date != null ? options.date.get(Calendar.DAY_OF_MONTH) : 1);
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (options.startDate != null && calendar.before(options.startDate)) {
            calendar.setTimeInMillis(options.startDate.getTimeInMillis());
        } else if (options.endDate != null && calendar.after(options.endDate)) {
            calendar.setTimeInMillis(options.endDate.getTimeInMillis());
        }
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(calendar.getTime(), rootView);
        }
    }

    public TimePickerView setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    /**
     * The view is removed at once. With animation on, the library first plays its out animation
     * and removes the view when that animation ends.
     */
    public void dismiss() {
        if (rootView.getParent() != null) {
            options.decorView.removeView(rootView);
        }
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }
}
