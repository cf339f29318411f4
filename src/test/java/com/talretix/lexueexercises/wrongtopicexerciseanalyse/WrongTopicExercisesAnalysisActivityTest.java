/*
 * Walks the detail screen for a course's mistakes. Three wrong answers are committed and the
 * review list is fetched. The screen is opened on its first item through the companion's start
 * intent. Then the test moves to the next item and taps "我懂了", which should show the third item
 * and move the second from the review list to the mastered list.
 */
package com.talretix.lexueexercises.wrongtopicexerciseanalyse;

import static com.talretix.lexueexercises.ExercisesTestEnv.value;
import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexueexercises.R;
import com.talretix.lexueexercises.wrongtopiccatagory.WrongAnswers;
import com.talretix.lexueexercises.wrongtopichistory.WrongTopicExerciseHistoryRepository;
import com.talretix.lexueexercises.wrongtopiclist.WrongTopicExerciseListRepository;
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseListBean.DataBean.ListBean;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WrongTopicExercisesAnalysisActivityTest {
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
    public void detailNextAndMastered() {
        // Three wrong answers for course 1 give the review list three entries.
        WrongAnswers.commit(1001, 501, 1, new long[]{101}, 2, new long[]{202}, 4, new long[]{402});
        List<ListBean> review = value(new WrongTopicExerciseListRepository().fetchWrongTopicList(1, 1, 10)).getData().getList();
        assertEquals(3, review.size());

        // start only records an intent under Robolectric. That intent is taken back from the
        // application's shadow and used to build the activity, so it receives exactly the extras
        // that start put in it.
        WrongTopicExercisesAnalysisActivity.Companion.start(RuntimeEnvironment.getApplication(), review.get(0).getId(), 0, 3);
        WrongTopicExercisesAnalysisActivity activity = Robolectric.buildActivity(WrongTopicExercisesAnalysisActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TextView num = activity.findViewById(R.id.tv_exercise_num);
        // The counter is filled asynchronously. "1/3" confirms that position 0 of 3 was shown.
        waitUntil(() -> "1/3".equals(num.getText().toString()));

        activity.findViewById(R.id.tv_next).performClick();
        waitUntil(() -> "2/3".equals(num.getText().toString()));

        // "我懂了" on the second one moves it to the mastered list and shows the third.
        activity.findViewById(R.id.tv_pre).performClick();
        waitUntil(() -> "3/3".equals(num.getText().toString()));
        // After the tap the mastered list holds just the second item, and the review list keeps
        // the other two.
        List<ListBean> mastered = value(new WrongTopicExerciseHistoryRepository().fetchWrongTopics(1, 1, 10)).getData().getList();
        assertEquals(1, mastered.size());
        assertEquals(review.get(1).getId(), mastered.get(0).getId());
        assertEquals(2, value(new WrongTopicExerciseListRepository().fetchWrongTopicList(1, 1, 10)).getData().getList().size());
    }
}
