/*
 * Builds the server requests for WeChat login: trading a login code for a login result, sending an
 * SMS code to a phone, checking that code, and binding a phone to the WeChat profile to log in.
 * Each method posts a JSON body to one fixed relative path through RxHttpService, sets
 * setCacheable(false) and maps the reply to a bean wrapped in Result. It returns an Observable
 * that the caller subscribes to. The class holds no state, so the calls carry no order of their
 * own; WXLoginPhoneViewModel puts them in order.
 */
package com.talretix.lexue.wxapi

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.VerifyCodeBean
import com.talretix.lexueui.vo.wxapi.WxapiLoginBean
import io.reactivex.Observable

/**
 * wx登录Api
 */
class WXLoginApi {

    /**
     * 微信登录
     */
    fun weChatLogin(code: String): Observable<Result<WxapiLoginBean>> {
        return RxHttpService.postJson("api/student/account/weChatLogin")
                .addBodyParam("code", code)
                .setCacheable(false)
                .asClass(WxapiLoginBean::class.java)
    }

    /**
     * 手机验证
     */
    fun verifyMobileCode(phone: String, code: String): Observable<Result<VerifyCodeBean>> {
        // The phone number goes under the key mobile, next to the code the user typed.
        return RxHttpService.postJson("api/student/wechat/verify/vcode")
                .addBodyParam("mobile", phone)
                .addBodyParam("code", code)
                .setCacheable(false)
                .asClass(VerifyCodeBean::class.java)
    }

    /**
     * 绑定微信号并且登陆
     */
    fun bindMobileLogin(unionId: String?, nickname: String?, sex: Int, headImgUrl: String?, province: String?, country: String?, mobile: String?): Observable<Result<WxapiLoginBean>> {
        // A null profile field is sent as an empty string, so every key is always in the body. sex
        // is sent as the Int it was given.
        return RxHttpService.postJson("api/student/account/bindMobileLogin")
                .addBodyParam("uninonid", unionId ?: "")
                .addBodyParam("nickname", nickname ?: "")
                .addBodyParam("sex", sex)
                .addBodyParam("headimgurl", headImgUrl ?: "")
                .addBodyParam("province", province ?: "")
                .addBodyParam("country", country ?: "")
                .addBodyParam("mobile", mobile ?: "")
                .setCacheable(false)
                .asClass(WxapiLoginBean::class.java)
    }

    /**
     * 发送短信验证码
     */
    fun sendSmsCode(phone: String): Observable<Result<VerifyCodeBean>> {
        return RxHttpService.postJson("api/student/wechat/verify/sendSms")
                .addBodyParam("mobile", phone)
                .setCacheable(false)
                .asClass(VerifyCodeBean::class.java)
    }
}
