/*
 * Serves AppInfoService results to the main screen. loadConfig starts a one-off config fetch whose
 * result goes straight to ConfigResultConsumer, with errors discarded by IgnoreErrorConsumer.
 * checkUpdate publishes progressing, success or failed states on updateResult, which LexueActivity
 * observes.
 */
package com.talretix.lexue.main

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexueui.vo.UpdateInfoBean

class LexueViewModel : ViewModel() {
    private val repository = AppInfoService()
    private val mutableUpdateResult = MutableLiveData<ResponseResource<UpdateInfoBean>>()
    val updateResult: LiveData<ResponseResource<UpdateInfoBean>>
        get() = mutableUpdateResult

    fun loadConfig(context: Context) {
        repository.fetchConfig().subscribe(ConfigResultConsumer(context), IgnoreErrorConsumer)
    }

    fun checkUpdate() {
        repository.fetchUpdateInfo()
                .doOnSubscribe { mutableUpdateResult.value = ResponseResource.progressing() }
                .subscribe({
                    // Posts the UpdateInfoBean unwrapped from Result; LexueActivity acts only on
                    // this SUCCESS state.
                    mutableUpdateResult.value = ResponseResource.success(it.value)
                }, {
                    mutableUpdateResult.value = ResponseResource.failed(it)
                })
    }

}
