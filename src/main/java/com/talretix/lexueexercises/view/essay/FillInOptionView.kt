/*
 * Builds a vertical list of numbered fill-in blanks, one row per blank, and saves the answers of
 * all blanks through the view model whenever any blank's text changes. Each row's EditText gets
 * three listeners: a text watcher that calls uploadAnswer, a focus listener that restyles every
 * row, and an editor action listener that moves focus on. The edits and nums lists are filled in
 * the same order, so position j in both is blank j+1.
 */
package com.talretix.lexueexercises.view.essay

import android.content.Context
import android.content.res.Configuration
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexuelibrary.utils.KeyboardUtils
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexuelibrary.utils.ResourceUtils

class FillInOptionView(context: Context,
                       converterContext: ExerciseState,
                       inflater: LayoutInflater,
                       count: Int,
                       answers: List<String>?)
    : ExerciseAnswerView(context, converterContext) {

    /**
     * Each row is added here only after its listeners are created; the listeners read this list
     * when they fire, and by then all rows are in it.
     */
    val edits = ArrayList<EditText>()
    val nums = ArrayList<TextView>()

    init {
        this.orientation = LinearLayout.VERTICAL
        for (i in 1..count) {
            // Passing this with attachToRoot false gives the row this view's layout params without
            // attaching it; addView at the end of the loop attaches it.
            val view = inflater.inflate(R.layout.lexueexercise_layout_option_fill_in, this, false)
            val number = view.findViewById<TextView>(R.id.text)
            number.text = i.toString()

            val index = i - 1
            // A null or short answers list leaves the remaining blanks empty. The text is set
            // before the watcher is added, so prefilling does not call uploadAnswer.
            if (answers != null && index < answers.size) {
                val editText = view.findViewById<EditText>(R.id.edit)
                editText.setText(answers[index])
            }

            view.findViewById<EditText>(R.id.edit).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    uploadAnswer()
                    LogUtils.verbose("afterTextChanged")
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    LogUtils.verbose("beforeTextChanged")
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    LogUtils.verbose("onTextChanged")
                }
            })
            view.findViewById<EditText>(R.id.edit).onFocusChangeListener = object : View.OnFocusChangeListener {
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    // The highlight follows the view passed in, not hasFocus: the row whose
                    // EditText is v gets the green style, and every other row gets the gray one.
                    for (j in 0 until edits.size) {
                        val number = nums[j]
                        val editText = edits[j]
                        applyOptionStyle(number, editText, edits[j] == v)
                    }

                    LogUtils.verbose("EditText focus changed: " + hasFocus)
                }
            }
            val idx = i
            view.findViewById<EditText>(R.id.edit).setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    // idx is this blank's 1-based number, which is also the next blank's index in
                    // edits. With three blanks, blank 2 focuses edits[2]; blank 3 has idx 3, equal
                    // to edits.size, so it hides the keyboard.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                        // the last blank closes the keyboard, any other moves focus to the next blank
                        if (idx >= edits.size) {
                            KeyboardUtils.hideKeyboard(context, view.findViewById<EditText>(R.id.edit))
                        } else {
                            edits.get(idx).requestFocus()
                        }
                    }
                    // Returning true consumes every editor action, not only Done and Next.
                    return true
                }
            })

            edits.add(view.findViewById<EditText>(R.id.edit))
            nums.add(view.findViewById<TextView>(R.id.text))
            view.setPadding(
                    ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15),
                    ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8),
                    ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15),
                    ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8))

            addView(view)
        }
    }

    private fun applyOptionStyle(number: TextView, editText: EditText, hasFocus: Boolean) {
        val backResId: Int
        if (hasFocus) {
            number.setTextColor(ResourceUtils.getColor(getResources(), R.color._26B575))
            number.setBackgroundResource(R.drawable.lexueexercise_drawable_round_corner_green)

            backResId = R.drawable.lexueexercise_drawable_option_fill_in
        } else {
            number.setTextColor(ResourceUtils.getColor(getResources(), R.color._B3B3B3))
            number.setBackgroundResource(R.drawable.lexueexercise_drawable_round_corner_gray)
            number.setBackgroundResource(R.drawable.lexueexercise_drawable_round_corner_gray)

            backResId = R.drawable.lexueexercise_drawable_option_fill_in_gray
        }

        editText.setBackgroundResource(backResId)
    }

    private fun uploadAnswer() {
        // With no view model nothing is saved; the text stays in the EditText and only an error is
        // logged.
        val model = viewModel
        if (model == null) {
            LogUtils.error("model is null, can not upload answer!!!")
            return
        }
        model.saveAnswer(converterContext.examinationId, converterContext.courseUnitId, buildAnswer(converterContext.examinationId, converterContext.courseUnitId, converterContext.questionId))
    }

    /**
     * Each blank's text goes into "fillAnswer" in display order, empty ones included, and the flag
     * stays true only if no blank is empty. For example, blanks "a", "", "c" give ["a", "", "c"]
     * and false.
     */
    override fun buildAnswer(examinationId: Long, courseUnitId: Long, questionId: Long): ExerciseRecord {
        val result = LinkedHashMap<String, Any>()
        var empty = true
        val value = ArrayList<String>()
        for (text in edits) {
            val v = text.text.toString()
            if (android.text.TextUtils.isEmpty(v)) {
                empty = false
            }

            value.add(v)
        }

        result.put("fillAnswer", value)
        return ExerciseRecord(examinationId, courseUnitId, questionId, result, empty)
    }


    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        LogUtils.error("onConfigurationChanged")
    }
}
