/*
 * Checks the exam list screen. Two tab fragments split exams into not passed and passed, a row tap
 * opens either the result or the exam, and a course popup filters both lists. Tests submit through
 * the API first when they need a passed exam, then build the activity and wait on adapter counts,
 * since the lists fill only after the server replies. tapRow binds a row by hand instead of
 * relying on RecyclerView layout, and filterBy drives the popup's list through item clicks.
 */
package com.talretix.lexueexercises.examinationlist;

import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static com.talretix.lexueexercises.examination.ExamTestSupport.choose;
import static com.talretix.lexueexercises.examination.ExamTestSupport.hasText;
import static com.talretix.lexueexercises.examination.ExamTestSupport.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexueexercises.R;
import com.talretix.lexueexercises.examination.ExaminationActivity;
import com.talretix.lexueexercises.examinationresult.ExaminationResultActivity;
import com.talretix.lexueexercises.view.ExercisesSlidingTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExaminationListActivityTest {
    private ExercisesTestEnv env;

    @Before
    public void setUp() {
        env = new ExercisesTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** Binds row {@code position} of the page's list and taps it; returns the activity it started. */
    private static Intent tapRow(ExaminationListFragment page, int position) {
        ExaminationListAdapter adapter = page.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(page.getRecyclerView(), 0);
        adapter.onBindViewHolder((ExaminationListAdapter.ViewHolder) holder, position);
        holder.itemView.performClick();
        // Under Robolectric the row's click only records a start, so the next started intent shows
        // which screen the row chose.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tabsCourseFilterAndRows() {
        // 2002 (数学) done with full marks: passed; 2001 (数学) and 2101 (英语) not done yet.
        submit(2002, 300, choose(1, 102L), choose(4, 401L));
        ExaminationListActivity activity = Robolectric.buildActivity(ExaminationListActivity.class).setup().get();
        ExaminationListFragment unpassed = activity.getAdapter().getFragments().get(0);
        ExaminationListFragment passed = activity.getAdapter().getFragments().get(1);
        waitUntil(() -> unpassed.getAdapter().getItemCount() == 2 && passed.getAdapter().getItemCount() == 1);
        ExercisesSlidingTabLayout tabs = activity.findViewById(R.id.sliding_tab_layout);
        // Here only the not-passed tab title shows a count, 2.
        assertEquals("未通过(2)", tabs.getTextViews().get(0).getText().toString());
        assertEquals("已通过", tabs.getTextViews().get(1).getText().toString());

        // A finished exam opens its result, an unfinished one the exam.
        Intent result = tapRow(passed, 0);
        assertEquals(ExaminationResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(2002L, result.getLongExtra("INTENT_EXAMINATIONID", -1));
        // Row 1 of the not-passed list is 2101, so 2001 sits at row 0.
        Intent exam = tapRow(unpassed, 1);
        assertEquals(ExaminationActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(2101L, exam.getLongExtra("INTENT_EXAMINATIONID", -1));

        // Course filter: untick "all", tick 英语, confirm.
        activity.findViewById(R.id.layout_menu).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView courses = menu.findViewById(R.id.list_view);
        // Three rows: the all-courses entry at 0 plus one row per course.
        assertEquals(3, courses.getAdapter().getCount());
        // Row 0 unticks all courses before row 2 ticks a single course; the position and id are
        // passed as the same number.
        courses.performItemClick(courses.getAdapter().getView(0, null, courses), 0, 0);
        courses.performItemClick(courses.getAdapter().getView(2, null, courses), 2, 2);
        menu.findViewById(R.id.tv_confirm).performClick();
        // With only row 2's course chosen, one unfinished exam stays and the passed exam, which is
        // in the other course, drops out.
        waitUntil(() -> unpassed.getAdapter().getItemCount() == 1 && passed.getAdapter().getItemCount() == 0);
        assertEquals("英语", ((TextView) activity.findViewById(R.id.tv_menu)).getText().toString());
        // Each tab says what it lacks: the passed tab has no passed exam.
        assertTrue(hasText(passed.getView(), "还没有通过的考试"));
    }

    /** Unticks "all" and ticks the course at {@code row} in the open course menu, then confirms. */
    private static void filterBy(int row) {
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView courses = menu.findViewById(R.id.list_view);
        // Same clicks as in tabsCourseFilterAndRows, with the course row as a parameter; the popup
        // must already be open.
        courses.performItemClick(courses.getAdapter().getView(0, null, courses), 0, 0);
        courses.performItemClick(courses.getAdapter().getView(row, null, courses), row, row);
        menu.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void afterTheScreenTurnsTheMenuStaysShutAndTheFilterStillFilters() {
        ActivityController<ExaminationListActivity> screen = Robolectric.buildActivity(ExaminationListActivity.class).setup();
        screen.get().findViewById(R.id.layout_menu).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.dismiss();

        // recreate rebuilds the activity as a configuration change would; afterwards the latest
        // popup is still the dismissed one, so nothing reopened the menu by itself.
        screen.recreate();
        ExaminationListActivity turned = screen.get();
        ExaminationListFragment unpassed = turned.getAdapter().getFragments().get(0);
        // No exam was submitted in this test, so all three are unpassed.
        waitUntil(() -> unpassed.getAdapter().getItemCount() == 3);
        assertSame(menu, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        turned.findViewById(R.id.layout_menu).performClick();
        // A different popup object shows the rebuilt activity made its own menu.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != menu);
        filterBy(2);
        // Filtering by row 2 leaves one exam, so the filter still reaches the recreated activity's
        // fragments.
        waitUntil(() -> unpassed.getAdapter().getItemCount() == 1);
    }
}
