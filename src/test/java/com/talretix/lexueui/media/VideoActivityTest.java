/*
 * Tests VideoActivity against a local BackendServer. play() opens the activity through
 * Navigator.playVideo, and the tests wait for or idle the main looper until the TxVideoView plays.
 * They then check the playback position, pausing on lifecycle pause, pausing with an alert on a
 * switch to mobile data, and the error layout for a missing file. The network helper replaces the
 * active network on the ConnectivityManager shadow, and setUp sets Wi-Fi so every test starts on
 * the same kind of network.
 */
package com.talretix.lexueui.media;

import static com.talretix.lexueui.UiTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.talretix.backend.BackendServer;
import com.talretix.lexueui.R;
import com.talretix.lexueui.ui.Navigator;
import com.talretix.lexueui.view.video.TxVideoView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start(0);
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, type, subtype 0, available and state; only the type
        // differs between calls, so code reading getActiveNetworkInfo sees a connected network of
        // the chosen kind.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private ActivityController<VideoActivity> play(String file) {
        Activity from = Robolectric.setupActivity(Activity.class);
        // The video URL is built from the server's base URL, so a file name the server lacks gives
        // a failing request.
        Navigator.playVideo(from, server.baseUrl() + "files/" + file, "");
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Returns the controller rather than the activity so a test can drive later lifecycle
        // steps such as pause.
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    @Test
    public void playsAndPausesOnPause() throws Exception {
        ActivityController<VideoActivity> controller = play("intro-video.mp4");
        final TxVideoView player = controller.get().findViewById(R.id.surfaceview);
        until(player::isPlaying);
        assertEquals(600000, player.getDuration());

        // Idling the main looper for five seconds of virtual time lets playback advance; the check
        // is a lower bound because playback had already begun before the idle.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        int position = player.getCurrentPosition();
        assertTrue(position >= 5000);

        // controller.pause() runs onPause, which must stop the player at once, since isPlaying is
        // checked without idling.
        controller.pause();
        assertFalse(player.isPlaying());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Another five seconds while paused must leave the position unchanged, which shows
        // playback really stopped and not just a flag.
        assertEquals(position, player.getCurrentPosition());
    }

    @Test
    public void switchingToMobileDataPausesAndAsks() throws Exception {
        VideoActivity activity = play("intro-video.mp4").get();
        final TxVideoView player = activity.findViewById(R.id.surfaceview);
        until(player::isPlaying);

        network(ConnectivityManager.TYPE_MOBILE);
        // Changing the shadow network alone notifies nobody; the broadcast is what a registered
        // receiver reacts to, and idleMainLooper delivers it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_wifi_alert).getVisibility());
    }

    @Test
    public void aMissingVideoShowsThePlayError() throws Exception {
        final VideoActivity activity = play("no-such-video.mp4").get();
        // A file the server lacks leads to the error layout, which is waited for because the
        // failure arrives asynchronously.
        until(() -> activity.findViewById(R.id.layout_error_resume).getVisibility() == View.VISIBLE);
    }
}
