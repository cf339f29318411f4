/*
 * Tests the exercise list screen, whose pager holds two ExercisesListFragment tabs: unpassed
 * first, passed second. One test covers the first page load and the tab titles with counts. It
 * also covers loading the next page on reaching the end, and narrowing the list to one course
 * through the menu popup. Each fragment's adapter and RecyclerView are read as fields, and the
 * lists load asynchronously, so every step waits on an item count.
 */
package com.talretix.lexueexercises.exerciseslist;

import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexueexercises.R;
import com.talretix.lexueexercises.view.ExercisesSlidingTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExercisesListActivityTest {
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
    public void tabsPagingAndCourseFilter() {
        ExercisesListActivity activity = Robolectric.buildActivity(ExercisesListActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        ExercisesListFragment unpassed = activity.adapter.getFragments().get(0);
        ExercisesListFragment passed = activity.adapter.getFragments().get(1);
        // The first load shows 10 of the 12 unpassed items, and the passed tab is empty.
        waitUntil(() -> unpassed.adapter != null && unpassed.adapter.getItemCount() == 10);
        waitUntil(() -> passed.adapter != null && passed.adapter.getItemCount() == 0);
        ExercisesSlidingTabLayout tabs = activity.findViewById(R.id.sliding_tab_layout);
        // An empty tab shows no count, while a non-empty one shows its total in parentheses.
        assertEquals("未通过(12)", tabs.getTextViews().get(0).getText().toString());
        assertEquals("已通过", tabs.getTextViews().get(1).getText().toString());

        // Scrolled to the end, the list asks for page 2.
        RecyclerView list = unpassed.recyclerView;
        // Scrolling to the last loaded position puts the list at its end.
        list.scrollToPosition(list.getLayoutManager().getItemCount() - 1);
        waitUntil(() -> list.getChildCount() > 0);
        // Lets the main looper run for 300 ms so the scroll has been laid out.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Reports the scroll as settled; reaching the end alone is not enough here. The two extra
        // items of page 2 bring the total from 10 to 12.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitUntil(() -> unpassed.adapter.getItemCount() == 12);

        // The course menu: untick "all", tick the second course (英语), confirm.
        activity.findViewById(R.id.layout_menu).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView courses = menu.findViewById(R.id.list_view);
        // The menu has three rows: "all" at 0, then the two courses.
        assertEquals(3, courses.getAdapter().getCount());
        // performItemClick takes the view, position and id. Position 0 unticks "all" and position
        // 2 ticks 英语.
        courses.performItemClick(null, 0, 0);
        courses.performItemClick(null, 2, 2);
        menu.findViewById(R.id.tv_confirm).performClick();
        // After filtering, the unpassed tab reloads with only the course's 4 items, and its title
        // count follows.
        waitUntil(() -> unpassed.adapter.getItemCount() == 4);
        assertEquals("英语", ((TextView) activity.findViewById(R.id.tv_menu)).getText().toString());
        assertEquals("未通过(4)", tabs.getTextViews().get(0).getText().toString());
        assertEquals(pager.getAdapter().getCount(), 2);
    }
}
