package com.talretix.lexueexercises.item

import com.talretix.lexueexercises.bean.ExercisesType
import com.talretix.lexueexercises.exercises.ExercisesViewModel

/**
 * 一道题目的状态
 */
class ExerciseState constructor(val questionId: Long, val paperId: Long, val groupId: Long) : Cloneable {

    var type = ExercisesType.none //默认的为空的
    var answered: Boolean = false
    var viewModel: ExercisesViewModel? = null
    var index = 0//位置

    var attempts = 1

    /**
     * Keeps only the three ids. Type, answered, viewModel, index and attempts go back to their
     * defaults.
     */
    fun copy(): ExerciseState {
        return ExerciseState(questionId, paperId, groupId)
    }

    /**
     * Delegates to copy, so a clone also loses everything but the ids.
     */
    public override fun clone(): Any {
        return copy()
    }
}
