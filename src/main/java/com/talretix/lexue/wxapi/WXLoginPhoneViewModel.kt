/*
 * Runs the phone step of WeChat login: send an SMS code, check it, then bind the phone and log in.
 * Each request posts loading, then success or error, into its own LiveData, and the screen
 * observes these through the get...Data methods. lastPhone links the steps. sendVerifyCode stores
 * the phone only after a send succeeds, and verifyPhoneCode calls the server only when a code went
 * to that same number. The login subscription is added to disposables, which onCleared clears.
 */
package com.talretix.lexue.wxapi

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.text.TextUtils
import com.talretix.lexuelibrary.base.BaseErrorHandler
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.VerifyCodeBean
import com.talretix.lexueui.vo.wxapi.WxapiLoginBean
import io.reactivex.disposables.CompositeDisposable

class WXLoginPhoneViewModel : ViewModel() {

    private val sendCodeData: MutableLiveData<ResponseResource<VerifyCodeBean>> = MutableLiveData()
    private val verifyCodeData: MutableLiveData<ResponseResource<VerifyCodeBean>> = MutableLiveData()
    private val loginData: MutableLiveData<ResponseResource<WxapiLoginBean>> = MutableLiveData()
    /**
     * Phone number that the last successful SMS send went to. It stays empty until a send
     * succeeds, and verifyPhoneCode treats empty as an error.
     */
    private var lastPhone: String = ""
    private val api = WXLoginApi()
    private val disposables = CompositeDisposable()

    fun setLastPhone(phone: String) {
        lastPhone = phone
    }

    fun getSendCodeData(): LiveData<ResponseResource<VerifyCodeBean>> = sendCodeData

    fun verifyPhoneCode(phone: String, verifyCode: String) {

        //先发送手机验证码
        if (TextUtils.isEmpty(lastPhone)) {
            // This error is posted without any network call. The message string goes through
            // BaseErrorHandler.handleThrowable to become the error.
            verifyCodeData.value = ResponseResource.error(BaseErrorHandler.handleThrowable("no verify"))
            return
        }

        //如果请求手机号与之前的发送了验证码的手机号不一致，提示客户
        if (!TextUtils.equals(phone, lastPhone)) {
            // Example: a code is sent to number A and the user then checks with number B. The call
            // ends here with an error and no request.
            verifyCodeData.value = ResponseResource.error(BaseErrorHandler.handleThrowable("phone number"))
            return
        }

        // After both checks, lastPhone equals phone, so the same number is sent to the server.
        api.verifyMobileCode(lastPhone, verifyCode)
                .doOnSubscribe {
                    verifyCodeData.value = ResponseResource.loading()
                }
                .subscribe({ t: Result<VerifyCodeBean> ->
                    val value = t.value
                    // The typed phone is written into the returned bean so that observers know
                    // which number was checked.
                    value.phone = phone
                    verifyCodeData.value = ResponseResource.success(value)
                }, { error ->
                    verifyCodeData.value = ResponseResource.error(error)
                })
    }

    fun loginWithBindMobile(unionId: String?, nickname: String?, sex: Int, headImgUrl: String?, province: String?, country: String?, mobile: String?) {
        disposables.add(api.bindMobileLogin(unionId, nickname, sex, headImgUrl, province, country, mobile)
                .doOnSubscribe {
                    loginData.value = ResponseResource.loading()
                }.subscribe({ t: Result<WxapiLoginBean> ->
                    val value = t.value
                    loginData.value = ResponseResource.success(value)
                }, {
                    loginData.value = ResponseResource.error(it)
                }))
    }

    fun getVerifyCodeData(): LiveData<ResponseResource<VerifyCodeBean>> = verifyCodeData

    fun getLoginData(): LiveData<ResponseResource<WxapiLoginBean>> = loginData

    /**
     * 发送验证码
     */
    fun sendVerifyCode(phone: String) {
        // lastPhone changes only in the success branch. After a failed send, verifyPhoneCode still
        // checks against the earlier number, or refuses if no send has succeeded.
        api.sendSmsCode(phone)
                .doOnSubscribe {
                    sendCodeData.value = ResponseResource.loading()
                }
                .subscribe({ t: Result<VerifyCodeBean> ->
                    setLastPhone(phone)
                    val value = t.value
                    value.phone = phone
                    sendCodeData.value = ResponseResource.success(value)
                }, {
                    sendCodeData.value = ResponseResource.error(it)
                })
    }

    override fun onCleared() {
        // Disposes the tracked subscriptions before the ViewModel is dropped.
        disposables.clear()
        super.onCleared()
    }
}
