/*
 * Puts a resent answer back as pending when its upload fails, so the next prefetchAnswers call
 * retries it.
 */
package com.talretix.lexueexercises.exercises

import com.talretix.lexueexercises.audio.ExerciseKeeper
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexuelibrary.utils.LogUtils
import io.reactivex.functions.Consumer

internal  class PrefetchFailureHandler internal constructor(private val keeper: ExerciseKeeper, private val answer: ExerciseRecord) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        LogUtils.verbose("commit prefetch answer failed")
        // Restores only when no pending answer exists for that question, so a newer answer saved
        // during the request is not overwritten.
        if (keeper.pendingAnswers[answer.questionId] == null) {
            keeper.setPendingAnswer(answer.questionId, answer)
        }
    }
}
