/*
 * Loads an examination result and triggers restarts through ExercisesResultRepository, publishing
 * each call's state to its own LiveData: loading, then success or error. The loading state is set
 * when the request is subscribed, before any reply arrives. A fetched result can first be reduced
 * to its wrong questions; it is then stored in result and sent to observers.
 */
package com.talretix.lexueexercises.exercisesresult

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexueui.vo.exercise.ExerciseResultListBean
import com.talretix.lexueui.vo.exercise.QuestionsResultBean

class ExercisesResultViewModel : ViewModel() {

    private val resultLiveData = MutableLiveData<ResponseResource<ExerciseResultListBean>>()

    private val restartLiveData = MutableLiveData<ResponseResource<BaseBean>>()

    /**
     * Read inside the success callback, not when loadResult is called, so its value at reply time
     * decides the filtering.
     */
    var showErrorsOnly: Boolean = false

    private val repository = ExercisesResultRepository()

    var result: ExerciseResultListBean? = null

    fun getResultLiveData(): LiveData<ResponseResource<ExerciseResultListBean>> = resultLiveData

    fun getRestartLiveData(): LiveData<ResponseResource<BaseBean>> = restartLiveData

    fun loadResult(examinationId: Long, courseUnitId: Long) {
        repository
                .fetchResult(examinationId, courseUnitId)
                .doOnSubscribe { resultLiveData.value = ResponseResource.loading() }
                .subscribe(
                        { response ->
                            val responseBody = response.value

                            if (showErrorsOnly) {
                                // 过滤掉正确的，只展示错误问题

                                val errorQuestions = mutableListOf<QuestionsResultBean>()

                                for (questionInfo in responseBody.data.questions) {
                                    if (questionInfo.isError) {
                                        errorQuestions.add(questionInfo)
                                    }
                                }

                                // If no question is wrong, the full list is kept rather than an
                                // empty one; for example, three correct answers and none wrong
                                // leaves all three questions shown.
                                if (errorQuestions.isNotEmpty()) {
                                    responseBody.data.questions = errorQuestions
                                }
                            }

                            // Stored after any filtering, so it holds the same list that observers
                            // received.
                            result = responseBody

                            resultLiveData.value = ResponseResource.success(responseBody)
                        },
                        {
                            resultLiveData.value = ResponseResource.error(it)
                        }
                )
    }

    /**
     * Only publishes the server's reply to restartLiveData; it neither clears result nor calls
     * loadResult.
     */
    fun restartExam(examinationId: Long, courseUnitId: Long) {
        repository.restartExamination(examinationId, courseUnitId)
                .doOnSubscribe { restartLiveData.value = ResponseResource.loading() }
                .subscribe(
                        { response ->
                            val responseBody = response.value

                            restartLiveData.value = ResponseResource.success(responseBody)
                        },
                        {
                            restartLiveData.value = ResponseResource.error(it)
                        }
                )
    }

}
