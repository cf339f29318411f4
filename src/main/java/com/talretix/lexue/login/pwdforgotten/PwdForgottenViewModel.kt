/*
 * Holds the send and verify state for the forgotten-password screen as two LiveData streams of
 * ResponseResource: progressing when the request is subscribed, then success or error. A
 * successful send records the phone in lastPhone. Verification is only sent for that recorded
 * phone and otherwise fails locally with the "no verify" or "phone number" message the activity
 * maps to hints.
 */
package com.talretix.lexue.login.pwdforgotten

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.talretix.lexuelibrary.base.BaseErrorHandler
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexueui.vo.VerifyCodeBean

class PwdForgottenViewModel: ViewModel() {

    private val repository = VerifyCodeRepository()

    /* send sms */
    private val sendResult: MutableLiveData<ResponseResource<VerifyCodeBean>> = MutableLiveData()
    fun getSendResult(): LiveData<ResponseResource<VerifyCodeBean>> {
        return sendResult
    }

    fun sendSmsCode(phone: String) {
        repository.sendSms(phone)
                .doOnSubscribe { sendResult.value = ResponseResource.progressing() }
                .subscribe({
                    setLastPhone(phone)
                    // The phone is written onto the returned bean so the observer can show its
                    // last four digits.
                    sendResult.value = ResponseResource.success(it.value.apply {
                        this.phone = phone
                    })
                }, {
                    sendResult.value = ResponseResource.error(it)
                })
    }


    /* verify code */
    private val verifyResult: MutableLiveData<ResponseResource<VerifyCodeBean>> = MutableLiveData()
    fun getVerifyResult(): LiveData<ResponseResource<VerifyCodeBean>> {
        return verifyResult
    }

    fun submitVerifyCode(phone: String, verifyCode: String) {
        // Verification is refused until a send has succeeded in this view model, and also when the
        // field no longer holds the number the code was sent to.
        if (lastPhone.isEmpty()) {
            verifyResult.value = ResponseResource.error(BaseErrorHandler.createError("no verify"))
            return
        }
        if (lastPhone != phone) {
            verifyResult.value = ResponseResource.error(BaseErrorHandler.createError("phone number"))
            return
        }

        repository.checkVerifyCode(lastPhone, verifyCode)
                .doOnSubscribe { verifyResult.value = ResponseResource.progressing() }
                .subscribe({
                    verifyResult.value = ResponseResource.success(it.value.apply {
                        this.phone = phone
                    })
                }, {
                    verifyResult.value = ResponseResource.error(it)
                })
    }

    /**
     * Empty means no code has been sent yet; it is set only on send success and never cleared.
     */
    private var lastPhone = ""
    fun setLastPhone(phone: String) {
        this.lastPhone = phone
    }
}
