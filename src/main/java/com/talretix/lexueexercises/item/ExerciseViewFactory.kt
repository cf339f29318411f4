/*
 * Picks the answer-analysis view for one question. The bean's questionType is mapped through
 * ExercisesTypeMapper and written into the ExerciseState passed in. Changing that type is a side
 * effect that stays on the state after the call. Single-select, multiple-select and judge
 * questions share ChoiceAnalysisView, which gets the options, the user's option labels and the
 * reference answer. Essay and fill-in questions get their own views built from the user's answer.
 * A mix question gets NoAnswerOptionView, and none gets BlankAnswerView.
 */
package com.talretix.lexueexercises.item

import android.content.Context
import android.view.LayoutInflater
import com.talretix.lexueexercises.bean.ExercisesType
import com.talretix.lexueexercises.view.essay.analysis.ChoiceAnalysisView
import com.talretix.lexueexercises.view.essay.analysis.EssayAnalysisView
import com.talretix.lexueexercises.view.essay.analysis.FillInAnalysisView
import com.talretix.lexueexercises.view.essay.BlankAnswerView
import com.talretix.lexueexercises.view.essay.ExerciseAnswerView
import com.talretix.lexueexercises.view.essay.NoAnswerOptionView
import com.talretix.lexueui.vo.exercise.ExerciseAnalysisBean

/**
 * 根据题型创建答案解析视图
 */
class ExerciseViewFactory {
    fun createView(context: Context, converterContext: ExerciseState,
                   bean: ExerciseAnalysisBean.DataBean): ExerciseAnswerView {
        converterContext.type = ExercisesTypeMapper().toExercisesType(bean.questionType)
        // When the mapped type is none, a BlankAnswerView is returned before any inflater is made.
        // The none branch below keeps the when exhaustive.
        if (converterContext.type == ExercisesType.none)
            return BlankAnswerView(context, converterContext)

        val inflater = LayoutInflater.from(context)
        return when (converterContext.type) {
            ExercisesType.mutiple_select ->
                ChoiceAnalysisView(context, converterContext,
                        inflater, bean.options,
                        bean.answer?.optionAnswerLabel,
                        bean.referenceAnswer)

            ExercisesType.single_select ->
                ChoiceAnalysisView(context, converterContext,
                        inflater, bean.options,
                        bean.answer?.optionAnswerLabel,
                        bean.referenceAnswer)

            ExercisesType.judge ->
                ChoiceAnalysisView(context, converterContext,
                        inflater, bean.options,
                        bean.answer?.optionAnswerLabel,
                        bean.referenceAnswer)

            // 多内容题型
            ExercisesType.mix -> NoAnswerOptionView(context, converterContext)

            ExercisesType.essay ->
                EssayAnalysisView(context, converterContext,
                        inflater,bean.answer?.attachments,bean.answer?.essayAnswer)

            // Fill-in passes the user's fillAnswer together with fillAnswerIsRightList and the
            // reference answer.
            ExercisesType.fill_in ->
                FillInAnalysisView(context, converterContext,
                        inflater,bean.answer?.fillAnswer, bean.fillAnswerIsRightList,bean.referenceAnswer)

            ExercisesType.none -> BlankAnswerView(context, converterContext)
        }

    }
}
