/*
 * Shows the answer for one question and remembers it. showAnswer serves cachedData when present;
 * otherwise findAndFetchAnswer looks up the question's ExerciseRecord in the keeper from
 * getAnswerStore and fetches the answer through buildAnswerRequest. Loading, success and error
 * states flow through resultLiveData. A pending record is removed from the keeper before the fetch
 * and put back by RestoreAnswerTask if the fetch fails.
 */
package com.talretix.lexueexercises.wrongtopicexercise

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.talretix.lexueexercises.audio.ExerciseKeeper
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.exercises.ExercisesViewModel
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexueui.vo.exercise.ExerciseFetchAnswerBean

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

class WrongTopicExerciseViewModel : ExercisesViewModel() {

    /**
     * This is set only in the fetch success callback; once it is non-null, showAnswer never issues
     * another request.
     */
    private var cachedData: ExerciseFetchAnswerBean.DataBean? = null
    private var fetched = false
    private var answered = false

    private val result = MutableLiveData<ResponseResource<ExerciseFetchAnswerBean.DataBean>>()

    val resultLiveData: LiveData<ResponseResource<ExerciseFetchAnswerBean.DataBean>>
        get() = result

    val isFetched: Boolean
        get() = fetched

    val isAnswered: Boolean
        get() = answered

    /**
     * Hands the record to saveAnswer, then marks the question answered; nothing here clears that
     * flag.
     */
    override fun submitAnswer(examinationId: Long, courseUnitId: Long, answer: ExerciseRecord) {
        LogUtils.verbose("upload answer to server!")
        saveAnswer(examinationId, courseUnitId, answer)
        answered = true
    }

    /**
     * The fragment's revealAnswer reports a first reveal based on this flag, so resetting it makes
     * the next reveal count as first again.
     */
    fun setFetched(fetched: Boolean) {
        this.fetched = fetched
    }

    fun showAnswer(examinationId: Long,
                   courseUnitId: Long,
                   questionId: Long): Boolean {
        // On a cache hit, success is published at once and the method returns without touching the
        // keeper.
        if (cachedData != null) {
            fetched = true
            result.setValue(ResponseResource.success(cachedData))
            return true
        }
        return findAndFetchAnswer(examinationId, courseUnitId, questionId)
    }

    fun findAndFetchAnswer(examinationId: Long,
                           courseUnitId: Long,
                           questionId: Long): Boolean {
        val keeper = getAnswerStore(examinationId, courseUnitId)
        var record: ExerciseRecord? = null
        var task: Runnable? = null
        // Pending answers are searched before finished ones. A record matches when its questionId
        // equals questionId.
        for ((_, value) in keeper.pendingAnswers) {
            // find record that match this question id
            if (value != null && questionId == value.questionId) {
                record = value
                // remove first then add back if the fetch fails
                keeper.setPendingAnswer(value.questionId, null)
                task = RestoreAnswerTask(keeper, value)
                break
            }
        }
        // Finished answers are checked only when no pending answer matched. They are not removed,
        // so task stays null for them.
        if (record == null) {
            for (finishedRecord in keeper.answers.values) {
                if (finishedRecord != null && questionId == finishedRecord.questionId) {
                    record = finishedRecord
                    break
                }
            }
        }
        // Returning false means there is no record to build a request from; the fragment reacts
        // with a toast.
        if (record == null) {
            return false
        }
        val request = buildAnswerRequest(examinationId, courseUnitId, record)
        // When buildAnswerRequest returns null, no state is published, yet the method still
        // returns true.
        if (request != null) {
            request.doOnSubscribe(Consumer { result.setValue(ResponseResource.loading()) })
                    .subscribe(
                            Consumer { r ->
                                cachedData = r.body().data
                                // The cache is filled before fetched is set, so a later showAnswer
                                // serves this data without a request.
                                result.setValue(ResponseResource.success(cachedData))
                                fetched = true
                                LogUtils.verbose("fetch answer successfully")
                            },
                            Consumer { e ->
                                result.setValue(ResponseResource.error(e))
                                // This undoes the removal from pending answers only; task is null
                                // when the record came from finished answers.
                                task?.run()
                                LogUtils.verbose("fetch answer failed")
                            },
                            EmptyAction())
        }
        return true
    }

    /**
     * Puts the record back into pending answers only while its slot is empty, so a pending answer
     * stored for that question in the meantime is kept.
     */
    private class RestoreAnswerTask(
            private val keeper: ExerciseKeeper,
            private val record: ExerciseRecord
    ) : Runnable {
        override fun run() {
            if (keeper.pendingAnswers.get(record.questionId) == null) {
                keeper.setPendingAnswer(record.questionId, record)
            }
        }
    }

    /**
     * This is a no-op completion callback passed to subscribe.
     */
    private class EmptyAction : Action {
        override fun run() {
        }
    }
}
