/*
 * Shows the options of a judge question as a vertical list in which a tap selects one row and
 * clears all the others, starting from each option's isChoose flag. For each option, the init
 * block inflates a row, tags its image with the OptionsBean, has answerConverter build the option
 * content and adds the row to this view. A click marks answerChanged and calls saveAnswer;
 * buildAnswer turns the selected images' tags into option ids.
 */
package com.talretix.lexueexercises.view.essay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexueui.vo.exercise.OptionsBean

class JudgeOptionView(context: Context,
                      converterContext: ExerciseState,
                      inflater: LayoutInflater,
                      options: List<OptionsBean>?)
    : ExerciseAnswerView(context, converterContext) {

    /**
     * images and options hold each row's image and row view in the same order; buildAnswer reads
     * the selection from images only.
     */
    val images = ArrayList<ImageView>()
    val options = ArrayList<View>()

    init {
        this.orientation = LinearLayout.VERTICAL

        if (options != null) {
            for (option in options) {
                // Inflated without a parent, so the row's LinearLayout params are set explicitly
                // further down.
                val newOption = inflater.inflate(R.layout.lexueexercise_layout_option_judge, null)
                val image = newOption.findViewById<ImageView>(R.id.image)
                image.isSelected = option.isChoose
                newOption.isSelected = option.isChoose
                // The tag carries the OptionsBean whose id buildAnswer reports when this image is
                // selected.
                newOption.findViewById<ImageView>(R.id.image).tag = option

                // single choice: selecting an option clears all others
                val listener = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val image = newOption.findViewById<ImageView>(R.id.image)
                        // A tap on the row that is already selected does nothing, so a choice can
                        // be changed but not cleared.
                        if (!image.isSelected) {
                            for (img in images) {
                                if (img.isSelected) {
                                    img.isSelected = false
                                }
                            }
                            // Inside init the name options means the constructor parameter, so the
                            // property has to be reached through this@JudgeOptionView.
                            for (option in this@JudgeOptionView.options) {
                                if (option.isSelected) {
                                    option.isSelected = false
                                }
                            }

                            newOption.isSelected = true
                            newOption.findViewById<ImageView>(R.id.image).isSelected = true
                            this@JudgeOptionView.answerChanged = true
                            this@JudgeOptionView.saveAnswer()
                        }
                    }
                }

                newOption.setOnClickListener(listener)
                // The same click listener, and a touch listener bound to this row, are handed to
                // answerConverter before convert builds the content from optionName.
                answerConverter.setClickListener(listener)
                answerConverter.setTouchListener(JudgeOptionTouchListener(newOption, context))
                var child = answerConverter.convert(context, converterContext.copy(), option.optionName)
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.exercise_option_adjust_top),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8),
                        0)
                child.layoutParams = params
                newOption.findViewById<LinearLayout>(R.id.container).addView(child)
                this@JudgeOptionView.options.add(newOption)
                this@JudgeOptionView.images.add(newOption.findViewById<ImageView>(R.id.image))
                newOption.setPadding(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp16),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp16),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12))
                val parentParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                parentParams.setMargins(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp10),
                        0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp10), 0)
                newOption.layoutParams = parentParams
                this@JudgeOptionView.addView(newOption)
            }
        }
    }

    /**
     * If the second of two options is selected, the record holds "optionAnswer" mapped to a list
     * with that option's id, plus true. With none selected it holds no map and false.
     */
    override fun buildAnswer(examinationId: Long, courseUnitId: Long, questionId: Long): ExerciseRecord {
        val result = LinkedHashMap<String, Any>()
        val selectedIds = ArrayList<Long>()
        for (image in images) {
            if (image.isSelected) {
                selectedIds.add((image.tag as OptionsBean).id)
            }
        }
        if (selectedIds.isEmpty()) {
            return ExerciseRecord(examinationId, courseUnitId, questionId, null, false)
        }
        result.put("optionAnswer", selectedIds)
        return ExerciseRecord(examinationId, courseUnitId, questionId, result, true)
    }
}
