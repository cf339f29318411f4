/*
 * Abstract base for the views that show one exercise's answer area and turn what is on screen into
 * an ExerciseRecord. Each subclass builds its own UI and implements buildAnswer, and editable
 * views call saveAnswer after every change. saveAnswer reads the exam, course unit and question
 * ids from the shared ExerciseState, asks the subclass for the record and submits it through the
 * view model. AnswerConverter is the StemConverter that all subclasses use to render option and
 * answer text.
 */
package com.talretix.lexueexercises.view.essay

import android.content.Context
import android.widget.LinearLayout
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.exercises.ExercisesViewModel
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexueexercises.item.StemConverter
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexuelibrary.utils.ResourceUtils

abstract class ExerciseAnswerView(context: Context, val converterContext: ExerciseState) : LinearLayout(context) {
    /**
     * Subclasses set this to true when the user edits the answer; SingleSelectView sets it just
     * before calling saveAnswer.
     */
    var answerChanged = false
    val answerConverter = AnswerConverter(context)

    val viewModel: ExercisesViewModel? = converterContext.viewModel
    abstract fun buildAnswer(examinationId: Long, courseUnitId: Long, questionId: Long): ExerciseRecord

    protected open fun saveAnswer() {
        LogUtils.debug("Save answer to server automatically")
        //实时保存
        val model =  if (viewModel==null){
            LogUtils.error("model is null when init")
            ExercisesViewModel()
        }else{
            viewModel
        }
        model.submitAnswer(converterContext.examinationId, converterContext.courseUnitId,buildAnswer(converterContext.examinationId, converterContext.courseUnitId, converterContext.questionId))
    }
    class AnswerConverter(context: Context): StemConverter(){
        init {
            // Passes the pixel sizes of the dp150, dp83 and dp18 dimension resources to
            // setVideoSize, in that order, for content the converter renders.
            setVideoSize(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp150),ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp83),ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp18))
        }
    }
}
