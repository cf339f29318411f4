/*
 * Shows the options of a multiple-choice question as a vertical list of lettered rows that can be
 * selected in any combination, starting from each option's isChoose flag. Each click flips the
 * tapped row, marks answerChanged and calls saveAnswer. buildAnswer collects the OptionsBean tags
 * of the selected images as option ids. Rows are built as in the judge view, with the option
 * content supplied by answerConverter.
 */
package com.talretix.lexueexercises.view.essay

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexueui.vo.exercise.OptionsBean

class MultiSelectOptionView(context: Context,
                            converterContext: ExerciseState,
                            inflater: LayoutInflater,
                            options: List<OptionsBean>?)
    : ExerciseAnswerView(context, converterContext) {

    val images = ArrayList<ImageView>()

    init {
        this.orientation = LinearLayout.VERTICAL

        // index counts rows from 0 and is used only for the letter label.
        var index = 0
        if (options != null) {
            for (option in options) {
                // No parent is given, so layout params are set on the row explicitly before it is
                // added.
                val newOption = inflater.inflate(R.layout.lexueexercise_layout_option_multi_select, null)
                // option letter starting at 'A'
                val c = if (index <= 91) (index + 'A'.toInt()).toChar() else 'A'
                // For example, the third option has index 2 and shows C.
                newOption.findViewById<TextView>(R.id.tv_num).text = c.toString()
                val image = newOption.findViewById<ImageView>(R.id.image)
                image.isSelected = option.isChoose
                newOption.isSelected = option.isChoose
                newOption.findViewById<ImageView>(R.id.image).tag = option

                val listener = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val image = newOption.findViewById<ImageView>(R.id.image)
                        // Image and row are flipped separately; they stay in step only because
                        // both start from the same isChoose value.
                        image.isSelected = !image.isSelected
                        newOption.isSelected = !newOption.isSelected
                        this@MultiSelectOptionView.answerChanged = true
                        // Deselecting goes through the same save call as selecting.
                        this@MultiSelectOptionView.saveAnswer()
                    }
                }

                newOption.setOnClickListener(listener)
                answerConverter.setClickListener(listener)
                // The touch listener only gives pressed feedback; it returns false, so the click
                // still reaches the listener above.
                answerConverter.setTouchListener(MultiSelectOptionTouchListener(newOption, context))

                var child = answerConverter.convert(context, converterContext.copy(), option.optionName)
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.exercise_option_adjust_top),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8),
                        0)
                child.layoutParams = params
                newOption.findViewById<LinearLayout>(R.id.container).addView(child)

                // Only the image is kept; its selected state and tag are all buildAnswer needs.
                this@MultiSelectOptionView.images.add(newOption.findViewById<ImageView>(R.id.image))
                newOption.setPadding(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp16),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp16),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp12))

                val parentParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                parentParams.setMargins(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp10),
                        0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp10), 0)
                newOption.layoutParams = parentParams
                this@MultiSelectOptionView.addView(newOption)
                index++
            }
        }
    }

    /**
     * Ids follow display order, not click order. Selecting C and then A gives the ids of A and C,
     * in that order, under "optionAnswer" with true; no selection gives no map and false.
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
