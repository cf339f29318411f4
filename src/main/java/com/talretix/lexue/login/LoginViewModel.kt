/*
 * Runs the login request from LoginRepository and publishes its progress, result or error as
 * ResponseResource values on loginLiveData, which LoginActivity observes. Each subscription is
 * kept in a CompositeDisposable so that onCleared can dispose it once the ViewModel is discarded.
 */
package com.talretix.lexue.login

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexueui.vo.LoginBean
import io.reactivex.disposables.CompositeDisposable

class LoginViewModel : ViewModel() {
    private val repository = LoginRepository()
    private val loginResult = MutableLiveData<ResponseResource<LoginBean>>()
    val loginLiveData: LiveData<ResponseResource<LoginBean>>
        get() = loginResult
    private val disposables = CompositeDisposable()

    @SuppressLint("CheckResult")
    fun login(phone: String, password: String) {
        // Loading is published on subscribe, before the request runs. On success the typed phone
        // and password are written into the response data so the observer can save them with the
        // session.
        disposables.add(repository.login(phone, password)
                .doOnSubscribe { loginResult.value = ResponseResource.loading() }
                .subscribe({
                    val loginBean = it.value
                    loginBean.data.phone = phone
                    loginBean.data.password = password
                    loginResult.value = ResponseResource.success(loginBean)
                }, {
                    loginResult.value = ResponseResource.failure(it)
                }))
    }

    override fun onCleared() {
        // Clearing stops a pending request from setting loginResult after the ViewModel is gone.
        disposables.clear()
        super.onCleared()
    }
}
