/*
 * Tests the lesson detail screen with a connected Wi-Fi network and storage permission set up in
 * setUp. The first test plays video 7001, lets the main looper run 30 seconds so a progress report
 * reaches the backend, switches to video 7002, opens a downloaded courseware and shows a failed
 * one. The second test checks that a handout whose download is held back on a paused IO scheduler
 * is not opened over a handout chosen after it. Both tests pick items by title through tap, which
 * scrolls the list so each row gets bound.
 */
package com.talretix.lexue.lessen.detail;

import static com.talretix.lexueexercises.ExercisesTestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talretix.lexue.R;
import com.talretix.lexue.lessen.LessenTestEnv;
import com.talretix.lexueexercises.ExercisesTestEnv;
import com.talretix.lexuelibrary.MainThreadWait;
import com.talretix.lexuelibrary.net.RxHttpService;
import com.talretix.lexueui.view.video.TxVideoView;
import com.talretix.lexueui.vo.LessenDetailBean;
import com.talretix.lexueui.vo.LessenVideoBean;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LessenDetailActivityTest {
    private LessenTestEnv env;

    @Before
    public void setUp() {
        env = new LessenTestEnv();
        Context app = RuntimeEnvironment.getApplication();
        // The activity sees an active, connected Wi-Fi network instead of no network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The permission is granted before any activity starts, since nobody answers a permission
        // dialog in a test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        env.stop();
    }

    /** Scrolls the lesson's item list to the item of that title and taps it. */
    private static void tap(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView binds only the rows near the visible range, so each position is
            // scrolled into view and the looper is given a turn (waitUntil with a true condition)
            // before the bound children are compared by title.
            list.scrollToPosition(i);
            waitUntil(() -> true);
            for (int c = 0; c < list.getChildCount(); c++) {
                View child = list.getChildAt(c);
                if (title.contentEquals(((TextView) child.findViewById(R.id.tv_title)).getText())) {
                    child.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no item " + title);
    }

    /**
     * Reads back from the backend the second up to which the given video's progress is recorded,
     * using the app's own HTTP client.
     */
    private static long learned(long videoId) {
        return ExercisesTestEnv.value(RxHttpService.get("api/student/video/resource/{id}").addQueryParam("id", videoId)
                .asClass(LessenVideoBean.class)).getData().getVideoNoniusTime();
    }

    @Test
    public void playsReportsSwitchesAndOpensCoursewares() {
        LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean first = new LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean();
        first.setId(7001);
        LessenDetailActivity detail = Robolectric.buildActivity(LessenDetailActivity.class, new Intent()
                .putExtra("INTENT_LESSEN_ID", 1L).putExtra("INTENT_LESSEN_SELECTED", first)).setup().get();
        waitUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("TAG_LESSEN_VIDEO") != null);
        LessenVideoFragment video = (LessenVideoFragment) detail.getSupportFragmentManager().findFragmentByTag("TAG_LESSEN_VIDEO");
        TxVideoView player = video.getView().findViewById(R.id.surfaceview);
        waitUntil(player::isPlaying);
        assertEquals(300000, player.getDuration());

        // Played for half a minute: the report every 20 s reaches the backend.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        long learned = learned(7001);
        assertTrue(learned > 10 && learned <= 30);

        RecyclerView items = detail.findViewById(R.id.frag_detail).findViewById(R.id.recycler_view);
        tap(items, "函数的表示");
        // Switching videos is asynchronous: the fragment's data must change to 7002 and the player
        // must be playing again before the courseware taps.
        waitUntil(() -> video.getVideoData() != null && video.getVideoData().getId() == 7002 && player.isPlaying());

        // A courseware downloads and opens in the viewer for its type.
        tap(items, "第一单元讲义");
        Intent[] viewer = new Intent[1];
        // The array slot keeps the polled intent, because getNextStartedActivity removes each
        // intent it returns and a second call would not return it again.
        waitUntil(() -> (viewer[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, viewer[0].getAction());
        assertTrue(viewer[0].getData().toString().endsWith("handout-unit1.docx"));

        // One missing from the server shows the failed download.
        env.server.data().obj("files").remove("handout-unit2.pdf");
        tap(items, "第二单元讲义");
        TextView failed = detail.findViewById(R.id.tv_failed);
        waitUntil(() -> failed.isShown());
        assertEquals(detail.getString(R.string.lexue_ui_office_download_failed), failed.getText().toString());
    }

    @Test
    public void anEarlierCoursewareStillDownloadingIsNotOpenedOverTheOneChosenAfterIt() {
        LessenDetailActivity detail = Robolectric.buildActivity(LessenDetailActivity.class, new Intent()
                .putExtra("INTENT_LESSEN_ID", 1L)).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        waitUntil(() -> (list[0] = detail.findViewById(R.id.frag_detail).findViewById(R.id.recycler_view)) != null
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0);
        RecyclerView items = list[0];
        // The second handout is removed first, so its tap ends in the failed view; that is the
        // state the rest of the test expects to keep.
        env.server.data().obj("files").remove("handout-unit2.pdf");
        tap(items, "第二单元讲义");
        waitUntil(() -> detail.findViewById(R.id.tv_failed) != null && detail.findViewById(R.id.tv_failed).isShown());

        // The first unit's handout is chosen and, before its download runs, the second one again.
        TestScheduler io = new TestScheduler();
        // While this handler is set, work the taps schedule on Schedulers.io() lands on the
        // TestScheduler and waits there; the finally block resets the handler so later work runs
        // on the real IO scheduler even if a tap throws.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        try {
            tap(items, "第一单元讲义");
            tap(items, "第二单元讲义");
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        // triggerActions runs the held-back work in queue order, the earlier handout's download
        // first.
        io.triggerActions();
        // A fixed second of waiting lets any late result reach the main thread; after that, the
        // failed view must still show and no viewer may have started for the earlier handout.
        long settled = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertTrue(detail.findViewById(R.id.tv_failed).isShown());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
