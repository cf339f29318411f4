/*
 * Checks the wrong-answer course screen end to end: wrong answers are committed first, then the
 * category activity is built and the test waits until its list shows both counts. It then checks
 * the adapter's order and counts, the two-column placement of the cells, and that a tapped course
 * starts the list activity with its course id. A new ExercisesTestEnv is made before the test and
 * stopped after it.
 */
package com.talretix.lexueexercises.wrongtopiccatagory;

import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexueexercises.R;
import com.talretix.lexueexercises.wrongtopiclist.WrongTopicExerciseListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrongTopicExerciseCategoryActivityTest {
    /**
     * Made fresh in setUp and stopped in tearDown, so the test runs in its own environment.
     */
    private ExercisesTestEnv env;

    @Before
    public void setUp() {
        env = new ExercisesTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void coursesWithMistakesAndTheirCounts() {
        // 数学: four wrong answers (the essay is left out); 英语: one wrong, the rest unanswered.
        WrongAnswers.commit(1001, 501, 1, new long[]{101}, 2, new long[]{202}, 3, new String[]{"斜率", "高度"}, 4, new long[]{402});
        // A second commit gives the other course a single mistake, so the list should hold two
        // courses.
        WrongAnswers.commit(1101, 601, 11, new long[]{1102});

        WrongTopicExerciseCategoryActivity activity = Robolectric.buildActivity(WrongTopicExerciseCategoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list fills asynchronously, so the wait is on the rendered texts of both cells.
        // Waiting for both counts means each cell is bound before the adapter and the cell
        // positions are checked.
        waitUntil(() -> WrongAnswers.texts(list).contains("4道错题") && WrongAnswers.texts(list).contains("1道错题"));
        assertEquals(2, activity.adapter.getItemCount());
        // Index 0 is the first course in the adapter, and its count of 4 matches the four wrong
        // answers committed for it.
        assertEquals("数学", activity.adapter.getItems().get(0).getCourseName());
        assertEquals(4, activity.adapter.getItems().get(0).getErrorQuestionAmount());

        // Two columns: the courses start at the first cell, side by side on the first row.
        View math = cell(list, "数学");
        View english = cell(list, "英语");
        // An equal top means the same row, and a smaller left puts 数学 in the first column.
        assertEquals(math.getTop(), english.getTop());
        assertTrue(math.getLeft() < english.getLeft());

        // A course opens its list.
        english.findViewById(R.id.layout_course).performClick();
        // Robolectric records the intent from the click instead of launching the next activity, so
        // it can be inspected here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WrongTopicExerciseListActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the assertion instead of passing as zero.
        assertEquals(2L, next.getLongExtra("INTENT_COURSE_ID", -1));
    }

    /**
     * Only the children attached at the moment are searched. A missing cell throws an
     * AssertionError that names the course, so the test fails with a clear reason.
     */
    private static View cell(RecyclerView list, String course) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (WrongAnswers.texts(list.getChildAt(i)).contains(course)) return list.getChildAt(i);
        }
        throw new AssertionError("no cell of " + course);
    }
}
