/*
 * Tests the practice result screen for set 1001 in unit 501 after env.commitHalfRight. It reads
 * the accuracy, question count and time, then checks each grid tile's colour by the drawable
 * resource it was built from. Finally it uses "do again", which restarts ExercisesActivity and
 * must leave every question on the server unfinished.
 */
package com.talretix.lexueexercises.exercisesresult;

import static com.talretix.lexueexercises.ExercisesTestEnv.value;
import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexueexercises.R;
import com.talretix.lexueexercises.exercises.ExerciseApi;
import com.talretix.lexueexercises.exercises.ExercisesActivity;
import com.talretix.lexueui.vo.exercise.QuestionsBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExercisesResultActivityTest {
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
     * Robolectric's drawable shadow gives the resource id the tile's first child background was
     * created from. The colour can therefore be compared by resource rather than by pixels.
     */
    private static int background(View item) {
        return shadowOf(((ViewGroup) item).getChildAt(0).getBackground()).getCreatedFromResId();
    }

    @Test
    public void accuracyGridAndDoAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExercisesResultActivity.class)
                .putExtra("INTENT_EXAMINATIONID", 1001L).putExtra("INTENT_COURSEUNITID", 501L);
        ExercisesResultActivity activity = Robolectric.buildActivity(ExercisesResultActivity.class, intent).setup().get();
        TextView accuracy = activity.findViewById(R.id.tv_progress);
        // The text is updated once the result arrives, so the test waits on it instead of reading
        // it straight after setup.
        waitUntil(() -> "50%".equals(accuracy.getText().toString()));
        assertEquals("共5题", ((TextView) activity.findViewById(R.id.tv_exercise_num)).getText().toString());
        assertEquals("01:35", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        // Not passed: the "analysis / do again" bar of a fail shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_tab).getVisibility());

        ViewGroup card = activity.findViewById(R.id.layout_card);
        // Takes the first row inside the card's last child, which holds one tile per question.
        ViewGroup row = (ViewGroup) ((ViewGroup) card.getChildAt(card.getChildCount() - 1)).getChildAt(0);
        // Tiles 1 to 5 are right, wrong, right, wrong and unanswered. That matches the two wrong
        // answers the analysis tests find and the untouched essay.
        int[] expected = {R.drawable.lexueexercise_drawable_exercise_mix_menu_item_green,
                R.drawable.lexueexercise_drawable_exercise_mix_menu_item_red,
                R.drawable.lexueexercise_drawable_exercise_mix_menu_item_green,
                R.drawable.lexueexercise_drawable_exercise_mix_menu_item_red,
                R.drawable.lexueexercise_drawable_exercise_mix_menu_item_gray};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], background(row.getChildAt(i)));

        // "Do again" asks first; only after confirming does the screen finish and start
        // ExercisesActivity.
        activity.findViewById(R.id.tv_exercises).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> activity.isFinishing());
        assertEquals(ExercisesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Redoing has to clear every question's finished flag on the server, not just on screen.
        for (QuestionsBean question : value(new ExerciseApi().fetchProgressInfo(1001L, 501L)).getData().getQuestions()) {
            assertEquals(false, question.isFinish());
        }
    }
}
