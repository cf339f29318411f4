/*
 * Drives the attendance screen with data the test first posts to the backend: video progress and
 * quiz answers for units 501 and 502. It then checks the unit counts of the unfinished and
 * finished tabs, switches the course through its popup menu and opens a unit. The helpers depend
 * on the pager's page order, 0 for unfinished and 1 for finished.
 */
package com.talretix.lexue.lessen.attendance;

import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talretix.lexue.R;
import com.talretix.lexue.lessen.LessenTestEnv;
import com.talretix.lexue.lessen.detail.LessenDetailActivity;
import com.talretix.lexueexercises.wrongtopiccatagory.WrongAnswers;
import com.talretix.lexueui.view.CusFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttendanceActivityTest {
    private LessenTestEnv env;

    @Before
    public void setUp() {
        env = new LessenTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** The unit list of a tab (0 unfinished, 1 finished). */
    private static RecyclerView list(AttendanceActivity activity, int tab) {
        // getChildAt(tab) relies on the pager's children being in tab order; the page is then
        // searched for its first RecyclerView child, and an AssertionError fails the test if there
        // is none.
        ViewGroup page = (ViewGroup) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(tab);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof RecyclerView) return (RecyclerView) page.getChildAt(i);
        }
        throw new AssertionError("no unit list");
    }

    private static RecyclerView.Adapter<?> units(AttendanceActivity activity, int tab) {
        return list(activity, tab).getAdapter();
    }

    /**
     * A unit is finished when its videos are learned and each of its quizzes reached the pass mark (75):
     * unit 501 is, 502 has its video learned but a quiz at 50. The course list (the mistake book's)
     * holds English too, which has no mistakes.
     */
    @Test
    public void showsUnitsOfTheChosenCourseAndOpensItsLesson() {
        LessenTestEnv.finishUnit501();
        LessenTestEnv.learn(7003, 360);
        // Unit 502's quiz answers are committed after its video is learned; by the rule in the
        // test's doc comment, one of its quizzes stays below the pass mark, so the unit stays
        // unfinished.
        WrongAnswers.commit(1004, 502, 2, new long[]{201, 203}, 4, new long[]{401});
        WrongAnswers.commit(1005, 502, 1, new long[]{102}, 2, new long[]{201}, 3, new String[]{"斜率", "截距"}, 4, new long[]{402});
        WrongAnswers.commit(1006, 502, 4, new long[]{401}, 3, new String[]{"斜率", "截距"}, 2, new long[]{201, 203}, 1, new long[]{102});
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        TextView total = activity.findViewById(R.id.tv_unit);
        // The total is set once the course data arrives, so waiting on it gates the tab counts
        // below: two units unfinished and one finished.
        waitUntil(() -> "共3讲".contentEquals(total.getText()));
        assertEquals("数学", ((TextView) activity.findViewById(R.id.tv_title_attendance)).getText().toString());
        assertEquals(2, units(activity, 0).getItemCount());
        assertEquals(1, units(activity, 1).getItemCount());

        // The course menu switches to English.
        ((CusFrameLayout) activity.findViewById(R.id.cus_layout)).init().performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        assertEquals(2, menu.getAdapter().getCount());
        // Position 1 is the second entry in the menu; the title check below shows that it is
        // English.
        menu.performItemClick(null, 1, 1);
        waitUntil(() -> "共1讲".contentEquals(total.getText()));
        assertEquals("英语", ((TextView) activity.findViewById(R.id.tv_title_attendance)).getText().toString());
        assertEquals(0, units(activity, 1).getItemCount());

        // Its unfinished unit opens the course's lessons.
        RecyclerView list = list(activity, 0);
        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LessenDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is read with -1 as the default, so a missing lesson id fails the assertion
        // instead of passing silently.
        assertEquals(2, intent.getLongExtra("INTENT_LESSEN_ID", -1));
    }
}
