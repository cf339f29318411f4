/*
 * Builds the GET request for the WeChat sign-in parameters on a path relative to the shared HTTP
 * service, and parses the reply as a WxapiParamsBean wrapped in a Result.
 */
package com.talretix.lexueui.wechat;

import com.talretix.lexuelibrary.net.rxhttp.Result;
import com.talretix.lexueui.vo.wxapi.WxapiParamsBean;

import io.reactivex.Observable;

/**
 * 微信登录所需
 */
public class WxapiParamsApi {

    public Observable<Result<WxapiParamsBean>> fetchCodeParams() {
        Observable<Result<WxapiParamsBean>> result = com.talretix.lexuelibrary.net.RxHttpService.get("api/student/account/getCodeParam")
                .asClass(WxapiParamsBean.class);
        return result;
    }
}
