package com.talretix.lexue.login.pwdreset

import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result

import io.reactivex.Observable

class PwdResetRepository {

    /**
     * Sends mobile and password as JSON parameters. withToken(false) sends the request without the
     * token.
     */
    fun postPasswordReset(phone: String, password: String): Observable<Result<BaseBean>> {
        val request = RxHttpService.postJson("api/student/account/password")
                .addParam("mobile", phone)
                .addParam("password", password)
        return request.withToken(false).json(BaseBean::class.java)
    }
}
