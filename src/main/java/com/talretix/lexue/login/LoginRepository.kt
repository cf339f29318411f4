/*
 * Builds the login call as a non-cached JSON POST of username and password to the student account
 * login endpoint, parsed into LoginBean.
 */
package com.talretix.lexue.login

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexueui.vo.LoginBean

class LoginRepository {
    fun login(userName: String, password: String) =
            RxHttpService.postJson("api/student/account/login")
                    .addBodyParam("username", userName)
                    .addBodyParam("password", password)
                    .setCacheable(false)
                    .asClass(LoginBean::class.java)
}
