/*
 * Tests the study tab on its own. Each test builds a LessenTestEnv (stopped after it) and shows
 * StudyFragment in its host activity. The test waits until the live header, both courses and the
 * examination red dot have loaded. It then checks the loaded items, checks that each of four entry
 * areas starts its own activity, and checks that a pull-down drag reloads the list after the
 * backend marks a unit finished.
 */
package com.talretix.lexue.main.study;

import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import com.talretix.lexue.R;
import com.talretix.lexue.lessen.LessenTestEnv;
import com.talretix.lexue.lessen.attendance.AttendanceActivity;
import com.talretix.lexueexercises.examinationlist.ExaminationListActivity;
import com.talretix.lexueexercises.exerciseslist.ExercisesListActivity;
import com.talretix.lexueexercises.wrongtopiccatagory.WrongTopicExerciseCategoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StudyFragmentTest {
    private LessenTestEnv env;

    @Before
    public void setUp() {
        env = new LessenTestEnv();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so one test's environment does not carry into the next.
        env.stop();
    }

    /**
     * A drag at x = 100: down at fromY, 20 moves 10 ms apart in equal steps, then up 200 ms after
     * down. For a drag from 50 to 1000 the tenth move is at 525.
     */
    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void showsLivesAndLessonsOpensTheEntriesAndReloadsOnPull() {
        LessenTestEnv.Host host = LessenTestEnv.host();
        StudyFragment study = host.show(new StudyFragment());
        // All three are awaited together because they arrive by separate requests.
        waitUntil(() -> study.getAdapter().getItemCount() == 2 && study.getLiveHeader().getChildCount() > 0
                && study.getRedDotExamination().getVisibility() == View.VISIBLE);

        // Today's live maths lesson and tomorrow's English one; both courses under "my lessons".
        RecyclerView lives = study.getLiveHeader().findViewById(R.id.recycler_view);
        assertEquals(2, lives.getAdapter().getItemCount());
        assertEquals("数学", study.getAdapter().getItems().get(0).getCourseName());
        // No unit of the maths course is finished before finishUnit501().
        assertEquals(0, study.getAdapter().getItems().get(0).getLastFinishUnitNumber());

        Class<?>[] screens = {ExercisesListActivity.class, ExaminationListActivity.class,
                WrongTopicExerciseCategoryActivity.class, AttendanceActivity.class};
        int[] entries = {R.id.layout_exercise, R.id.layout_examination, R.id.layout_exercise_wrong_topic, R.id.layout_exercise_attendance};
        // The two arrays pair by index; each click is checked against the next activity the host
        // started, so they must keep the same order and length.
        for (int i = 0; i < entries.length; i++) {
            host.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }

        // The first unit finished: pulling the list down shows it.
        LessenTestEnv.finishUnit501();
        // The refresh header closes a moment after the first load, then it can be pulled again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Starts near the list's top and drags far down, enough to pull out the refresh header.
        drag(study.getRecyclerView(), 50, 1000);
        // The number going from 0 to 1 shows the list was fetched again, not redrawn from the old
        // items.
        waitUntil(() -> study.getAdapter().getItems().get(0).getLastFinishUnitNumber() == 1);
    }
}
