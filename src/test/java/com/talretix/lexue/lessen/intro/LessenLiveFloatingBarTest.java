/*
 * Checks the floating live bar shown on the study tab. The test first waits for the bar to show
 * the math course's live lesson, whose tap starts the live chat screen. It then clears the course
 * and feeds the bar a video through LiveFloatingBarManager's companion calls, checking the title,
 * the 100% progress after the video ends, and that a tap opens that video in the lesson detail.
 * The bar is found by walking the host window's decor view tree.
 */
package com.talretix.lexue.lessen.intro;

import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretix.lexue.R;
import com.talretix.lexue.lessen.LessenTestEnv;
import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexue.lessen.detail.LessenDetailActivity;
import com.talretix.lexue.main.study.StudyFragment;
import com.talretix.lexuelibrary.net.RxHttpService;
import com.talretix.lexueui.vo.LessenDetailBean;
import com.talretix.livechatting.LiveChattingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LessenLiveFloatingBarTest {
    private LessenTestEnv env;

    @Before
    public void setUp() {
        env = new LessenTestEnv();
    }

    @After
    public void tearDown() {
        env.stop();
    }

    private static LessenLiveFloatingBar bar(View root) {
        // Depth-first search: it checks the root itself, then each child in order, and returns the
        // first bar found, or null when the tree holds none.
        if (root instanceof LessenLiveFloatingBar) return (LessenLiveFloatingBar) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            LessenLiveFloatingBar found = bar(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static Intent tap(LessenTestEnv.Host host, LessenLiveFloatingBar bar) {
        bar.findViewById(R.id.view_background).performClick();
        Intent[] started = new Intent[1];
        // Polls until an activity start is recorded; the array keeps the intent, since
        // getNextStartedActivity hands each one out only once.
        waitUntil(() -> (started[0] = shadowOf(host).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void showsTheLiveLessonOrTheLastVideoAndOpensIt() {
        LessenTestEnv.Host host = LessenTestEnv.host();
        host.show(new StudyFragment());
        LessenLiveFloatingBar bar = bar(host.getWindow().getDecorView());
        TextView title = bar.findViewById(R.id.tv_live_title);
        waitUntil(() -> bar.getVisibility() == View.VISIBLE && "数学".contentEquals(title.getText()));
        assertEquals(LiveChattingActivity.class.getName(), tap(host, bar).getComponent().getClassName());

        // No live lesson: the video last chosen in a lesson's detail, which opens there again.
        LessenDetailBean detail = ExercisesTestEnv.value(RxHttpService.get("api/student/course/detail/{id}")
                .addQueryParam("id", 1).asClass(LessenDetailBean.class));
        LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean video =
                detail.getData().getCourseUnitList().get(1).getVideoResourceList().get(1);
        // Clearing the course drops the live lesson, so the bar falls back to the video given
        // next.
        LiveFloatingBarManager.Companion.clearCourse();
        LiveFloatingBarManager.Companion.playVideo("", "数学", 1, detail, video);
        assertEquals("上次学习：数学", title.getText().toString());
        LiveFloatingBarManager.Companion.onVideoEnd();
        assertTrue(((TextView) bar.findViewById(R.id.tv_live_info)).getText().toString().endsWith("已学100%"));
        Intent intent = tap(host, bar);
        assertEquals(LessenDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(video, intent.getSerializableExtra("INTENT_LESSEN_SELECTED"));
    }
}
