/*
 * Checks the analysis screen for exam 2001 after setUp submits a partly right paper through the
 * API. Each test starts the screen through the companion launcher. page() then builds the activity
 * from the intent that launcher started, waits for the pager and the chosen page's answer view,
 * and checks the page count and starting position. The assertions read answer texts and group
 * titles from that page.
 */
package com.talretix.lexueexercises.examinationanalysis;

import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static com.talretix.lexueexercises.examination.ExamTestSupport.choose;
import static com.talretix.lexueexercises.examination.ExamTestSupport.fill;
import static com.talretix.lexueexercises.examination.ExamTestSupport.hasText;
import static com.talretix.lexueexercises.examination.ExamTestSupport.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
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
public class ExaminationAnalysisActivityTest {
    private ExercisesTestEnv env;

    @Before
    public void setUp() {
        env = new ExercisesTestEnv();
        // 1 right, 2 wrong (A of A and C), 3 right, 4 and 5 open.
        submit(2001, 600, choose(1, 102L), choose(2, 201L), fill(3, "斜率", "截距"));
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** The screen its launcher started, with the pages built and page {@code index} loaded. */
    private static Fragment page(int count, int index) {
        // Under Robolectric the launcher only records the intent, so the activity is built from
        // that recorded intent.
        ExaminationAnalysisActivity activity = Robolectric.buildActivity(ExaminationAnalysisActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(count, pager.getAdapter().getCount());
        assertEquals(index, pager.getCurrentItem());
        Fragment page = ((ExaminationAnalysisActivity.QuestionPagerAdapter) pager.getAdapter()).getItems().get(index);
        // Waiting for tv_answer means the fragment has inflated its layout, not just been created.
        waitUntil(() -> page.getView() != null && page.getView().findViewById(R.id.tv_answer) != null);
        return page;
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void wrongOnesWithRightAndOwnAnswer() {
        ExaminationAnalysisActivity.Companion.startFaultAnalysis(RuntimeEnvironment.getApplication(), 2001);
        // Fault analysis covers only question 2, the one answered wrong, so there is a single page
        // showing the correct A and C beside the student's A.
        Fragment page = page(1, 0);
        assertEquals("A，C", text(page, R.id.tv_answer_option_correct));
        assertEquals("A", text(page, R.id.tv_answer_option_mine));
        assertTrue(hasText(page.getView(), "一、选择题"));
    }

    @Test
    public void allQuestionsFromAPosition() {
        ExaminationAnalysisActivity.Companion.startAnalysis(RuntimeEnvironment.getApplication(), 2001, 2);
        // Starting at position 2 of all five questions opens question 3, the fill-in one; the
        // counter reads 1 of 2 because it counts within that question's group.
        Fragment page = page(5, 2);
        assertEquals("(1) 斜率\n(2) 截距；纵截距", text(page, R.id.tv_answer_fillin));
        assertTrue(hasText(page.getView(), "二、填空题和判断题"));
        assertEquals("1", ((TextView) page.getActivity().findViewById(R.id.tv_exercise_num)).getText().toString());
        assertEquals("/2", ((TextView) page.getActivity().findViewById(R.id.tv_exercise_total)).getText().toString());
        // The menu lists every group.
        page.getActivity().findViewById(R.id.tv_menu).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(hasText(menu, "一、选择题") && hasText(menu, "三、解答题"));
    }
}
