/*
 * Runs one practice round on a course with a single mistake and follows its effects. The question
 * is answered wrong again and committed, and the analysis fragment's arguments are read to check
 * the right and given answers. Grading is then checked through the model directly, and "我懂了" is
 * tapped. Last, the test checks the mistake's counts in the mastered list, the now empty review
 * list, and the result dialog.
 */
package com.talretix.lexueexercises.wrongtopicexercise;

import static com.talretix.lexueexercises.ExercisesTestEnv.find;
import static com.talretix.lexueexercises.ExercisesTestEnv.value;
import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexueexercises.R;
import com.talretix.lexueexercises.exercisesanalysis.ExercisesAnalysisFragment;
import com.talretix.lexueexercises.view.essay.SingleSelectView;
import com.talretix.lexueexercises.wrongtopiccatagory.WrongAnswers;
import com.talretix.lexueexercises.wrongtopichistory.WrongTopicExerciseHistoryRepository;
import com.talretix.lexueexercises.wrongtopiclist.WrongTopicExerciseListRepository;
import com.talretix.lexueui.vo.exercise.ExerciseAnalysisBean;
import com.talretix.lexueui.vo.exercise.ExerciseFetchAnswerBean;
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseListBean;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WrongTopicExerciseActivityTest {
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
     * Returns null until the fragment has been added, so it can serve directly as a wait
     * condition.
     */
    private static ExercisesAnalysisFragment analysis(WrongTopicExerciseActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExercisesAnalysisFragment) return (ExercisesAnalysisFragment) f;
        }
        return null;
    }

    @Test
    public void practiceShowsTheRightAnswerAndMasteredMovesTheMistake() {
        WrongAnswers.commit(1101, 601, 11, new long[]{1102});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongTopicExerciseActivity.class).putExtra("INTENT_COURSE_ID", 2L);
        // The course id extra selects which course's mistakes the practice loads. Here it is
        // course 2, which the commit above gave its one mistake.
        WrongTopicExerciseActivity activity = Robolectric.buildActivity(WrongTopicExerciseActivity.class, intent).setup().get();
        // The question view is built asynchronously, and clicking before it exists would throw.
        waitUntil(() -> find(activity.getWindow().getDecorView(), SingleSelectView.class) != null);

        // Answered wrong again ("is"), then committed: the analysis shows the right answer.
        find(activity.getWindow().getDecorView(), SingleSelectView.class).getOptions().get(1).performClick();
        activity.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> analysis(activity) != null);
        // The fragment gets the question it analyses as a serializable argument, so reading it
        // shows exactly what the analysis was given.
        ExerciseAnalysisBean.DataBean shown = (ExerciseAnalysisBean.DataBean) analysis(activity).getArguments().getSerializable("INTENT_QUESTIONDATA");
        // "A" is the reference answer, and "B" comes from the option at index 1 clicked above.
        assertEquals(Arrays.asList("A"), shown.getReferenceAnswer().getOptionAnswerLabel());
        assertEquals(Arrays.asList("B"), shown.getAnswer().getOptionAnswerLabel());

        // A right answer is graded right.
        Map<String, Object> right = new HashMap<>();
        right.put("optionAnswer", Arrays.asList(1101L));
        right.put("questionId", shown.getId());
        // The model is called outside the activity so that grading of the same question can be
        // checked with option 1101 picked.
        ExerciseFetchAnswerBean.DataBean graded = value(new WrongTopicExerciseModel().fetchAnswers(right)).getData();
        assertTrue(graded.isCorrect());

        // "我懂了" moves it to the mastered list.
        activity.findViewById(R.id.tv_pre).performClick();
        WrongTopicExerciseHistoryRepository history = new WrongTopicExerciseHistoryRepository();
        // The category change after the tap happens asynchronously, so the test waits until page 1
        // of course 2's mastered list holds the item.
        waitUntil(() -> value(history.fetchWrongTopics(2, 1, 10)).getData().getList().size() == 1);
        WrongTopicExerciseListBean.DataBean.ListBean mastered = value(history.fetchWrongTopics(2, 1, 10)).getData().getList().get(0);
        assertEquals(shown.getId(), mastered.getId());
        // Error amount 2 comes from the committed mistake plus the wrong answer in this round.
        // Right amount 1 comes from the direct fetchAnswers call above.
        assertEquals(2, mastered.getErrorAmount());
        assertEquals(1, mastered.getRightAmount());
        // The review list is empty because its only mistake moved to the mastered list.
        assertEquals(0, value(new WrongTopicExerciseListRepository().fetchWrongTopicList(2, 1, 10)).getData().getList().size());

        // That was the last question: the result shows (0% right, nothing grasped in this round).
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        List<String> result = WrongAnswers.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The list is passed as the message, so a failure prints what the dialog actually showed.
        assertTrue(result.toString(), result.contains("继续加油") && result.contains("0%") && result.contains("本次练习已掌握的错题共有0道"));
    }
}
