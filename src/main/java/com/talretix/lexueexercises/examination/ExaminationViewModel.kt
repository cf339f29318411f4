/*
 * Serves non-mix examination pages: submitAnswer only logs and hands each answer to saveAnswer,
 * and prefetchAnswers does nothing, so no answers are loaded in advance.
 */
package com.talretix.lexueexercises.examination

import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.exercises.ExercisesViewModel
import com.talretix.lexuelibrary.utils.LogUtils

class ExaminationViewModel : ExercisesViewModel() {
    override fun submitAnswer(examinationId: Long, courseUnitId: Long, answer: ExerciseRecord) {
        LogUtils.verbose("upload answer to server!")
        saveAnswer(examinationId, courseUnitId, answer)
    }

    override fun prefetchAnswers(examinationId: Long, courseUnitId: Long) {
        // Do Nothing
    }
}
