/*
 * Renders a list of options that the user picks from, one per OptionsBean, labelled A, B, C and so
 * on. Each row's text is drawn by the shared answerConverter into the row's container. Tapping a
 * row clears the selection on every row and selects the tapped one, then saves at once through
 * saveAnswer. buildAnswer reads the selection back from the images list, whose tags hold the
 * beans.
 */
package com.talretix.lexueexercises.view.essay

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexueui.vo.exercise.OptionsBean

class SingleSelectView(context: Context, converterContext: ExerciseState, inflater: LayoutInflater, beanList: List<OptionsBean>?) : ExerciseAnswerView(context, converterContext) {

    /**
     * Holds the indicator image of each option, in display order; buildAnswer reads its selected
     * flags and tags.
     */
    val images = ArrayList<ImageView>()
    /**
     * Holds the option rows in the same order as images, so both lists can be cleared together on
     * a tap.
     */
    val options = ArrayList<View>()

    init {
        orientation = LinearLayout.VERTICAL
        if (beanList != null) {
            var i = 0
            for (bean in beanList) {
                // Inflated with a null parent, so the layout params set further down are the ones
                // the row keeps.
                val option = inflater!!.inflate(R.layout.lexueexercise_layout_option_single_select, null)
                // Option index 0 gives code 65, 'A', and index 2 gives 67, 'C'; any index outside
                // 0..91 is labelled 'A'.
                val c: Char = (if (i in 0..91) i + 65 else 65).toChar()
                val numberView = option.findViewById<TextView>(R.id.tv_num)
                numberView!!.text = c.toString()
                val optionImage = option.findViewById<ImageView>(R.id.image)
                // The starting selection comes from the bean's isChoose, so an answer saved
                // earlier shows as chosen.
                optionImage.isSelected = bean.isChoose
                option.isSelected = bean.isChoose


                // The bean is kept on the image so buildAnswer can read its id later without a
                // second lookup.
                option.findViewById<ImageView>(R.id.image).tag = bean
                // A single listener serves the row and the converted text, so a tap anywhere on
                // the option selects it the same way.
                val listener = View.OnClickListener {
                    //图标颜色的切换
                    val currentImage = option.findViewById<ImageView>(R.id.image)
                    //重复点击无效;
                    if (currentImage.isSelected) {
                        // Tapping an option that is already selected returns early, so no change
                        // is flagged and nothing is saved again.
                        return@OnClickListener
                    }
                    // Clears every image and then every row, so at most the tapped option stays
                    // selected after the tap.
                    for (image in images) {
                        if (image.isSelected) {
                            (image).isSelected = false
                        }
                    }
                    for (op in options) {
                        if (op.isSelected) {
                            op.isSelected = false
                        }
                    }
                    option.isSelected = true
                    val selectedImage = option.findViewById<ImageView>(R.id.image)
                    selectedImage.isSelected = true
                    // The flag is set before saveAnswer, which calls buildAnswer and reads the
                    // selection just applied above.
                    answerChanged = true
                    saveAnswer()
                }
                option.setOnClickListener(listener)

                // The click and touch handlers are given to the shared converter before convert
                // renders this option's text.
                answerConverter!!.setClickListener(listener)
                // Shows the pressed colour on down and puts the selector background back on up or
                // cancel. It returns false, so the event is not consumed and the click listener
                // still runs.
                answerConverter!!.setTouchListener(OnTouchListener { v, event ->
                    if (event != null) {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                                option.setBackgroundColor(ResourceUtils.getColor(context.resources, R.color._F2F2F2))
                            }
                            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                                option.setBackgroundResource(R.drawable.lexueexercise_selector_option_background)
                            }
                        }
                    }
                    false
                })
                // Each option is converted with its own copy of the state instead of the shared
                // instance.
                val layout = answerConverter!!.convert(context, converterContext!!.copy(), bean.optionName)
                val layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.exercise_option_adjust_top),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8),
                        0)
                layout.layoutParams = layoutParams
                var container = option.findViewById<LinearLayout>(R.id.container)
                container.addView(layout)
                // The row and its image are added at the same position in both lists, which keeps
                // the two lists in step.
                options.add(option)
                images.add(option.findViewById<ImageView>(R.id.image))
                option.setPadding(ResourceUtils.getDimensionPixelOffset(context,R.dimen.dp16),
                        ResourceUtils.getDimensionPixelOffset(context,R.dimen.dp12),
                        ResourceUtils.getDimensionPixelOffset(context,R.dimen.dp16),
                        ResourceUtils.getDimensionPixelOffset(context,R.dimen.dp12))
                val layoutParam=LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
                layoutParam.setMargins(ResourceUtils.getDimensionPixelOffset(context,R.dimen.dp10),0,
                        ResourceUtils.getDimensionPixelOffset(context,R.dimen.dp10),0)
                option.layoutParams=layoutParam
                addView(option)
                i++
            }
        }
    }

    /**
     * Collects the ids of the options whose image is selected, in display order. If the second
     * option is chosen, data maps "optionAnswer" to a list holding that bean's id and the flag is
     * true. With nothing selected, the record has null data and false.
     */
    override fun buildAnswer(examinationId: Long, courseUnitId: Long, questionId: Long): ExerciseRecord {
        val data = LinkedHashMap<String, Any>()
        val optionAnswer = ArrayList<Long>()
        for (image in images) {
            if (image!!.isSelected) {
                val bean = image!!.tag as OptionsBean
                optionAnswer.add(bean!!.id)
            }
        }
        if (optionAnswer.isNotEmpty()) {
            data.put("optionAnswer", optionAnswer)
            return ExerciseRecord(examinationId, courseUnitId, questionId, data, true)
        }
        return ExerciseRecord(examinationId, courseUnitId, questionId,null,false)
    }

}
