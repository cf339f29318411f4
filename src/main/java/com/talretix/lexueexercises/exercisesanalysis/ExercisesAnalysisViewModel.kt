/*
 * Holds the answer analysis as a LiveData of ResponseResource states that
 * ExerciseAnalysisMixFragment observes. loadAnalysis fills it from the repository, first with
 * loading and then with success or error. postAnalysisData publishes data already in hand as a
 * success without making a request.
 */
package com.talretix.lexueexercises.exercisesanalysis

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.MutableLiveData
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexueui.vo.exercise.ExerciseAnalysisBean

class ExercisesAnalysisViewModel : ViewModel() {

    private val resultLiveData = MutableLiveData<ResponseResource<ExerciseAnalysisBean>>()
    /**
     * A var, so another ExerciseAnalysisRepository, such as a subclass of the open class, can be
     * set before loading.
     */
    var repository = ExerciseAnalysisRepository()

    /**
     * doOnSubscribe publishes loading before the request starts; result.value becomes the success
     * payload, and any error becomes an error resource.
     */
    fun loadAnalysis(resultId: Long, questionId: Long) {
        repository.fetchAnalysis(resultId, questionId)
                .doOnSubscribe { disposable -> resultLiveData.setValue(ResponseResource.loading()) }
                .subscribe(
                        { result ->
                            val bean = result.value
                            resultLiveData.setValue(ResponseResource.success(bean))
                        },
                        { e ->
                            resultLiveData.setValue(ResponseResource.error(e))
                        })
    }

    /**
     * Wraps the data in a new bean, so observers receive the same shape as a network success.
     */
    fun postAnalysisData(data: ExerciseAnalysisBean.DataBean) {
        val bean = ExerciseAnalysisBean()
        bean.data = data
        resultLiveData.setValue(ResponseResource.success(bean))
    }

    fun getResult(): LiveData<ResponseResource<ExerciseAnalysisBean>> {
        return resultLiveData
    }
}
