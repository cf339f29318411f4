package com.talretix.lexue.lessen.attendance;

import static com.talretix.lexue.lessen.LessenTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talretix.backend.ExercisesApi;
import com.talretix.lexue.R;
import com.talretix.lexue.lessen.LessenTestEnv;
import com.talretix.lexue.lessen.detail.LessenDetailActivity;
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
        // The course list is the mistake book's: one wrong answer in each course.
        for (String m : new String[]{"{questionId:1,courseId:1,examinationId:1001,courseUnitId:501,answer:{optionAnswer:[101]},time:1}",
                "{questionId:11,courseId:2,examinationId:1101,courseUnitId:601,answer:{optionAnswer:[]},time:2}"}) {
            ExercisesApi.mistakes(env.server.state(), "10001").add((JsonObject) JsonParser.parseString(m));
        }
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** The unit list of a tab (0 unfinished, 1 finished). */
    private static RecyclerView list(AttendanceActivity activity, int tab) {
        ViewGroup page = (ViewGroup) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(tab);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof RecyclerView) return (RecyclerView) page.getChildAt(i);
        }
        throw new AssertionError("no unit list");
    }

    private static RecyclerView.Adapter<?> units(AttendanceActivity activity, int tab) {
        return list(activity, tab).getAdapter();
    }

    @Test
    public void showsUnitsOfTheChosenCourseAndOpensItsLesson() {
        LessenTestEnv.learn(7001, 300);
        LessenTestEnv.learn(7002, 420);
        AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        TextView total = activity.findViewById(R.id.tv_unit);
        waitUntil(() -> "共3讲".contentEquals(total.getText()));
        assertEquals("数学", ((TextView) activity.findViewById(R.id.tv_title_attendance)).getText().toString());
        assertEquals(2, units(activity, 0).getItemCount());
        assertEquals(1, units(activity, 1).getItemCount());

        // The course menu switches to English.
        ((CusFrameLayout) activity.findViewById(R.id.cus_layout)).init().performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        assertEquals(2, menu.getAdapter().getCount());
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
        assertEquals(2, intent.getLongExtra("INTENT_LESSEN_ID", -1));
    }
}
