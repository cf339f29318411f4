/*
 * Checks the two ways a session ends from the backend's side. One is a stored token the backend no
 * longer knows, found out at launch. The other is a login on another phone, found out on the next
 * request after tapping Mine. Either way the app ends on Login with a dialog naming the reason and
 * no stored user.
 */
package com.talretix.lexue.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.talretix.lexue.AppTests;
import com.talretix.lexue.login.LoginActivity;
import com.talretix.lexue.start.AppStart;
import com.talretix.lexueui.ui.UserDataStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnauthorizedTest {
    @Rule
    public final AppStart phone = new AppStart();

    @Test
    public void anExpiredTokenLogsTheUserOutToLogin() {
        // The backend has no session for this token, so the app's first authenticated call is
        // refused.
        AppTests.storeUser("13800000001", "token-the-backend-no-longer-knows");
        phone.launch(null);
        phone.until(() -> phone.top() instanceof LoginActivity && phone.dialog() != null);

        assertEquals("登录已过期，请重新登录", ((TextView) phone.view("tv_content")).getText().toString());
        assertNull(UserDataStore.getUserInfo(AppTests.app()));
    }

    @Test
    public void aLoginOnAnotherPhoneLogsThisOneOut() {
        AppTests.storeUser("13800000001", null);
        phone.launch(null);
        phone.until(() -> phone.top() instanceof LexueActivity && phone.dialog() != null);
        phone.tap("btn_cancel");

        // The backend logs the same student in again, so the token this phone holds stops working.
        AppTests.server().state().login(AppTests.server().data().student("phone", "13800000001"));
        phone.tap("tab_mine");
        phone.until(() -> phone.top() instanceof LoginActivity && phone.dialog() != null);
        assertEquals("您的账号已在其他设备登录，请重新登录", ((TextView) phone.view("tv_content")).getText().toString());
        assertNull(UserDataStore.getUserInfo(AppTests.app()));
    }
}
