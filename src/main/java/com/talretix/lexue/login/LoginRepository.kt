package com.talretix.lexue.login

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexueui.vo.LoginBean

class LoginRepository {
    fun login(userName: String, password: String) =
            RxHttpService.postJson("api/student/account/login")
                    .param("username", userName)
                    .param("password", password)
                    .cacheable(false)
                    .asResult(LoginBean::class.java)
}
