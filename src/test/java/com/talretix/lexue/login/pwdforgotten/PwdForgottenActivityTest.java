/*
 * Drives the forgotten-password flow end to end through the AppStart phone and the BackendServer
 * the app talks to. Setup types a phone number on Login, taps the forgot-password link and waits
 * for the status saying a code was sent, since this screen sends the code as soon as it opens. One
 * test reads that code from the server, sets a new password and logs in with it. The other checks
 * that a wrong code is refused, and that a code replaced by a resend is refused too.
 */
package com.talretix.lexue.login.pwdforgotten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talretix.backend.AccountApi;
import com.talretix.backend.BackendServer;
import com.talretix.backend.Data;
import com.talretix.lexue.AppTests;
import com.talretix.lexue.login.LoginActivity;
import com.talretix.lexue.login.pwdreset.PwdResetActivity;
import com.talretix.lexue.main.LexueActivity;
import com.talretix.lexue.start.AppStart;
import com.talretix.lexueui.ui.UserDataStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PwdForgottenActivityTest {
    /**
     * The number ends in 0002, which the expected status texts repeat as the phone's last four
     * digits; changing it means changing those strings.
     */
    private static final String PHONE = "13800000002";
    @Rule
    public final AppStart phone = new AppStart();
    /**
     * The same server the app calls, so the tests can read the codes it sent and the passwords it
     * stored.
     */
    private final BackendServer server = AppTests.server();

    /** From Login, "forgot password" with the phone typed opens this screen, which sends the code at once. */
    @Before
    public void openFromLogin() {
        // With no stored user the app comes to Login, which the next step waits for rather than
        // assuming it is the first screen.
        phone.launch(null);
        phone.until(() -> phone.top() instanceof LoginActivity);
        phone.type("et_phone", PHONE);
        phone.tap("tv_password_fogotten");
        // The screen is checked only after the status appears, so the status text proves the code
        // request finished on PwdForgottenActivity.
        phone.until(() -> status().equals("验证码已发送到尾号0002的手机"));
        assertTrue(phone.top() instanceof PwdForgottenActivity);
    }

    private String status() {
        TextView v = phone.view("tv_status");
        // Gives "" when no tv_status is in the topmost window, so until() can poll it before the
        // screen is up without a NullPointerException.
        return v == null ? "" : v.getText().toString();
    }

    /**
     * Returns a six-digit code that surely differs from the given one: "000000" gives "111111",
     * any other code gives "000000".
     */
    private static String other(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void theSmsCodeLetsTheUserSetANewPasswordAndLogInWithIt() {
        String code = AccountApi.sentCode(server, PHONE, "reset");
        phone.type("et_verify_code", code);
        phone.tap("btn_next");
        phone.until(() -> phone.top() instanceof PwdResetActivity);

        phone.type("et_password", "abc");
        phone.tap("btn_commit");
        // A three-letter password is refused with the six-character minimum message before the
        // screen moves on.
        assertEquals("密码至少6位", status());
        phone.type("et_password", "newpass1");
        phone.tap("btn_commit");
        // Both conditions are needed: Login alone could be on top for another reason, and the
        // toast text confirms that the change went through.
        phone.until(() -> phone.top() instanceof LoginActivity && "密码已修改，请重新登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The backend's student record holds the new password exactly as typed.
        assertEquals("newpass1", Data.str(server.data().student("phone", PHONE), "password"));

        phone.type("et_phone", PHONE);
        phone.type("et_password", "newpass1");
        phone.tap("btn_login");
        phone.until(() -> phone.top() instanceof LexueActivity);
        // The logged-in name comes from the backend's record for this phone number.
        assertEquals("王小红", UserDataStore.getUserInfo(AppTests.app()).getName());
    }

    @Test
    public void aWrongOrReplacedCodeIsRefused() {
        String first = AccountApi.sentCode(server, PHONE, "reset");
        phone.type("et_verify_code", other(first));
        phone.tap("btn_next");
        phone.until(() -> status().equals("验证码错误"));

        // clock(60) moves the phone's clock on in 100 ms rounds, so the countdown's timers run out
        // without real waiting.
        phone.clock(60); // the resend countdown runs out
        assertTrue(phone.view("btn_resend").isEnabled());
        phone.tap("btn_resend");
        phone.until(() -> status().equals("验证码已发送到尾号0002的手机"));
        // A resend makes the server issue a new code for the same phone and purpose.
        assertNotEquals(first, AccountApi.sentCode(server, PHONE, "reset"));
        // The first code was valid before the resend, so this checks the "replaced" message rather
        // than the plain wrong-code one; the screen stays put.
        phone.type("et_verify_code", first);
        phone.tap("btn_next");
        phone.until(() -> status().equals("验证码已失效，请使用最新的验证码"));
        assertTrue(phone.top() instanceof PwdForgottenActivity);
    }
}
