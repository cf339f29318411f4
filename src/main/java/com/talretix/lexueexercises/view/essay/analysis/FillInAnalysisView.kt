/*
 * Shows a fill-in question after it is answered, read-only, with one numbered row per blank. The
 * number of rows comes from the reference answer's fillAnswer list, and the user's text for each
 * blank comes from beanList at the same index. rightWrongs marks each blank: a 1 shows the correct
 * icon, and anything else, or no list, shows red styling and the error icon. buildAnswer and
 * saveAnswer do nothing.
 */
package com.talretix.lexueexercises.view.essay.analysis

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexueexercises.view.essay.ExerciseAnswerView
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexueui.vo.exercise.ReferenceAnswerBean

//解析view类(分析)
class FillInAnalysisView(context: Context, converterContext: ExerciseState, inflater: LayoutInflater, beanList: List<String>?, rightWrongs: List<Int>?, bean: ReferenceAnswerBean?) : ExerciseAnswerView(context, converterContext) {

    val images = ArrayList<ImageView>()

    init {
        orientation = LinearLayout.VERTICAL
        // With no reference answer or no fillAnswer list, no rows are shown, even if the user
        // filled in text.
        if (bean != null && bean.fillAnswer != null) {
            var size = bean.fillAnswer.size
            for (i in 0..size - 1) {
                var text: String? = null
                // When beanList is shorter than the blank count or null, the text stays null and
                // shows the empty placeholder below.
                if (beanList != null && beanList.size > i) {
                    text = beanList.get(i)
                }
                var option = inflater!!.inflate(R.layout.lexueexercise_layout_option_analyse_fill_in, null)
                // Blanks are numbered from 1, so index 0 shows "1".
                option.findViewById<TextView>(R.id.text).setText((i + 1).toString())
                if (TextUtils.isEmpty(text)) {
                    text = context.getString(R.string.lexueexercises_analysis_fillin_empty)
                }
                option.findViewById<TextView>(R.id.edit).setText(text)
                // A blank counts as correct only when its entry is exactly 1; any other value, or
                // a null rightWrongs, gets red number and text backgrounds and the error icon.
                if (rightWrongs != null && rightWrongs[i] == 1) {
                    option.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.lexueexercise_icon_exercise_analysis_correct)
                } else {
                    option.findViewById<TextView>(R.id.edit).setBackgroundResource(R.drawable.lexueexercise_drawable_analysis_option_fill_in_red)
                    option.findViewById<TextView>(R.id.text).setBackgroundResource(R.drawable.lexueexercise_drawable_analysis_round_corner_red)
                    option.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.lexueexercise_icon_exercise_analysis_error)
                }
                images.add(option.findViewById<ImageView>(R.id.image))
                option.setPadding(0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12), 0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12))
                addView(option)
            }
        }
    }

    /**
     * Read-only, so it returns an empty record with null data and false.
     */
    override fun buildAnswer(examinationId: Long, courseUnitId: Long, questionId: Long): ExerciseRecord {
        return ExerciseRecord(examinationId, courseUnitId, questionId, null, false)
    }

    /**
     * Overridden to nothing, so the base class never submits from this review screen.
     */
    override fun saveAnswer() {
    }

}
