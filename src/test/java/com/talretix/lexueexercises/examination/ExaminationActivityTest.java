/*
 * Runs ExaminationActivity against the server for student 10001. start opens an exam by id,
 * confirms the statement dialog and waits for the pager; the tests then answer through the answer
 * views, read the countdown, open the answer card, submit, and check the next screen and the
 * server's stored result. A submission counts as done once the commit LiveData reaches SUCCESS.
 * The next screen is read by idling three seconds and taking the next started intent. Each test
 * builds its own ExercisesTestEnv, and tearDown clears the stored user.
 */
package com.talretix.lexueexercises.examination;

import static com.talretix.lexueexercises.ExercisesTestEnv.find;
import static com.talretix.lexueexercises.ExercisesTestEnv.value;
import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static com.talretix.lexueexercises.examination.ExamTestSupport.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexueexercises.R;
import com.talretix.lexueexercises.examinationresult.ExaminationResultActivity;
import com.talretix.lexueexercises.examinationresult.ExaminationResultRepository;
import com.talretix.lexueexercises.view.essay.ExerciseAnswerView;
import com.talretix.lexuelibrary.base.BaseBean;
import com.talretix.lexuelibrary.base.ResponseResource;
import com.talretix.lexuelibrary.base.State;
import com.talretix.lexueui.vo.exercise.ExaminationResultListBean;

import java.util.List;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExaminationActivityTest {
    private ExercisesTestEnv env;

    @Before
    public void setUp() {
        env = new ExercisesTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** The shown dialog holding a view with that id. */
    private static View dialogView(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards and skips dismissed ones, so the latest
        // showing dialog that holds the id wins.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).findViewById(id);
            if (dialogs.get(i).isShowing() && v != null) return v;
        }
        throw new AssertionError("no dialog with that view");
    }

    /** Opens the exam, confirms the statement and waits for its pages. */
    private static ExaminationActivity start(long examId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExaminationActivity.class)
                .putExtra("INTENT_EXAMINATIONID", examId);
        ExaminationActivity activity = Robolectric.buildActivity(ExaminationActivity.class, intent).setup().get();
        // Idling first lets the statement dialog appear before its confirm button is looked up.
        ShadowLooper.idleMainLooper();
        dialogView(R.id.btn_examintation_confirm).performClick();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // A non-null adapter is taken as the sign that the exam's pages exist.
        waitUntil(() -> pager.getAdapter() != null);
        return activity;
    }

    private static ExaminationResultListBean.DataBean result(long examId) {
        return value(new ExaminationResultRepository().fetchExaminationResult(examId)).getData();
    }

    private static boolean committed(ExaminationActivity activity) {
        ResponseResource<BaseBean> r = activity.getViewModel().getCommitLiveData().getValue();
        // A null value means no commit result yet; any state short of SUCCESS keeps the caller
        // waiting.
        return r != null && r.getState() == State.SUCCESS;
    }

    private static Intent startedAfterSubmit() {
        // Three seconds of looper time let any delayed navigation after the commit run before the
        // started intent is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void answersAcrossGroupsCardAndSubmit() {
        ExaminationActivity activity = start(2101);
        List<ExaminationFragment> pages = ((ExaminationActivity.Adapter)
                ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter()).getFragments();
        assertEquals(4, pages.size());
        for (ExaminationFragment page : pages) {
            // Waits for every page, not only the shown one, because the clicks below reach pages 0
            // to 3 directly.
            waitUntil(() -> page.getView() != null && find(page.getView(), ExerciseAnswerView.class) != null);
        }
        assertTrue(hasText(activity.findViewById(R.id.cus_layout), "英语期中考试"));
        // The countdown starts at the time limit (2400 s).
        assertEquals("40:00", activity.getTvExerciseTime().getText().toString());
        // One second of looper time ticks the countdown once: 2400 s becomes 2399 s, shown as
        // 39:59.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("39:59", activity.getTvExerciseTime().getText().toString());
        // The first question of each group carries the group's name.
        assertTrue(hasText(pages.get(0).getView(), "一、选择题"));
        assertFalse(hasText(pages.get(1).getView(), "一、选择题"));
        assertTrue(hasText(pages.get(2).getView(), "二、判断题和填空题"));

        // 11: A (right), 14: only A (wrong), 12: 错误 (right); 13 left open.
        find(pages.get(0).getView(), ExerciseAnswerView.class).getChildAt(0).performClick();
        // Each click picks an option by child index inside the answer view: index 0 is the first
        // option and index 1 the second.
        find(pages.get(1).getView(), ExerciseAnswerView.class).getChildAt(0).performClick();
        find(pages.get(2).getView(), ExerciseAnswerView.class).getChildAt(1).performClick();

        // The answer card lists the groups and the one question left.
        activity.findViewById(R.id.tv_menu).performClick();
        View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(hasText(card, "一、选择题"));
        assertTrue(hasText(card, "二、判断题和填空题"));
        // The card counts the one question still unanswered at this point.
        assertTrue(hasText(card, "去交卷，有1道题未做"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();

        find(pages.get(3).getView(), EditText.class).setText("likes");
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(3, false);
        activity.findViewById(R.id.tv_commit).performClick();
        dialogView(R.id.btn_confirm).performClick();
        waitUntil(() -> committed(activity));
        Intent next = startedAfterSubmit();
        assertEquals(ExaminationResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2101L, next.getLongExtra("INTENT_EXAMINATIONID", -1));

        ExaminationResultListBean.DataBean result = result(2101);
        // These values come back from the server's stored result after the commit.
        assertEquals(75, result.getScore());
        assertEquals(100, result.getObjectiveScore());
        assertEquals(2, result.getElapsedTime());
    }

    @Test
    public void countdownAtZeroSubmitsByItself() {
        ExaminationActivity activity = start(2001);
        // With one second left, the next tick reaches zero, which starts the automatic submit
        // announced by the toast.
        activity.setRemainingSeconds(1);
        waitUntil(() -> "00:00".equals(activity.getTvExerciseTime().getText().toString()));
        assertEquals("考试时间到，自动交卷", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> committed(activity));
        Intent next = startedAfterSubmit();
        assertEquals(ExaminationResultActivity.class.getName(), next.getComponent().getClassName());

        // Nothing was answered: no points, the whole time limit used.
        ExaminationResultListBean.DataBean result = result(2001);
        assertEquals(0, result.getScore());
        // The elapsed time is the exam's full 3600 s limit, even though only one second ran down
        // in the test.
        assertEquals(3600, result.getElapsedTime());
    }
}
