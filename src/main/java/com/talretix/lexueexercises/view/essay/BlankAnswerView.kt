/*
 * Builds an answer record with no content and a false flag, and never saves anything, so this
 * answer view records no input from the user.
 */
package com.talretix.lexueexercises.view.essay

import android.content.Context
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.item.ExerciseState

class BlankAnswerView(context: Context, converterContext: ExerciseState) : ExerciseAnswerView(context, converterContext) {
    override fun buildAnswer(examinationId: Long, courseUnitId: Long, questionId: Long): ExerciseRecord {
        return ExerciseRecord(examinationId, courseUnitId, questionId, null, false)
    }

    override fun saveAnswer() {
        //do nothing
    }
}
