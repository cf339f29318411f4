/*
 * Opens the live screen through its deep link with a stored user, confirms the dialog that
 * appears, then checks that the full-screen button turns the phone to landscape and hides the send
 * bar, and that one back press turns it back to portrait with the bar shown.
 */
package com.talretix.livechatting;

import static org.junit.Assert.assertFalse;

import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;

import com.talretix.lexue.AppTests;
import com.talretix.lexue.start.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveFullScreenTest {
    @Rule
    public final AppStart phone = new AppStart();

    private static boolean landscape() {
        return AppTests.app().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Test
    public void theFullScreenButtonTurnsThePhoneAndBackTurnsItBack() {
        AppTests.storeUser("13800000001", null);
        phone.launch(Uri.parse("pokexuetang://livechatting?id=1"));
        // The wait needs both the live screen on top and its dialog showing, since btn_confirm is
        // tapped next.
        phone.until(() -> phone.top() instanceof LiveChattingActivity && phone.dialog() != null);
        phone.tap("btn_confirm");
        phone.tap("video_view 100,100");
        phone.tap("iv_full_screen");
        View send = phone.top().findViewById(R.id.layout_send);
        phone.until(() -> landscape() && send.getVisibility() == View.GONE);

        phone.back();
        phone.until(() -> !landscape() && send.getVisibility() == View.VISIBLE);
        // Back only leaves full screen here, so the live screen must not be finishing.
        assertFalse(phone.top().isFinishing());
    }
}
