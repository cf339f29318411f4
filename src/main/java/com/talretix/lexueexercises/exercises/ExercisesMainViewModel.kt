/*
 * Drives loading and submitting of an exercise's questions through two LiveData streams, each set
 * to loading on subscribe and then to success or error. loadQuestions stores the fetched questions
 * in the answer store for the examination and course unit before publishing. submitExercise calls
 * prefetchAnswers and then saves progress, and warmUpQuestions fires updateExamination and only
 * logs failures.
 */
package com.talretix.lexueexercises.exercises

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.talretix.lexueexercises.audio.ExerciseKeeper
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexueui.vo.exercise.ExerciseQuestionListBean

/**
 * Each subscribe call here drops its returned Disposable, which is what the CheckResult lint check
 * would flag.
 */
@SuppressLint("CheckResult")
open class ExercisesMainViewModel : ExercisesViewModel() {
    private val questionsLiveDataMutable = MutableLiveData<ResponseResource<ExerciseQuestionListBean>>()
    val questionsLiveData: LiveData<ResponseResource<ExerciseQuestionListBean>>
        get() = questionsLiveDataMutable

    private val submitResultLiveDataMutable = MutableLiveData<ResponseResource<BaseBean>>()
    val submitResultLiveData: LiveData<ResponseResource<BaseBean>>
        get() = submitResultLiveDataMutable

    override fun onCleared() {
        super.onCleared()
        // Uses the inherited examinationId and courseUnitId properties, which none of this class's
        // methods assign.
        ExerciseKeeper.recycle(examinationId, courseUnitId)
    }

    fun submitExercise(examinationId: Long, courseUnitId: Long, elapsedTime: Long) {
        prefetchAnswers(examinationId, courseUnitId)
        // When saveProgress returns null, run is skipped and submitResultLiveData gets no update
        // at all.
        model.saveProgress(examinationId, courseUnitId, elapsedTime)?.run {
            doOnSubscribe { submitResultLiveDataMutable.value = ResponseResource.loading() }
                    ?.subscribe({ submitResultLiveDataMutable.value = ResponseResource.success(it.value) },
                    { submitResultLiveDataMutable.value = ResponseResource.error(it) })
        }
    }

    fun loadQuestions(examinationId: Long, courseUnitId: Long) {
        model.fetchProgressInfo(examinationId, courseUnitId)
                .doOnSubscribe {
                    questionsLiveDataMutable.value = ResponseResource.loading()
                }.subscribe({
                    val bean = it.value!!
                    val questions = bean.data.questions
                    val answerStore = getAnswerStore(examinationId, courseUnitId)
                    // The store is filled before success is posted, so observers reacting to
                    // success can read the questions from it.
                    answerStore.questions = questions
                    questionsLiveDataMutable.value = ResponseResource.success(bean)
                }, {
                    questionsLiveDataMutable.value = ResponseResource.error(it)
                })
    }

    fun warmUpQuestions(examinationId: Long, courseUnitId: Long) {
        model.updateExamination(examinationId, courseUnitId)
                .subscribe({}, {
                    LogUtils.error(it.toString())
                }, {})
    }

}
