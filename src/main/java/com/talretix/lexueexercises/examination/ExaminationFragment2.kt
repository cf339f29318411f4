/*
 * Runs the exercise screen as an exam screen. It inherits all behaviour from ExercisesFragment and
 * changes only how each question page is created. newInstance is the way to build it: it stores
 * the examination id, course unit id, question bean and API model class in the arguments Bundle
 * under the INTENT_ keys.
 */
package com.talretix.lexueexercises.examination

import android.os.Bundle
import com.talretix.lexueexercises.exercises.ExerciseApi
import com.talretix.lexueexercises.exercises.ExercisesFragment
import com.talretix.lexueexercises.exercises.ExercisesFragment2
import com.talretix.lexueui.vo.exercise.ExerciseQuestionBean

/**
 * 考试界面
 */
class ExaminationFragment2 : ExercisesFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun <Model : ExerciseApi> newInstance(
                examinationId: Long, courseUnitId: Long,
                questionBean: ExerciseQuestionBean, model: Class<Model>)
                : ExaminationFragment2 {
            val fragment = ExaminationFragment2()
            val bundle = Bundle()
            bundle.putLong("INTENT_EXAMINATIONID", examinationId)
            bundle.putLong("INTENT_COURSEUNITID", courseUnitId)
            bundle.putSerializable("INTENT_QUESTIONBEAN", questionBean)
            // A Class object is Serializable, so the API type can travel in the Bundle; passing
            // ExaminationModel::class.java, for example, names the examination model.
            bundle.putSerializable("INTENT_MODEL_TYPE", model)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Replaces the base factory so every question page comes from
     * ExaminationFragment.newMixInstance, which gets the same six arguments in the same order.
     */
    override fun createQuestionFragment(examinationId: Long, courseUnitId: Long, questionId: Long, index: Int,
                                        questionBean: ExerciseQuestionBean,
                                        modelType: Class<ExerciseApi>)
            : ExercisesFragment2 {
        return ExaminationFragment.newMixInstance(
                examinationId,
                courseUnitId,
                questionId,
                index,
                questionBean,
                modelType)
    }
}
