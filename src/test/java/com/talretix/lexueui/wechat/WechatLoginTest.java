/*
 * Tests WechatLogin.init from a WebViewActivity. With the shared AppTests backend up, init fetches
 * the app id, keeps it in WechatLogin.appId and the public_lexue_pub preferences, and creates the
 * api object. Because the client app is absent under Robolectric, init then shows the
 * not-installed toast. With the backend stopped, init shows the network-error toast. Both tests
 * wait on the latest toast because init completes asynchronously.
 */
package com.talretix.lexueui.wechat;

import static com.talretix.lexueui.UiTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import com.talretix.backend.BackendServer;
import com.talretix.lexue.AppTests;
import com.talretix.lexueui.BaseLoadingActivity;
import com.talretix.lexueui.R;
import com.talretix.lexueui.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final BackendServer server = AppTests.server();
    private BaseLoadingActivity activity;

    @Before
    public void setUp() {
        // The WebViewActivity serves only as a running BaseLoadingActivity to pass to init.
        activity = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)).setup().get();
    }

    @Test
    public void fetchesTheAppIdRegistersAndSaysWechatIsNotInstalled() throws Exception {
        WechatLogin.init(activity);
        // A toast appears on both the success and the failure path, so its arrival is the
        // condition to wait on.
        until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.wxapi_error_not_installed), ShadowToast.getTextOfLatestToast());
        assertEquals("wx5e1ac2d3f4b6c7d8", WechatLogin.appId);
        assertNotNull(WechatLogin.api);
        // The app id is stored under wechatkey as well as in the static field.
        assertEquals("wx5e1ac2d3f4b6c7d8", app.getSharedPreferences("public_lexue_pub", Context.MODE_PRIVATE)
                .getString("wechatkey", ""));
    }

    @Test
    public void anUnreachableBackendShowsTheNetworkError() throws Exception {
        // Stopping the shared server makes the app-id request fail to connect.
        server.stop();
        WechatLogin.init(activity);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }
}
