/*
 * Opens the all-courses screen with student 10001 logged in through LessenTestEnv, waits for its
 * list to load from the backend, checks the first course row's semester header and progress text,
 * and taps that row to see the course intro screen start. setUp has to run before the activity is
 * built so the login already exists, and tearDown clears the login and the chat member registry
 * for the next test.
 */
package com.talretix.lexue.lessen.alllessens;

import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talretix.lexue.R;
import com.talretix.lexue.lessen.LessenTestEnv;
import com.talretix.lexue.lessen.intro.LessenIntroActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllLessensActivityTest {
    private LessenTestEnv env;

    @Before
    public void setUp() {
        env = new LessenTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void listsTheCoursesUnderTheirSemesterAndOpensOne() {
        AllLessensActivity activity = Robolectric.buildActivity(AllLessensActivity.class).setup().get();
        // The adapter fills asynchronously from the backend, so the test polls until both courses
        // have arrived rather than asserting right after setup.
        waitUntil(() -> activity.adapter.getItemCount() == 2);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.findViewById(R.id.layout_content) != null);
        // layout_content sits inside a row, so its parent is taken as the row itself; findViewById
        // returns the first match in the view tree, which is the first course's row.
        View first = (View) list.findViewById(R.id.layout_content).getParent();
        assertEquals(View.VISIBLE, first.findViewById(R.id.layout_term).getVisibility());
        assertEquals("2024秋季学期", ((TextView) first.findViewById(R.id.tv_term)).getText().toString());
        assertEquals("已完成0讲 | 出勤率0%", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());

        first.findViewById(R.id.layout_content).performClick();
        assertEquals(LessenIntroActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
