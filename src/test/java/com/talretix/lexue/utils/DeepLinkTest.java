/*
 * Checks that a live-class link given at launch survives the login step: the app first shows the
 * login screen, and only after phone and password are typed and submitted does it reach the live
 * chat screen for that link.
 */
package com.talretix.lexue.utils;

import android.net.Uri;

import com.talretix.lexue.login.LoginActivity;
import com.talretix.lexue.start.AppStart;
import com.talretix.livechatting.LiveChattingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Rule
    public final AppStart phone = new AppStart();

    @Test
    public void aLiveLinkOpenedOnTheLauncherEntersThatLiveClassAfterLogin() {
        phone.launch(Uri.parse("pokexuetang://livechatting?id=1"));
        phone.until(() -> phone.top() instanceof LoginActivity);
        phone.type("et_phone", "13800000001");
        phone.type("et_password", "123456");
        phone.tap("btn_login");
        phone.until(() -> phone.top() instanceof LiveChattingActivity);
    }
}
