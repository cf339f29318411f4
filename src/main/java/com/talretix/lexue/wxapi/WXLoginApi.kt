package com.talretix.lexue.wxapi

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.VerifyCodeBean
import com.talretix.lexueui.vo.wxapi.WxapiLoginBean
import io.reactivex.q

/**
 * wx登录Api
 */
class WXLoginApi {

    /**
     * 微信登录
     */
    fun weChatLogin(code: String): q<Result<WxapiLoginBean>> {
        return RxHttpService.postJson("api/student/account/weChatLogin")
                .addParam("code", code)
                .setFlag(false)
                .execute(WxapiLoginBean::class.java)
    }

    /**
     * 手机验证
     */
    fun verifyMobileCode(phone: String, code: String): q<Result<VerifyCodeBean>> {
        // Mobile and code go in one request. The view model passes the number that last received
        // an SMS.
        return RxHttpService.postJson("api/student/wechat/verify/vcode")
                .addParam("mobile", phone)
                .addParam("code", code)
                .setFlag(false)
                .execute(VerifyCodeBean::class.java)
    }

    /**
     * 绑定微信号并且登陆
     */
    fun bindMobileLogin(unionId: String?, nickname: String?, sex: Int, headImgUrl: String?, province: String?, country: String?, mobile: String?): q<Result<WxapiLoginBean>> {
        // Each null text field is sent as an empty string, so every key is always present. sex is
        // sent as the raw Int.
        return RxHttpService.postJson("api/student/account/bindMobileLogin")
                .addParam("uninonid", unionId ?: "")
                .addParam("nickname", nickname ?: "")
                .addParam("sex", sex)
                .addParam("headimgurl", headImgUrl ?: "")
                .addParam("province", province ?: "")
                .addParam("country", country ?: "")
                .addParam("mobile", mobile ?: "")
                .setFlag(false)
                .execute(WxapiLoginBean::class.java)
    }

    /**
     * 发送短信验证码
     */
    fun sendSmsCode(phone: String): q<Result<VerifyCodeBean>> {
        // Only the mobile is posted. The view model stamps the returned bean with that same phone.
        return RxHttpService.postJson("api/student/wechat/verify/sendSms")
                .addParam("mobile", phone)
                .setFlag(false)
                .execute(VerifyCodeBean::class.java)
    }
}
