/*
 * Tests the answer analysis screen for set 1001 in unit 501 after env.commitHalfRight has
 * committed a mix of right and wrong answers. open passes the start position and an errors-only
 * flag as extras. The tests then compare each page's correct answer with the one given. In
 * errors-only mode only the wrongly answered questions become pages; otherwise all five do, and
 * the pager starts at the given position.
 */
package com.talretix.lexueexercises.exercisesanalysis;

import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexueexercises.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExercisesAnalysisActivityTest {
    private ExercisesTestEnv env;

    @Before
    public void setUp() {
        env = new ExercisesTestEnv();
        env.commitHalfRight();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * errorsOnly goes in as "INTENT_IS_FAULT_ANALYSIS" and position as "INTENT_POSITION". Both are
     * read by the activity when it is created.
     */
    private ExercisesAnalysisActivity open(boolean errorsOnly, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExercisesAnalysisActivity.class)
                .putExtra("INTENT_EXAMINATIONID", 1001L).putExtra("INTENT_COURSEUNITID", 501L)
                .putExtra("INTENT_POSITION", position).putExtra("INTENT_IS_FAULT_ANALYSIS", errorsOnly);
        return Robolectric.buildActivity(ExercisesAnalysisActivity.class, intent).setup().get();
    }

    private static String text(View page, int id) {
        // The page content arrives after the page view exists, so this waits for the id to appear
        // before reading it.
        waitUntil(() -> page.findViewById(id) != null);
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void wrongOnlyShowsEachRightAnswerAndMine() {
        ExercisesAnalysisActivity activity = open(true, 0);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);
        // Two of the five questions were answered wrongly, so only two pages are built.
        assertEquals(2, pager.getAdapter().getCount());
        ExercisesAnalysisActivity.QuestionPagerAdapter pages = (ExercisesAnalysisActivity.QuestionPagerAdapter) pager.getAdapter();
        // Pages are kept as items whose views are read directly, without waiting for them to be
        // swiped into view.
        View multiple = pages.getItems().get(0).getView();
        // Multiple correct options are joined with a full-width comma.
        assertEquals("A，C", text(multiple, R.id.tv_answer_option_correct));
        assertEquals("A", text(multiple, R.id.tv_answer_option_mine));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_exercise_state).getVisibility());
        pager.setCurrentItem(1, false);
        View judge = pages.getItems().get(1).getView();
        assertEquals("A", text(judge, R.id.tv_answer_option_correct));
        assertEquals("B", text(judge, R.id.tv_answer_option_mine));
    }

    @Test
    public void allQuestionsOpenAtTheTappedOne() {
        // Opening at position 2 should land on the fill-in question, the third one.
        ExercisesAnalysisActivity activity = open(false, 2);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        View fill = ((ExercisesAnalysisActivity.QuestionPagerAdapter) pager.getAdapter()).getItems().get(2).getView();
        // Each blank is a numbered line, and alternative accepted answers for a blank are joined
        // with a full-width semicolon.
        assertEquals("(1) 斜率\n(2) 截距；纵截距", text(fill, R.id.tv_answer_fillin));
        // The counter is one-based: position 2 shows "3".
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_exercise_num)).getText().toString());
    }
}
