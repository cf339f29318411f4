/*
 * Keeps the lesson screen's two results, the course detail and a single video resource, as
 * LiveData wrapping ResponseResource. Each load subscribes to LessenDetailApi, posts loading when
 * the subscription starts, and then posts either success with the unwrapped value or the error.
 * setDetail skips the network and posts success for data the caller already has. The activity
 * observes both streams.
 */
package com.talretix.lexue.lessen.detail

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexueui.vo.LessenDetailBean
import com.talretix.lexueui.vo.LessenVideoBean

class LessenDetailViewModel : ViewModel() {

    private val mRepository = LessenDetailApi()
    private val mDetailResultLive = MutableLiveData<ResponseResource<LessenDetailBean>>()
    private val mVideoResultLive = MutableLiveData<ResponseResource<LessenVideoBean>>()

    fun getDetailResult(): LiveData<ResponseResource<LessenDetailBean>> = mDetailResultLive
    fun getVideoResult(): LiveData<ResponseResource<LessenVideoBean>> = mVideoResultLive

    /**
     * The value setter of MutableLiveData must run on the main thread, so these callbacks depend
     * on the stream delivering there.
     */
    fun loadDetail(id: Long) {
        mRepository.getCourseDetail(id)
                .doOnSubscribe {
                    mDetailResultLive.value = ResponseResource.loading()
                }
                .subscribe({
                    mDetailResultLive.value = ResponseResource.success(it.value)
                }, {
                    mDetailResultLive.value = ResponseResource.error(it)
                })
    }

    fun setDetail(data: LessenDetailBean) {
        mDetailResultLive.value = ResponseResource.success(data)
    }

    /**
     * Each call overwrites the previous video result, so when calls overlap, the one that finishes
     * last is what observers see.
     */
    fun loadVideo(id: Long) {
        mRepository.getVideoResource(id)
                .doOnSubscribe {
                    mVideoResultLive.value = ResponseResource.loading()
                }
                .subscribe({
                    mVideoResultLive.value = ResponseResource.success(it.value)
                }, {
                    mVideoResultLive.value = ResponseResource.error(it)
                })
    }
}
