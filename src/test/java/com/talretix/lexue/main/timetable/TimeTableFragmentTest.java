/*
 * Tests the timetable tab in a LessenTestEnv host. From the backend's course data it works out
 * which days of this month carry a dot, in which colour, and how many lessons fall in this week.
 * It then waits until the month grid and the list match those figures. It goes on to fold the
 * calendar to a week with a swipe up, open one on-air live lesson and one recorded lesson from the
 * list, pick a month from a popup and return to today. All dates are relative to LocalDate.now(),
 * so the expectations follow the day the test runs.
 */
package com.talretix.lexue.main.timetable;

import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.haibin.calendarview.CalendarView;
import com.talretix.lexue.R;
import com.talretix.lexue.lessen.LessenTestEnv;
import com.talretix.lexue.lessen.detail.LessenDetailActivity;
import com.talretix.lexueui.vo.LessenDetailBean;
import com.talretix.lexueui.vo.TimeTableBean;
import com.talretix.livechatting.LiveChattingActivity;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeTableFragmentTest {
    /**
     * Dot colours as ARGB ints, compared with the Paint colour each dot is drawn with: NORMAL for
     * the attended past lesson, ABSENT for the other past ones, WAITING for today and later.
     */
    private static final int NORMAL = 0xFF1FCF7C;
    private static final int ABSENT = 0xFFFA8C64;
    private static final int WAITING = 0xFFFF9500;
    private LessenTestEnv env;

    @Before
    public void setUp() {
        env = new LessenTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * Depth-first search for the first view of the class, root included, in child order; returns
     * null when there is none. It reaches the month and week views inside CalendarView.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The marks the month grid draws (small dots), by date: the grid starts on the Sunday before this month's 1st. */
    private static Map<LocalDate, Integer> marks(View month) {
        // previousOrSame keeps the 1st itself when it is a Sunday; if the 1st is a Wednesday, cell
        // 0 is the Sunday three days before.
        LocalDate start = LocalDate.now().withDayOfMonth(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        Map<LocalDate, Integer> marks = new HashMap<>();
        // The drawing goes to a Canvas that records circles by cell instead of painting pixels.
        month.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                // Circles with a radius over 5 are skipped, so only the small mark dots are
                // counted.
                if (radius > 5) return;
                // The grid is 6 rows by 7 columns. On a 700 × 600 view, a dot at (250, 150) is row
                // 1, column 2, so cell 9 is the date start + 9 days.
                int cell = (int) (cy / (month.getHeight() / 6)) * 7 + (int) (cx / (month.getWidth() / 7));
                marks.put(start.plusDays(cell), paint.getColor());
            }
        });
        return marks;
    }

    @Test
    public void marksTheMonthShowsTheWeekAndOpensLessons() {
        // The first unit finished: its lesson was attended; the other past ones were missed.
        LessenTestEnv.finishUnit501();
        Map<LocalDate, Integer> expected = new HashMap<>();
        int thisWeek = 0;
        LocalDate today = LocalDate.now();
        // The week runs Sunday to Saturday, matching the grid's first column.
        LocalDate sunday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        for (JsonElement c : env.server.data().list("courses")) {
            for (JsonElement u : c.getAsJsonObject().getAsJsonArray("units")) {
                JsonObject unit = u.getAsJsonObject();
                // A unit's "day" is an offset in days from today; negative means past.
                LocalDate day = today.plusDays(unit.get("day").getAsInt());
                // This week is counted before the month filter, so lessons in a week that crosses
                // into another month still count.
                if (!day.isBefore(sunday) && day.isBefore(sunday.plusDays(7))) thisWeek++;
                // Since waitUntil compares whole maps, the grid must draw no dots on the other
                // months' days it shows.
                if (day.getMonth() != today.getMonth()) continue;
                int id = unit.get("id").getAsInt();
                // When two units share a day, the one read later sets the colour.
                expected.put(day, !day.isBefore(today) ? WAITING : id == 501 ? NORMAL : ABSENT);
            }
        }

        LessenTestEnv.Host host = LessenTestEnv.host();
        TimeTableFragment timetable = host.show(new TimeTableFragment());
        View month = find(host.findViewById(R.id.calendar_view), LexueMonthView.class);
        // Copies the count into a variable that is never reassigned, so the lambda can capture it.
        int lessons = thisWeek;
        // marks() redraws the grid on each poll, because the list and the dots load at their own
        // pace.
        waitUntil(() -> timetable.getListAdapter().getItemCount() == lessons && expected.equals(marks(month)));
        assertEquals(String.valueOf(today.getMonthValue()), ((TextView) host.findViewById(R.id.tv_month)).getText().toString());

        // A swipe up on the calendar folds it to the week.
        View layout = host.findViewById(R.id.calendar_layout);
        // An upward drag from y 100 to 20 in two moves over 150 ms.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 20, 0));
        assertFalse(timetable.getMonthMode());
        assertTrue(find(host.findViewById(R.id.calendar_view), LexueWeekView.class).isShown());

        // Today's live maths lesson enters the live class; a recorded lesson opens its video.
        RecyclerView list = host.findViewById(R.id.recycler_view);
        boolean live = false;
        boolean recorded = false;
        for (int i = 0; i < lessons; i++) {
            TimeTableBean.DataBean.ListBean item = (TimeTableBean.DataBean.ListBean) timetable.getListAdapter().getItems().get(i);
            // Skips live lessons not on air now, and any further item of a kind already clicked,
            // so at most one live lesson and one recorded lesson are opened.
            if (item.isLiveType() && !item.isLiving() || (recorded && !item.isLiveType()) || (live && item.isLiveType())) continue;
            // Scrolling alone does not lay the list out here; measuring and laying out at 320 ×
            // 400 makes the row's view holder exist, since the lookup gives null for rows not laid
            // out.
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 400);
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            // A one-element array lets the lambda hand the started intent back.
            Intent[] started = new Intent[1];
            waitUntil(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
            if (item.isLiveType()) {
                live = true;
                assertEquals(LiveChattingActivity.class.getName(), started[0].getComponent().getClassName());
            } else {
                recorded = true;
                assertEquals(LessenDetailActivity.class.getName(), started[0].getComponent().getClassName());
                // The detail screen gets the course id and the selected video resource, whose id
                // must be the item's.
                assertEquals(item.getCourseId(), started[0].getLongExtra("INTENT_LESSEN_ID", -1));
                LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean video =
                        (LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean) started[0].getSerializableExtra("INTENT_LESSEN_SELECTED");
                assertEquals(item.getVideoResourceId(), video.getId());
            }
        }
        // Fails unless this week's list holds both an on-air live lesson and a recorded one.
        assertTrue(live && recorded);

        // Picking a month: the calendar goes to its first day.
        host.findViewById(R.id.layout_date).performClick();
        // Confirms the month popup with its current choice.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_finish).performClick();
        CalendarView calendar = host.findViewById(R.id.calendar_view);
        // After the pick the calendar selects day 1 of that month, and tv_month must show the same
        // month.
        waitUntil(() -> calendar.getSelectedCalendar().getDay() == 1);
        assertEquals(String.valueOf(calendar.getSelectedCalendar().getMonth()), ((TextView) host.findViewById(R.id.tv_month)).getText().toString());
        // "Today" goes back.
        host.findViewById(R.id.tv_today).performClick();
        // Only the day of the month is compared after "today".
        assertEquals(today.getDayOfMonth(), calendar.getSelectedCalendar().getDay());
    }
}
