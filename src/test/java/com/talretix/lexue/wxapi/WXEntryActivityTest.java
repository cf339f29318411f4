/*
 * Drives the WeChat login path from the login screen against the app's backend server. The WeChat
 * button hands a request to WeChat, the test plays WeChat's reply through phone.wechat, and the
 * app either signs in directly or, for an account with no phone yet, detours through phone
 * binding. The @Before step waits until the login screen is on top and WechatLogin.api is set, so
 * no test taps the button before that API object exists. After login, the stored user info shows
 * which student the server matched.
 */
package com.talretix.lexue.wxapi;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.talretix.backend.AccountApi;
import com.talretix.backend.BackendServer;
import com.talretix.backend.Data;
import com.talretix.lexue.AppTests;
import com.talretix.lexue.R;
import com.talretix.lexue.login.LoginActivity;
import com.talretix.lexue.main.LexueActivity;
import com.talretix.lexue.start.AppStart;
import com.talretix.lexueui.ui.UserDataStore;
import com.talretix.lexueui.wechat.WechatLogin;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    @Rule
    public final AppStart phone = new AppStart();
    private final BackendServer server = AppTests.server();

    @Before
    public void openLogin() {
        phone.launch(null);
        phone.until(() -> phone.top() instanceof LoginActivity && WechatLogin.api != null);
    }

    @Test
    public void withoutWechatOnThePhoneNoRequestGoesOut() {
        // With WeChat reported as absent, the tap should end in the not-installed toast; the last
        // assertion shows that a reply sent afterwards finds WeChat not open, so no request
        // reached it.
        phone.wechat(false);
        phone.tap("iv_wechat");
        phone.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(AppTests.app().getString(R.string.wxapi_error_not_installed), ShadowToast.getTextOfLatestToast());
        // The app's WeChat app id must still equal the one configured on the server.
        assertEquals(Data.str(server.data().obj("wechat"), "appid"), WechatLogin.appId);
        assertEquals("  (WeChat is not open)", phone.wechat(AccountApi.wechatAuthorize(server, "wx-union-10001")));
    }

    /** The WeChat button sends the login request to WeChat, which opens on the phone. */
    private void openWechat() {
        phone.tap("iv_wechat");
        phone.until(() -> phone.screen("").contains("[WeChat]"));
    }

    @Test
    public void aBoundWechatAccountLogsIn() {
        openWechat();
        phone.wechat(AccountApi.wechatAuthorize(server, "wx-union-10001"));
        phone.until(() -> phone.top() instanceof LexueActivity);
        assertEquals("张小明", UserDataStore.getUserInfo(AppTests.app()).getName());
    }

    @Test
    public void anUnboundAccountBindsAPhoneWithASmsCodeAndLogsIn() {
        openWechat();
        phone.wechat(AccountApi.wechatAuthorize(server, "wx-union-20002"));
        phone.until(() -> phone.top() instanceof WXLoginPhoneActivity);

        phone.type("et_phone", "13800000002");
        phone.tap("btn_resend");
        // Waiting on the status text confirms the code request went out before the test reads that
        // code back from the server.
        phone.until(() -> ((TextView) phone.view("tv_status")).getText().toString().equals("验证码已发送到尾号0002的手机"));
        phone.type("et_verify_code", AccountApi.sentCode(server, "13800000002", "wechat"));
        phone.tap("btn_next");
        phone.until(() -> phone.top() instanceof LexueActivity);

        assertEquals("王小红", UserDataStore.getUserInfo(AppTests.app()).getName());
        // The server now records the WeChat union id on the student found by the bound phone.
        assertEquals("wx-union-20002", Data.str(server.data().student("phone", "13800000002"), "unionid"));
    }
}
