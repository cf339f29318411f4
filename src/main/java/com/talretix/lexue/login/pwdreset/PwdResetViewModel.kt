/*
 * Runs the reset request and turns its progress into ResponseResource values on a LiveData that
 * PwdResetActivity observes. The value is progressing when the subscription starts, then success
 * with the parsed bean or failed with the thrown error.
 */
package com.talretix.lexue.login.pwdreset

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.base.ResponseResource

class PwdResetViewModel: ViewModel() {
    private val repository = PwdResetRepository()

    /**
     * Only this class writes values; the activity sees the read-only result view.
     */
    private val mutableResult = MutableLiveData<ResponseResource<BaseBean>>()
    val result: LiveData<ResponseResource<BaseBean>>
        get() = mutableResult

    fun resetPassword(phone: String, password: String) {
        repository.postPasswordReset(phone, password)
                .doOnSubscribe { mutableResult.value = ResponseResource.progressing() }
                .subscribe({
                    // it.value is the bean unwrapped from Result, and it is posted as success
                    // without any null check.
                    mutableResult.value = ResponseResource.success(it.value)
                }, {
                    mutableResult.value = ResponseResource.failed(it)
                })
    }

}
