package com.talretix.lexueui.wechat;

import com.talretix.lexuelibrary.net.rxhttp.Result;
import com.talretix.lexueui.vo.wxapi.WxapiParamsBean;

import io.reactivex.q;

/**
 * 微信登录所需
 */
public class WxapiParamsApi {

    /**
     * The server supplies the appid plus the scope and state used later in the auth request.
     */
    public q<Result<WxapiParamsBean>> fetchCodeParams() {
        q<Result<WxapiParamsBean>> result = com.talretix.lexuelibrary.net.ApiRequest.create("api/student/account/getCodeParam")
                .withFlag(false).asResult(WxapiParamsBean.class);
        return result;
    }
}
