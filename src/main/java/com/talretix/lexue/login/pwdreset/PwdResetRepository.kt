/*
 * Builds the password-reset request for the account endpoint and returns it as an Observable of
 * the parsed BaseBean, which PwdResetViewModel subscribes to.
 */
package com.talretix.lexue.login.pwdreset

import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result

import io.reactivex.Observable

class PwdResetRepository {

    /**
     * Sends mobile and password as JSON parameters; the answer is not cached.
     */
    fun postPasswordReset(phone: String, password: String): Observable<Result<BaseBean>> {
        val request = RxHttpService.postJson("api/student/account/password")
                .addBodyParam("mobile", phone)
                .addBodyParam("password", password)
        return request.setCacheable(false).asClass(BaseBean::class.java)
    }
}
