package com.talretix.lexue.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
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
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final AppStart phone = new AppStart();
    private final BackendServer server = AppTests.server();

    @Before
    public void openLogin() {
        phone.launch(null);
        phone.until(() -> phone.top() instanceof LoginActivity && WechatLogin.api != null);
    }

    /** Plays WeChat: the user agreed, and WeChat answers the app's SendAuth.Req with the auth code. */
    private void wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppTests.app().getPackageName();
        args.bundle = bundle;
        Context wechat = new ContextWrapper(AppTests.app()) {
            @Override
            public String getPackageName() {
                return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
            }
        };
        assertTrue(MMessageActV2.send(wechat, args));
    }

    @Test
    public void theWechatButtonAsksTheWechatSdk() {
        phone.tap("iv_wechat");
        phone.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(AppTests.app().getString(R.string.wxapi_error_not_installed), ShadowToast.getTextOfLatestToast());
        assertEquals(Data.str(server.data().obj("wechat"), "appid"), WechatLogin.appId);
    }

    @Test
    public void aBoundWechatAccountLogsIn() {
        wechatAnswers(AccountApi.wechatAuthorize(server, "wx-union-10001"));
        phone.until(() -> phone.top() instanceof LexueActivity);
        assertEquals("张小明", UserDataStore.getUserInfo(AppTests.app()).getName());
    }

    @Test
    public void anUnboundAccountBindsAPhoneWithASmsCodeAndLogsIn() {
        wechatAnswers(AccountApi.wechatAuthorize(server, "wx-union-20002"));
        phone.until(() -> phone.top() instanceof WXLoginPhoneActivity);

        phone.type("et_phone", "13800000002");
        phone.tap("btn_resend");
        phone.until(() -> ((TextView) phone.view("tv_status")).getText().toString().equals("验证码已发送到尾号0002的手机"));
        phone.type("et_verify_code", AccountApi.sentCode(server, "13800000002", "wechat"));
        phone.tap("btn_next");
        phone.until(() -> phone.top() instanceof LexueActivity);

        assertEquals("王小红", UserDataStore.getUserInfo(AppTests.app()).getName());
        assertEquals("wx-union-20002", Data.str(server.data().student("phone", "13800000002"), "unionid"));
    }
}
