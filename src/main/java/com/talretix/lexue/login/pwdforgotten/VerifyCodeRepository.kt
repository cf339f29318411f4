/*
 * Builds the two JSON POST requests of the verification flow with caching turned off: one sends
 * the phone as "mobile" to request an SMS code, the other sends "mobile" and "code" to check it.
 * Each returns an Observable of Result typed to VerifyCodeBean.
 */
package com.talretix.lexue.login.pwdforgotten

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.VerifyCodeBean

import io.reactivex.Observable

class VerifyCodeRepository {

    fun sendSms(phone: String): Observable<Result<VerifyCodeBean>> {
        return RxHttpService.postJson("api/student/verify/sendSms")
                .addBodyParam("mobile", phone)
                .setCacheable(false)
                .asClass(VerifyCodeBean::class.java)
    }

    fun checkVerifyCode(phone: String, code: String): Observable<Result<VerifyCodeBean>> {
        return RxHttpService.postJson("api/student/verify/vcode")
                .addBodyParam("mobile", phone)
                .addBodyParam("code", code)
                .setCacheable(false)
                .asClass(VerifyCodeBean::class.java)
    }

}
