/*
 * Starts the app through the AppStart rule with no user stored and waits for the login screen. It
 * then tries a correct password, a wrong one, and incomplete or malformed input, checking the
 * stored user, the backend's session for the token, the status text and the shake of the password
 * row. The rule finds views by resource name on the top activity.
 */
package com.talretix.lexue.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Choreographer;
import android.view.View;
import android.widget.TextView;

import com.talretix.lexue.AppTests;
import com.talretix.lexue.main.LexueActivity;
import com.talretix.lexue.start.AppStart;
import com.talretix.lexueui.model.UserInfo;
import com.talretix.lexueui.ui.UserDataStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public final AppStart phone = new AppStart();

    @Before
    public void openLogin() {
        phone.launch(null);
        phone.until(() -> phone.top() instanceof LoginActivity);
    }

    private String status() {
        return ((TextView) phone.view("tv_status")).getText().toString();
    }

    @Test
    public void phoneAndPasswordLogIn() {
        phone.type("et_phone", "13800000001");
        phone.type("et_password", "123456");
        phone.tap("btn_login");
        phone.until(() -> phone.top() instanceof LexueActivity);

        UserInfo user = UserDataStore.getUserInfo(AppTests.app());
        assertEquals("张小明", user.getName());
        assertEquals("高三(1)班", user.getClassName());
        assertNotNull(AppTests.server().state().student(user.getToken()));
    }

    @Test
    public void aWrongPasswordShowsTheBackendsMessageAndShakesThePasswordRow() {
        View row = phone.view("layout_password");
        float[] shift = {0, 0}; // the largest and the last shift seen in the animation frames
        // The callback posts itself again each frame, up to 600 frames, while the row has not
        // moved yet or is still displaced, so it stops once the shake has started and come back to
        // 0.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            int frames;

            @Override
            public void doFrame(long time) {
                shift[0] = Math.max(shift[0], row.getTranslationX());
                shift[1] = row.getTranslationX();
                if (frames++ < 600 && (shift[0] == 0 || shift[1] != 0)) Choreographer.getInstance().postFrameCallback(this);
            }
        });
        phone.type("et_phone", "13800000001");
        phone.type("et_password", "wrong-password");
        phone.tap("btn_login");
        // The wait ends only when the backend's message shows, the row has moved right in some
        // frame, and it is back at 0 in the last frame seen.
        phone.until(() -> status().equals("密码错误") && shift[0] > 0 && shift[1] == 0);
        // Only the password row shakes; the phone row stays at offset 0.
        assertEquals(0f, phone.<View>view("layout_phone").getTranslationX(), 0f);
        assertTrue(phone.top() instanceof LoginActivity);
    }

    @Test
    public void emptyOrMalformedInputIsRefusedBeforeSending() {
        phone.type("et_phone", "13800000001");
        // With the password still empty, the button stays disabled, so nothing can be sent.
        assertFalse(phone.view("btn_login").isEnabled());

        phone.type("et_phone", "1380000");
        phone.type("et_password", "123456");
        phone.tap("btn_login");
        assertEquals("手机号格式不正确", status());
        // settle(300) gives queued work time to run before the checks that the login screen is
        // still on top and that no user was stored.
        phone.settle(300);
        assertTrue(phone.top() instanceof LoginActivity);
        assertNull(UserDataStore.getUserInfo(AppTests.app()));
    }
}
