/*
 * Loads exercise questions into observable state and uploads answers, keeping answers not yet sent
 * in a keeper looked up by exam and unit id. initModel must run first, since it sets the ids and
 * the model that every request goes through. Saved answers are marked pending; prefetchAnswers
 * clears each mark and resends the answer, and a failed resend marks it pending again.
 * submitAnswer flushes pending answers before sending the new one, and clearing the view model
 * flushes them again for the ids last set by initModel.
 */
package com.talretix.lexueexercises.exercises

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.talretix.lexueexercises.audio.ExerciseKeeper
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexueui.vo.exercise.ExerciseFetchAnswerBean
import com.talretix.lexueui.vo.exercise.ExerciseQuestionBean
import io.reactivex.Observable
import java.io.Serializable
import java.util.LinkedHashMap

open class ExercisesViewModel : ViewModel() {

    /**
     * Stays -1 until initModel sets it; onCleared and currentAnswerStore use these fields, not the
     * ids passed to each call.
     */
    var examinationId: Long = -1
    var courseUnitId: Long = -1

    private val liveData = MutableLiveData<ResponseResource<ExerciseQuestionBean>>()

    /**
     * Assigned only by initModel; any call reaching it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var model: ExerciseApi

    val questionLiveData: LiveData<ResponseResource<ExerciseQuestionBean>>
        get() = liveData


    val currentAnswerStore: ExerciseKeeper
        get() = getAnswerStore(examinationId, courseUnitId)

    private fun saveAnswerLocally(examinationId: Long, courseUnitId: Long, answer: ExerciseRecord) {
        val store = getAnswerStore(examinationId, courseUnitId)
        // Marking the answer pending under its question id lets the next prefetchAnswers call
        // resend it.
        store.setPendingAnswer(answer.questionId, answer)
    }

    override fun onCleared() {
        super.onCleared()
        prefetchAnswers(examinationId, courseUnitId)
    }

    open fun prefetchAnswers(examinationId: Long, courseUnitId: Long) {
        val store = getAnswerStore(examinationId, courseUnitId)
        // Resubmit every pending answer; a failed one is put back as pending
        for (entry in store.pendingAnswers.entries) {
            val answer = entry.value
            if (answer != null) {
                // Cleared before sending so a later flush does not resend it while this request
                // runs; PrefetchFailureHandler restores it on error.
                store.setPendingAnswer(answer.questionId, null)
                buildAnswerRequest(examinationId, courseUnitId, answer)
                        ?.subscribe(FetchAnswerIgnoreHandler,
                                PrefetchFailureHandler(store, answer), PrefetchCompleteHandler)
            }
        }
    }

    open fun submitAnswer(examinationId: Long, courseUnitId: Long, answer: ExerciseRecord) {
        LogUtils.verbose("upload answer to server!")
        prefetchAnswers(examinationId, courseUnitId)
        // Cached before the request, so the keeper holds it whether or not the upload succeeds.
        cacheAnswer(examinationId, courseUnitId, answer)
        buildAnswerRequest(examinationId, courseUnitId, answer)
                ?.subscribe(FetchSuccessHandler, FetchFailureHandler)
    }

    fun initModel(cls: Serializable?, examinationId: Long, courseUnitId: Long) {
        this.examinationId = examinationId
        this.courseUnitId = courseUnitId
        // A Class must name an ExerciseApi subtype with a no-arg constructor, or this throws.
        // Null or any other value gets the default model.
        if (cls is Class<*>) {
            model = cls.newInstance() as ExerciseApi
        } else {
            this.model = ExerciseApi()
        }
    }

    fun fetchQuestion(examinationId: Long, courseUnitId: Long, questionId: Long) {
        model.fetchQuestion(examinationId, questionId, courseUnitId)
                ?.doOnSubscribe {
                    // Loading is posted when the request is subscribed, before any success or
                    // error value.
                    liveData.setValue(ResponseResource.loading())
                }
                ?.subscribe({ t ->
                    val data = t.value
                    liveData.setValue(ResponseResource.success(data))
                }, { throwable ->
                    liveData.setValue(ResponseResource.error(throwable))
                })
    }


    protected open fun cacheAnswer(examinationId: Long, courseUnitId: Long, answer: ExerciseRecord) {
        val store = getAnswerStore(examinationId, courseUnitId)
        store.setAnswer(answer.questionId, answer)
    }

    protected fun buildAnswerRequest(examinationId: Long, courseUnitId: Long, answer: ExerciseRecord): Observable<Result<ExerciseFetchAnswerBean>>? {
        val questionId = answer.questionId
        // Extras go in first, so the three id entries below overwrite extras keys of the same
        // name; extras questionId 9 with answer.questionId 5 sends 5.
        val params = LinkedHashMap<String, Any>()
        if (answer.extras != null) {
            params.putAll(answer.extras)
        }
        params["examinationId"] = examinationId
        params["courseUnitId"] = courseUnitId
        params["questionId"] = questionId
        return model.fetchAnswers(params)
    }

    fun reportStatus(examinationId: Long, courseUnitId: Long, elapsedTime: Long) {
        model.refreshTime(examinationId, courseUnitId, elapsedTime)
                ?.doOnSubscribe(SubscribeStartHandler)
                ?.subscribe(ReportSuccessHandler, ReportFailureHandler)
    }

    fun getAnswerStore(examinationId: Long, courseUnitId: Long): ExerciseKeeper {
        return ExerciseKeeper.obtain(examinationId, courseUnitId)
    }


    fun saveAnswer(examinationId: Long, courseUnitId: Long, answer: ExerciseRecord) {
        LogUtils.verbose("pre save answer to local!")
        // Records the answer as pending and as cached without sending anything now.
        saveAnswerLocally(examinationId, courseUnitId, answer)
        cacheAnswer(examinationId, courseUnitId, answer)
    }

}
