package com.talretix.lexueui.image;

import static com.talretix.lexueui.UiTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talretix.backend.BackendServer;
import com.talretix.lexueui.R;
import com.talretix.lexueui.ui.Navigator;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BigImageActivityTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheImageAndClosesOnTap() throws Exception {
        Activity from = Robolectric.setupActivity(Activity.class);
        // A Uri model, as the essay photos pass it.
        final String url = server.baseUrl() + "files/avatar-10001.png";
        Navigator.openBigImage(from, Uri.parse(url));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), intent.getComponent().getClassName());

        BigImageActivity activity = Robolectric.buildActivity(BigImageActivity.class, intent).setup().get();
        final BigImageDraweeView photo = activity.findViewById(R.id.photo_view);
        // What the window does on a device once the view is shown (Robolectric leaves it out).
        photo.onVisibilityAggregated(true);
        // The photo view asks the pipeline for the image. (Fresco's decoding does not finish on a
        // plain JVM, so the spinner that hides once the image is decoded is not waited for.)
        until(() -> photo.getController().toString().contains("isRequestSubmitted=true")
                && photo.getController().toString().contains(url));

        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutModelsTheSpinnerStays() {
        BigImageActivity activity = Robolectric.buildActivity(BigImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
