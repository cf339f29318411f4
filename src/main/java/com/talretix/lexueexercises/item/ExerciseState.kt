package com.talretix.lexueexercises.item

import com.talretix.lexueexercises.bean.ExercisesType
import com.talretix.lexueexercises.exercises.ExercisesViewModel

/**
 * 一道题目的状态
 */
class ExerciseState constructor(val examinationId: Long, val courseUnitId: Long, val questionId: Long) : Cloneable {

    var type = ExercisesType.none //默认的为空的
    var isMixSubQuestion: Boolean = false
    var viewModel: ExercisesViewModel? = null
    var blankCount = 0

    var indexInMix = 1

    /**
     * Keeps only the three ids. Type, isMixSubQuestion, viewModel, blankCount and indexInMix go back to their
     * defaults.
     */
    fun copy(): ExerciseState {
        return ExerciseState(examinationId, courseUnitId, questionId)
    }

    /**
     * Delegates to copy, so a clone also loses everything but the ids.
     */
    public override fun clone(): Any {
        return copy()
    }
}
