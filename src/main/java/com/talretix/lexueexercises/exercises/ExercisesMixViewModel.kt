package com.talretix.lexueexercises.exercises

import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueui.vo.exercise.ExerciseQuestionBean

/**
 * 混合习题的ViewModel
 */
open class ExercisesMixViewModel : ExercisesViewModel() {

    /**
     * Stays -1 until a non-null question bean is loaded; answers cached before that are passed -1
     * as the mix question id.
     */
    private var currentMixQuestionId: Long = -1

    /**
     * 加载混合习题，并缓存其题目
     */
    fun loadExercise(examinationId: Long, courseUnitId: Long, questionBean: ExerciseQuestionBean?) {
        // A null bean keeps the earlier ids and the earlier exercise current.
        if (questionBean == null) return

        this.examinationId = examinationId
        this.courseUnitId = courseUnitId

        currentMixQuestionId = questionBean.data.id
        getAnswerStore(examinationId, courseUnitId).groupAnalysis[questionBean.data.id] = questionBean.data.questions
    }

    /**
     * 缓存答案
     */
    override fun cacheAnswer(examinationId: Long, courseUnitId: Long, answer: ExerciseRecord) {
        getAnswerStore(examinationId, courseUnitId)
                .setGroupAnswer(currentMixQuestionId, answer.questionId, answer)
    }

}
