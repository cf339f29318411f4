/*
 * Drives ExercisesActivity for practice set 1001 in course unit 501 as a user would, by clicking
 * through its views. setUp waits until the pager holds all five question pages. page() resolves
 * the answer view of the current page, and tapOption, chosenOnServer and popupContent act on it or
 * check against the server. One test answers each question type, checks the question grid and
 * commits; the other swipes past the last page of an unfinished set.
 */
package com.talretix.lexueexercises.exercises;

import static com.talretix.lexueexercises.ExercisesTestEnv.find;
import static com.talretix.lexueexercises.ExercisesTestEnv.value;
import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexueexercises.R;
import com.talretix.lexueexercises.audio.ExerciseKeeper;
import com.talretix.lexueexercises.exercisesresult.ExercisesResultActivity;
import com.talretix.lexueexercises.exercisesresult.ExercisesResultRepository;
import com.talretix.lexueexercises.view.essay.ExerciseAnswerView;
import com.talretix.lexueexercises.view.essay.FillInOptionView;
import com.talretix.lexueui.vo.exercise.OptionsBean;
import com.talretix.lexueui.vo.exercise.QuestionsResultBean;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExercisesActivityTest {
    private ExercisesTestEnv env;
    private ExercisesActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        env = new ExercisesTestEnv();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExercisesActivity.class)
                .putExtra("INTENT_EXAMINATIONID", 1001L).putExtra("INTENT_COURSEUNITID", 501L);
        activity = Robolectric.buildActivity(ExercisesActivity.class, intent).setup().get();
        pager = activity.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** The answer view of the page shown, once its question has loaded. */
    private ExerciseAnswerView page() {
        // Looks up the fragment by the pager's current index, so the page must already have been
        // moved with tv_next or setCurrentItem. The wait is needed because the question's view
        // fills in after the fragment exists.
        ExercisesFragment2 fragment = ((ExercisesActivity.Adapter) pager.getAdapter()).getFragments().get(pager.getCurrentItem());
        waitUntil(() -> fragment.getView() != null && find(fragment.getView(), ExerciseAnswerView.class) != null);
        return find(fragment.getView(), ExerciseAnswerView.class);
    }

    /**
     * Relies on the answer view's children being the option rows in order, with index 0 being
     * option A.
     */
    private void tapOption(int index) {
        ((ViewGroup) page()).getChildAt(index).performClick();
    }

    /**
     * Reads the server's copy of the question rather than the UI, counting the options it flags as
     * chosen. This shows what has actually been posted.
     */
    private static int chosenOnServer(long questionId) {
        int chosen = 0;
        for (OptionsBean option : value(new ExerciseApi().fetchQuestion(1001, questionId, 501)).getData().getOptions()) {
            if (option.isChoose()) chosen++;
        }
        return chosen;
    }

    private View popupContent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void answerEveryKindMoveAlongAndCommit() {
        tapOption(1);                                   // single choice: B (right)
        // tv_next moves the pager on one question.
        activity.findViewById(R.id.tv_next).performClick();
        tapOption(0);                                   // multiple choice: A and C (right)
        waitUntil(() -> chosenOnServer(2) == 1);        // each tap posts the whole answer: keep them in order
        tapOption(2);
        activity.findViewById(R.id.tv_next).performClick();
        FillInOptionView fill = (FillInOptionView) page();
        assertEquals(2, fill.getEdits().size());
        fill.getEdits().get(0).setText("斜率");
        fill.getEdits().get(1).setText("截距");
        activity.findViewById(R.id.tv_next).performClick();
        tapOption(1);                                   // judge: 错误 (wrong)
        activity.findViewById(R.id.tv_next).performClick();
        page();                                         // the essay is left unanswered
        // The counter is one-based, so page index 4 shows "5".
        assertEquals("5", ((TextView) activity.findViewById(R.id.tv_exercise_num)).getText().toString());

        // The question grid: five numbers, the first four done.
        activity.findViewById(R.id.tv_menu).performClick();
        // The grid is nested: the first child of layout_card holds the rows, and its first row
        // carries one number per question.
        ViewGroup grid = (ViewGroup) ((ViewGroup) popupContent().findViewById(R.id.layout_card)).getChildAt(0);
        assertEquals(5, ((ViewGroup) grid.getChildAt(0)).getChildCount());
        int done = 0;
        // The done count comes from the keeper for set 1001 and unit 501, not from the grid's
        // views. It is 4 because the essay was left open.
        for (boolean finished : ExerciseKeeper.KeeperManager.obtain(1001, 501).getFinishedStates()) if (finished) done++;
        assertEquals(4, done);
        assertEquals(View.VISIBLE, popupContent().findViewById(R.id.tv_commit).getVisibility());
        activity.findViewById(R.id.tv_menu).performClick();

        // Committing with a question left asks first.
        activity.findViewById(R.id.tv_commit).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // With one of the five questions unanswered, the confirmation names exactly one.
        assertEquals("还有1道题没做，确定提交吗？", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        ask.findViewById(R.id.btn_confirm).performClick();
        // Confirming must make way for a later dialog and then start the result activity; both are
        // awaited before the next intent is read.
        waitUntil(() -> ShadowDialog.getLatestDialog() != ask);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExercisesResultActivity.class.getName(), next.getComponent().getClassName());

        // Statuses graded by the server, in question order. They match right, right, right for the
        // first three answers, wrong for the judge question, and an unanswered essay.
        List<QuestionsResultBean> graded = value(new ExercisesResultRepository().fetchResult(1001, 501)).getData().getQuestions();
        int[] status = new int[graded.size()];
        for (int i = 0; i < status.length; i++) status[i] = graded.get(i).getAnswerStatus();
        assertArrayEquals(new int[]{1, 1, 1, 2, 3}, status);
    }

    @Test
    public void swipingPastTheLastQuestionOfAnUnfinishedSetOpensTheGrid() {
        // Jumps without animation to the last page, index 4.
        pager.setCurrentItem(4, false);
        page();
        activity.goForward();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // A null latest dialog means no dialog was shown at all: going forward here opens the grid
        // popup, not a commit prompt.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
