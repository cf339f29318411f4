/*
 * Tests the course intro screen. Before starting the activity, the test records examination 1001
 * as handed in and stores video 7002 as last learned for course 1 in the current user's
 * preferences. It then checks the header and the four tabs, collapses and expands a catalogue
 * unit, checks the last-learned tag, and taps examinations and the resume button, reading each
 * started activity's intent. Rows are found by title among the list's bound children, with
 * scrolling where a row may lie off screen.
 */
package com.talretix.lexue.lessen.intro;

import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talretix.lexue.R;
import com.talretix.lexue.lessen.LessenTestEnv;
import com.talretix.lexue.lessen.detail.LessenDetailActivity;
import com.talretix.lexuelibrary.MainThreadWait;
import com.talretix.lexuelibrary.base.BaseBean;
import com.talretix.lexuelibrary.net.RxHttpService;
import com.talretix.lexueexercises.exercises.ExercisesActivity;
import com.talretix.lexueexercises.exercisesresult.ExercisesResultActivity;
import com.talretix.lexueui.preference.LessenPreferenceName;
import com.talretix.lexueui.preference.PreferenceStore;
import com.talretix.lexueui.vo.LessenDetailBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LessenIntroActivityTest {
    private LessenTestEnv env;

    @Before
    public void setUp() {
        env = new LessenTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** The list row showing that title (a unit or an item of a unit). */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Unit headers and unit items show their titles in different views, so both tv_title
            // and text are checked, and rows lacking one are skipped.
            for (int id : new int[]{R.id.tv_title, R.id.text}) {
                TextView text = child.findViewById(id);
                if (text != null && title.contentEquals(text.getText())) return child;
            }
        }
        // null means the title is not among the bound rows; scrolledTo takes that as its signal to
        // keep scrolling.
        return null;
    }

    /** Scrolls the list down until the row shows. */
    private static View scrolledTo(RecyclerView list, String title) {
        while (row(list, title) == null) {
            // Each step scrolls 50 pixels and gives the looper a turn to bind the newly visible
            // rows.
            list.scrollBy(0, 50);
            waitUntil(() -> true);
        }
        return row(list, title);
    }

    private RecyclerView page(LessenIntroActivity intro, int index) {
        ViewPager pager = intro.findViewById(R.id.view_pager);
        // Switches pages without animation; the wait below needs more than one row in the page's
        // list, which shows that data has been bound.
        pager.setCurrentItem(index, false);
        // The fragment is taken by index from the activity's own adapter list, so it matches the
        // tab index passed in.
        BaseCatalogueFragment fragment = (BaseCatalogueFragment) ((LessenIntroActivity.Adapter) pager.getAdapter()).getItems().get(index);
        waitUntil(() -> fragment.getView() != null && ((RecyclerView) fragment.getView().findViewById(R.id.expandable_list_view)).getChildCount() > 1);
        return fragment.getView().findViewById(R.id.expandable_list_view);
    }

    private Intent clicked(LessenIntroActivity intro, View view) {
        // Returns null when the click started no activity, which the check on the locked
        // examination relies on.
        view.performClick();
        return shadowOf(intro).getNextStartedActivity();
    }

    @Test
    public void showsTheCourseItsTabsAndOpensExercisesAndTheLastVideo() {
        // The first examination was handed in; the student last watched the second video.
        MainThreadWait.await(RxHttpService.post("api/student/examination/progress").addBodyParam("examinationId", 1001)
                .addBodyParam("courseUnitId", 501).asClass(BaseBean.class)).assertComplete();
        // The key is per course: lastLearnVideoKey(1L) matches the course id 1 that is passed to
        // the activity below.
        PreferenceStore.forCurrentUser(RuntimeEnvironment.getApplication()).putLong(LessenPreferenceName.lastLearnVideoKey(1L), 7002);

        LessenIntroActivity intro = Robolectric.buildActivity(LessenIntroActivity.class,
                new Intent().putExtra("INTENT_LESSEN_ID", 1L)).setup().get();
        ViewPager pager = intro.findViewById(R.id.view_pager);
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals("数学", ((TextView) intro.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("已更新3讲", ((TextView) intro.findViewById(R.id.tv_info)).getText().toString());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("简介", pager.getAdapter().getPageTitle(0));
        assertEquals(0, pager.getCurrentItem());

        // The catalogue's unit closes and opens again.
        RecyclerView videos = page(intro, 1);
        CatalogueAdapter adapter = ((BaseCatalogueFragment) ((LessenIntroActivity.Adapter) pager.getAdapter()).getItems().get(1)).getAdapter();
        int all = adapter.getItemCount();
        row(videos, "第一单元 函数").performClick();
        // Collapsing the first unit removes its two item rows from the adapter count, and
        // expanding it again restores the same total.
        assertEquals(all - 2, adapter.getItemCount());
        // The header row is looked up again after the collapse, because rebinding may move its
        // title to another child view.
        waitUntil(() -> row(videos, "第一单元 函数") != null);
        row(videos, "第一单元 函数").performClick();
        assertEquals(all, adapter.getItemCount());
        // The last video learned is tagged.
        assertEquals(View.VISIBLE, scrolledTo(videos, "函数的表示").findViewById(R.id.tv_tag_video_last_learn).getVisibility());
        assertEquals(View.GONE, row(videos, "函数的概念").findViewById(R.id.tv_tag_video_last_learn).getVisibility());

        // A handed-in examination shows its result, an open one starts, a locked one stays shut.
        RecyclerView exercises = page(intro, 2);
        Intent result = clicked(intro, row(exercises, "函数基础测验"));
        assertEquals(ExercisesResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1001, result.getLongExtra("INTENT_EXAMINATIONID", -1));
        // Tapping the locked examination's row starts no activity, so clicked returns null.
        assertEquals(null, clicked(intro, row(exercises, "函数的性质")));
        // This examination lies further down the list, so the list is scrolled until its row is
        // bound.
        Intent exercise = clicked(intro, scrolledTo(exercises, "奇偶性练习"));
        assertEquals(ExercisesActivity.class.getName(), exercise.getComponent().getClassName());

        // "Resume" opens the detail at the last video.
        TextView start = intro.findViewById(R.id.btn_start_learning);
        // The button shows the resume text because a last video was stored; its intent carries the
        // course data and the stored video 7002 as the selected one.
        assertEquals("继续学习", start.getText().toString());
        Intent detail = clicked(intro, start);
        assertEquals(LessenDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNotNull(detail.getSerializableExtra("INTENT_LESSEN_DATA"));
        assertEquals(7002, ((LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean)
                detail.getSerializableExtra("INTENT_LESSEN_SELECTED")).getId());
    }
}
