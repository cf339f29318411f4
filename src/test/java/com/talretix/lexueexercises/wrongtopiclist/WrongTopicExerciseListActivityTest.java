/*
 * Covers the review list of one course and the mastered list. Four wrong answers are committed,
 * then the list activity is shown and its items are checked. The repository's paging is checked at
 * three items a page. The last item is then marked mastered through the model, after which it
 * appears in the history activity and leaves the reloaded review list. Last, the confirm button
 * must start practice for the same course.
 */
package com.talretix.lexueexercises.wrongtopiclist;

import static com.talretix.lexueexercises.ExercisesTestEnv.value;
import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexueexercises.R;
import com.talretix.lexueexercises.wrongtopiccatagory.WrongAnswers;
import com.talretix.lexueexercises.wrongtopicexercise.WrongTopicExerciseActivity;
import com.talretix.lexueexercises.wrongtopicexercise.WrongTopicExerciseModel;
import com.talretix.lexueexercises.wrongtopichistory.WrongTopicExerciseHistoryListActivity;
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseListBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WrongTopicExerciseListActivityTest {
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
    public void reviewListAndMasteredListPaged() {
        WrongAnswers.commit(1001, 501, 1, new long[]{101}, 2, new long[]{202}, 3, new String[]{"斜率", "高度"}, 4, new long[]{402});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongTopicExerciseListActivity.class)
                .putExtra("INTENT_COURSE_ID", 1L).putExtra("INTENT_COURSE_NAME", "数学");
        WrongTopicExerciseListActivity list = Robolectric.buildActivity(WrongTopicExerciseListActivity.class, intent).setup().get();
        // The list loads asynchronously, so the wait is for all four committed items to reach the
        // adapter.
        waitUntil(() -> list.adapter.getItems().size() == 4);
        // Each mistake was committed once, so the first item has an error amount of 1.
        assertEquals(1, list.adapter.getItems().get(0).getErrorAmount());

        // Pages as the app asks for them (3 a page here): 3 + 1 of 4.
        WrongTopicExerciseListRepository repository = new WrongTopicExerciseListRepository();
        WrongTopicExerciseListBean.DataBean first = value(repository.fetchWrongTopicList(1, 1, 3)).getData();
        WrongTopicExerciseListBean.DataBean second = value(repository.fetchWrongTopicList(1, 2, 3)).getData();
        assertEquals(3, first.getList().size());
        // The total counts every item across pages, not just those on this page: 3 on page one
        // plus 1 on page two makes 4.
        assertEquals(4, first.getPage().getTotalItem());
        assertEquals(1, second.getList().size());

        // Marked mastered, a mistake leaves the review list for the mastered one.
        long mastered = second.getList().get(0).getId();
        // Category value 2 is the one that moves a mistake to the mastered list, as the history
        // activity then shows.
        value(new WrongTopicExerciseModel().updateCategory(2, mastered));
        intent = new Intent(RuntimeEnvironment.getApplication(), WrongTopicExerciseHistoryListActivity.class).putExtra("INTENT_COURSE_ID", 1L);
        WrongTopicExerciseHistoryListActivity history = Robolectric.buildActivity(WrongTopicExerciseHistoryListActivity.class, intent).setup().get();
        waitUntil(() -> history.adapter.getItems().size() == 1);
        assertEquals(mastered, history.adapter.getItems().get(0).getId());
        // The review list does not refresh by itself after the change, so its first page is
        // reloaded and the test waits for 3 items.
        list.viewModel.loadFirstPage(1);
        waitUntil(() -> list.adapter.getItems().size() == 3);

        list.findViewById(R.id.btn_confirm).performClick();
        Intent practice = shadowOf(list).getNextStartedActivity();
        assertEquals(WrongTopicExerciseActivity.class.getName(), practice.getComponent().getClassName());
        // The -1 default makes a missing course id fail.
        assertEquals(1L, practice.getLongExtra("INTENT_COURSE_ID", -1));
    }
}
