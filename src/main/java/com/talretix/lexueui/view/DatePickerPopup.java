/*
 * Builds a year-and-month picker from the pickerview library inside a full-screen PopupWindow and
 * reports the chosen date through DateSelectListener. The picker is attached to a private
 * FrameLayout whose removeView override dismisses the popup, so closing the picker also closes the
 * window. A date reaches the listener only through the finish button, which pulls the wheel value
 * into a holder and installs a dismiss callback that forwards it.
 */
package com.talretix.lexueui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.talretix.lexueui.R;
import com.talretix.lexuelibrary.utils.PopupUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerPopup {
    public interface DateSelectListener {
        void onDateSelected(Date date);
    }

    public static PopupWindow createDatePicker(Context context, Calendar selectedDate,
                                               final DateSelectListener listener) {
        // One-element arrays act as mutable holders that the anonymous classes can capture as
        // final locals.
        final PopupWindow[] popupRef = new PopupWindow[1];
        final Date[] dates = new Date[1];
        FrameLayout container = new FrameLayout(context) {
            @Override
            public void removeView(View view) {
                super.removeView(view);
                // popupRef is filled only after the picker is shown, so a removal before the popup
                // exists skips dismissal.
                if (popupRef[0] != null && popupRef[0].isShowing()) {
                    popupRef[0].dismiss();
                }
            }
        };
        final TimePickerView[] pickerHolder = new TimePickerView[1];
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }
        // 起始时间
        Calendar startDate = Calendar.getInstance();
        // Month fields are zero-based: 0 is January here and 11 is December below.
        startDate.set(2010, 0, 1);
        // 结束时间
        Calendar endDate = Calendar.getInstance();
        // The range ends on 31 December of the latest of 2025, the current year and the selected
        // year; a selected date in 2030 gives an end of 2030-12-31.
        endDate.set(Math.max(2025, Math.max(endDate.get(Calendar.YEAR), selectedDate.get(Calendar.YEAR))), 11, 31);

        final OnDismissListener confirmListener = new OnDismissListener() {
            @Override
            public void onDismiss(Object obj) {
                if (dates[0] != null && listener != null) {
                    listener.onDateSelected(dates[0]);
                }
            }
        };

        OnTimeSelectListener pickerListener = new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {
                dates[0] = date;
            }
        };
        CustomListener layoutListener = new CustomListener() {
            @Override
            public void customLayout(final View v) {
                TextView tvFinish = (TextView) v.findViewById(R.id.tv_finish);
                tvFinish.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pickerHolder[0] != null) {
                            final TimePickerView pickerView = pickerHolder[0];
                            // returnData makes the picker call pickerListener with the current
                            // wheel value, which fills dates[0] before the dismiss callback runs.
                            pickerView.returnData();
                            // The dismiss listener is set only here, so closing the picker any
                            // other way reports nothing.
                            pickerView.setOnDismissListener(confirmListener);
                            pickerView.dismiss();
                        }
                    }
                });
            }
        };

        TimePickerView picker =
                new TimePickerBuilder(context, pickerListener).setDate(selectedDate)
                        .setRangDate(startDate, endDate)
                        .setLayoutRes(R.layout.lexueui_view_time_table_date_picker, layoutListener)
                        .setContentTextSize(16).setType(new boolean[]{true, true, false, false, false, false})
                        .setLabel("年", "月", "日", "时", "分", "秒").setLineSpacingMultiplier(2f).setTextXOffset(0, -90, 90, 0, 0, 0)
                        .isCenterLabel(false).setDecorView(container).build();
        pickerHolder[0] = picker;
        picker.show();

        popupRef[0] = PopupUtils.createPopup(container, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        return popupRef[0];
    }
}
