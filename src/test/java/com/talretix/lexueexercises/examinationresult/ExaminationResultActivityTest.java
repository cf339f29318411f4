/*
 * Robolectric tests of the examination result screen: each test first submits a paper with
 * ExamTestSupport.submit and then opens ExaminationResultActivity for that exam id. The checks
 * cover the score, total, time and answer grid, and what the back button does depending on the
 * score. A new ExercisesTestEnv is built before each test and stopped after it, and everything is
 * reached through it.
 */
package com.talretix.lexueexercises.examinationresult;

import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static com.talretix.lexueexercises.examination.ExamTestSupport.choose;
import static com.talretix.lexueexercises.examination.ExamTestSupport.fill;
import static com.talretix.lexueexercises.examination.ExamTestSupport.hasText;
import static com.talretix.lexueexercises.examination.ExamTestSupport.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexueexercises.R;
import com.talretix.lexueexercises.view.ExercisesResultProgress;
import com.talretix.lexueexercises.examination.ExaminationApi;
import com.talretix.lexuelibrary.MainThreadWait;
import com.talretix.lexueui.ui.StandardAccuracyCache;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExaminationResultActivityTest {
    private ExercisesTestEnv env;

    @Before
    public void setUp() {
        env = new ExercisesTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /**
     * Passes the exam id under the "INTENT_EXAMINATIONID" extra and drives the activity through
     * setup(). It then blocks until layout_tab becomes visible, which is the point at which the
     * tests treat the result as loaded. Callers read the result views only after this returns.
     */
    private static ExaminationResultActivity open(long examId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExaminationResultActivity.class)
                .putExtra("INTENT_EXAMINATIONID", examId);
        ExaminationResultActivity activity = Robolectric.buildActivity(ExaminationResultActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.layout_tab).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * The id must name a TextView, or the cast fails.
     */
    private static String text(ExaminationResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scoreNotPassedAndAnswerGrid() {
        // 1 right (20), 2 wrong, 3 right (30), 4 and 5 open: 50 of the 100 objective points (5 is an essay).
        submit(2001, 1250, choose(1, 102L), choose(2, 201L), fill(3, "斜率", "截距"));
        ExaminationResultActivity activity = open(2001);
        assertEquals("50分", text(activity, R.id.tv_progress));
        assertEquals("总分100分", text(activity, R.id.tv_accuracy));
        // The paper was submitted with 1250 seconds, and 1250 = 20 × 60 + 50, so the screen shows
        // "20:50".
        assertEquals("20:50", text(activity, R.id.tv_time));
        assertEquals("1/1", text(activity, R.id.tv_correct_percent));
        // Advances the main looper by two seconds so that posted progress updates have run before
        // the bar's value is read. Without this the bar could still lag behind the 50 shown as
        // text.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(50, ((ExercisesResultProgress) activity.findViewById(R.id.progress)).getProgress());
        View card = activity.findViewById(R.id.layout_card);
        // The card lists all five questions under their section headings, including the unanswered
        // ones.
        assertTrue(hasText(card, "共5题"));
        assertTrue(hasText(card, "一、选择题"));
        assertTrue(hasText(card, "三、解答题"));

        // Below the pass mark, back asks first.
        activity.onBackPressed();
        // The activity stays open because a dialog is shown instead.
        assertFalse(activity.isFinishing());
        // The expected tip is formatted from the same string resource with the cached pass mark,
        // so the test does not fix a threshold of its own.
        String tip = activity.getString(R.string.lexueexercises_exercise_result_exercises_unpass_tips,
                StandardAccuracyCache.getExaminationPass(activity));
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tip));
    }

    @Test
    public void passedLeavesOnBackAndPaperIsTakenOnce() {
        // Question 1 with option 102 and question 4 with option 401, both right, give the full 100
        // points.
        submit(2002, 60, choose(1, 102L), choose(4, 401L));
        ExaminationResultActivity activity = open(2002);
        assertEquals("100分", text(activity, R.id.tv_progress));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A second paper is refused: the app's converter turns the failed answer into an error with its message.
        MainThreadWait.await(new ExaminationApi().submitExamination(2002, 60, Arrays.<Object>asList(choose(1, 101L))))
                .assertError(e -> "试卷已提交".equals(e.getMessage()));
    }
}
