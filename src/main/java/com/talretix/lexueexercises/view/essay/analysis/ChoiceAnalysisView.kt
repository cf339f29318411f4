/*
 * Shows a choice question after it is answered, read-only. Each option row is labelled by letter
 * and gets its text from answerConverter. Its icons and background show whether the option is
 * correct or was wrongly chosen. The indicator drawable depends on whether the question type is
 * mutiple_select. buildAnswer and saveAnswer are overridden to do nothing, so this view never
 * submits.
 */
package com.talretix.lexueexercises.view.essay.analysis

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.bean.ExercisesType
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexueexercises.view.essay.ExerciseAnswerView
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexueui.vo.exercise.OptionsBean
import com.talretix.lexueui.vo.exercise.ReferenceAnswerBean

class ChoiceAnalysisView(context: Context, converterContext: ExerciseState, inflater: LayoutInflater, beanList: List<OptionsBean>?, rightAnswer: List<String>?, bean: ReferenceAnswerBean?) : ExerciseAnswerView(context, converterContext) {

    val images = ArrayList<ImageView>()

    init {
        orientation = LinearLayout.VERTICAL
        if (beanList != null) {
            var size = beanList.size
            var i = 0
            for (bean in beanList) {
                val option = inflater!!.inflate(R.layout.lexueexercise_layout_option_analyse_option, null)
                // Same lettering as the answering view: index 0 gives 'A', and any index past 91
                // gives 'A'.
                var c: Char = (if (i in 0..91) i + 65 else 65).toChar()
                option.findViewById<TextView>(R.id.tv_num).setText(c.toString())
                // Each option is converted with a copy of the state, so rendering one option does
                // not change the shared one.
                val layout = answerConverter.convert(context, converterContext.copy(), bean.optionName)
                val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8),
                        0,
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8),
                        0)
                layout.layoutParams = layoutParams
                var container = option.findViewById<FrameLayout>(R.id.container)
                container.addView(layout)

                var selectImage: ImageView
                // Multi-select questions use a selector drawable for the indicator and all other
                // types use the single-select drawable, loaded into the same iv_select view.
                if (converterContext.type == ExercisesType.mutiple_select) {
                    selectImage = option.findViewById<ImageView>(R.id.iv_select)
                    selectImage.setImageResource(R.drawable.lexueexercise_selector_analysis_option_multi_select)
                } else {
                    selectImage = option.findViewById<ImageView>(R.id.iv_select)
                    selectImage.setImageResource(R.drawable.lexueexercise_drawable_analysis_option_single_select)
                }
                // Correct is checked first, so an option that is both correct and chosen shows the
                // correct icon and a selected indicator. An option that is chosen but not correct
                // shows the error icon, an unselected indicator and a pink background. An option
                // that is neither keeps the indicator visibility and icon from the layout.
                if (bean.isCorrect) {
                    var imageview = option.findViewById<ImageView>(R.id.iv_select)
                    imageview.visibility = View.VISIBLE
                    option.findViewById<ImageView>(R.id.iv_select).isSelected = true
                    option.findViewById<ImageView>(R.id.image).setImageResource(
                            R.drawable.lexueexercise_icon_exercise_analysis_correct)
                } else if (bean.isChoose) {
                    var imageview = option.findViewById<ImageView>(R.id.iv_select)
                    imageview.visibility = View.VISIBLE
                    option.findViewById<ImageView>(R.id.iv_select).isSelected = false
                    option.findViewById<ImageView>(R.id.image).setImageResource(
                            R.drawable.lexueexercise_icon_exercise_analysis_error)
                    //选项切换颜色
                    option.setBackgroundColor(ResourceUtils.getColor(context.resources, R.color._FCF0F2))
                }
                // images is only filled here; none of this view's own methods read it.
                images.add(option.findViewById<ImageView>(R.id.image))
                option.setPadding(0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12), 0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12))
                addView(option)
                i++
            }
        }
    }

    /**
     * This view is read-only, so it returns an empty record with null data and false.
     */
    override fun buildAnswer(examinationId: Long, courseUnitId: Long, questionId: Long): ExerciseRecord {
        return ExerciseRecord(examinationId, courseUnitId, questionId, null, false)
    }

    /**
     * Overridden to nothing, so the base class never submits from a review screen.
     */
    override fun saveAnswer() {
    }

}
