/*
 * An answer view with no input: buildAnswer always reports no answer map and false, and saveAnswer
 * is overridden to do nothing.
 */
package com.talretix.lexueexercises.view.essay

import android.content.Context
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.item.ExerciseState

class NoAnswerOptionView(context: Context,
                         converterContext: ExerciseState)
    : ExerciseAnswerView(context, converterContext) {

    override fun buildAnswer(examinationId: Long, courseUnitId: Long, questionId: Long): ExerciseRecord {
        return ExerciseRecord(examinationId, courseUnitId, questionId, null, false)
    }

    override fun saveAnswer() {}
}
