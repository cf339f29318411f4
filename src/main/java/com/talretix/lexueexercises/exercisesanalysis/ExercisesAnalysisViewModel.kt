package com.talretix.lexueexercises.exercisesanalysis

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.l
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexueui.vo.exercise.ExerciseAnalysisBean

class ExercisesAnalysisViewModel : ViewModel() {

    /**
     * loadAnalysis and postAnalysisData both write into this one holder, which getResult exposes
     * only as LiveData.
     */
    private val resultLiveData = l<ResponseResource<ExerciseAnalysisBean>>()
    /**
     * A var, so another instance, such as a subclass of the open repository, can be assigned.
     */
    var repository = ExerciseAnalysisRepository()

    fun loadAnalysis(resultId: Long, questionId: Long) {
        repository.fetchAnalysis(resultId, questionId)
                .a { disposable -> resultLiveData.b(ResponseResource.loading()) }
                .a(
                        { result ->
                            val bean = result.data
                            // result.data may be null. It is still reported as success, and
                            // bindAnalysis ignores a null bean.
                            resultLiveData.b(ResponseResource.success(bean))
                        },
                        { e ->
                            resultLiveData.b(ResponseResource.error(e))
                        })
    }

    fun postAnalysisData(data: ExerciseAnalysisBean.DataBean) {
        // Wraps a bare DataBean so it takes the same success shape as a fetched result.
        val bean = ExerciseAnalysisBean()
        bean.data = data
        resultLiveData.b(ResponseResource.success(bean))
    }

    fun getResult(): LiveData<ResponseResource<ExerciseAnalysisBean>> {
        return resultLiveData
    }
}
