/*
 * Tests DatePickerPopup.createDatePicker by showing the popup over a plain activity and finding
 * its NumberPicker wheels with a recursive search. The year and month wheels must start at the
 * given date. tv_finish must pass the picked year and month to the callback and close the popup.
 * Dismissing without finish must leave the callback uncalled, and today's year must lie within the
 * year wheel's range. The wheels are taken in view-tree order, year first and month second.
 */
package com.talretix.lexueui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.talretix.lexueui.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatePickerPopupTest {

    /**
     * Depth-first walk that stops at each NumberPicker without searching inside it, so a picker's
     * own child views are never collected.
     */
    private static void collect(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void showsYearAndMonthAndHandsThePickedDateOn() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Calendar march2019 = Calendar.getInstance();
        // Calendar months are 0-based (MARCH is 2) while the month wheel shows 3, so the wheel
        // counts months from 1; the time of day is left as now and never checked.
        march2019.set(2019, Calendar.MARCH, 1);
        // A one-element array lets the lambda store the result, since a captured local must be
        // effectively final.
        final Date[] picked = new Date[1];
        PopupWindow popup = DatePickerPopup.createDatePicker(activity, march2019, date -> picked[0] = date);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        assertTrue(popup.isShowing());

        List<NumberPicker> wheels = new ArrayList<>();
        collect(popup.getContentView(), wheels);
        // Exactly two wheels, so the popup has no day picker.
        assertEquals(2, wheels.size());
        assertEquals(2019, wheels.get(0).getValue());
        assertEquals(3, wheels.get(1).getValue());
        wheels.get(0).setValue(2020);
        // Wheel value 5 must come back as Calendar.MAY, which is 4, the same offset of one as on
        // the way in.
        wheels.get(1).setValue(5);

        popup.getContentView().findViewById(R.id.tv_finish).performClick();
        Calendar result = Calendar.getInstance();
        result.setTime(picked[0]);
        assertEquals(2020, result.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, result.get(Calendar.MONTH));
        assertFalse(popup.isShowing());
    }

    @Test
    public void closingWithoutFinishHandsNothingOn() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final Date[] picked = new Date[1];
        // A null start date is accepted, and dismiss() is called directly instead of tapping
        // finish.
        PopupWindow popup = DatePickerPopup.createDatePicker(activity, null, date -> picked[0] = date);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        popup.dismiss();
        assertNull(picked[0]);
    }

    @Test
    public void theYearWheelReachesThisYear() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Calendar today = Calendar.getInstance();
        PopupWindow popup = DatePickerPopup.createDatePicker(activity, today, date -> { });
        List<NumberPicker> wheels = new ArrayList<>();
        collect(popup.getContentView(), wheels);
        // NumberPicker keeps its value within its min and max, so if this year were past the
        // wheel's maximum the value read here would differ; the popup need not be shown for the
        // wheels to exist.
        assertEquals(today.get(Calendar.YEAR), wheels.get(0).getValue());
    }
}
