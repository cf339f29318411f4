/*
 * Robolectric tests of the launcher: which screen the splash opens with and without a stored
 * login, and that backing out of the splash opens nothing. The AppStart rule drives the phone:
 * launch starts the app, until waits for a condition and top reports the foremost activity.
 */
package com.talretix.lexue;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.talretix.lexue.login.LoginActivity;
import com.talretix.lexue.main.LexueActivity;
import com.talretix.lexue.start.AppStart;
import com.talretix.lexueui.ui.UserDataStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public final AppStart phone = new AppStart();

    @Test
    public void withNoUserTheLauncherOpensLogin() {
        // Checks the precondition that no login is stored, so the splash has to route to
        // LoginActivity.
        assertNull(UserDataStore.getUserInfo(AppTests.app()));
        phone.launch(null);
        phone.until(() -> phone.top() instanceof LoginActivity);
    }

    @Test
    public void withAStoredUserTheLauncherOpensTheMainScreen() {
        // A null token makes storeUser get one from the backend's login state.
        AppTests.storeUser("13800000001", null);
        phone.launch(null);
        phone.until(() -> phone.top() instanceof LexueActivity);
    }

    @Test
    public void backingOutOfTheSplashOpensNoOtherScreen() {
        // After the first launch the splash waits a second, time enough to back out of it.
        phone.launch(null);
        phone.until(() -> phone.top() instanceof LoginActivity);
        phone.top().finish();
        // Finishing the login screen empties the stack, so the next launch starts from nothing on
        // screen.
        phone.until(() -> phone.top() == null);
        Activity splash = phone.launch(null);
        phone.until(splash::hasWindowFocus);
        phone.back();
        // 1500 ms is longer than the splash's one-second wait, so any screen it had scheduled
        // would have opened by now.
        phone.settle(1500);
        assertNull(phone.top());
    }
}
