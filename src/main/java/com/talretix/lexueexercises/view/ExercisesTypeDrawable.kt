/*
 * Maps an exercise type to its localized label string, exposed as label. draw paints nothing and
 * no bounds are set, so the drawable has no visible output of its own.
 */
package com.talretix.lexueexercises.view

import android.content.Context
import android.graphics.Canvas
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExercisesType
import com.talretix.lexuelibrary.utils.ResourceUtils

class ExercisesTypeDrawable(context: Context, type: ExercisesType) : BasePaintDrawable() {
    private val context: Context
    private val type: ExercisesType
    val label: String
    init {
        this.context = context
        this.type = type
        // Each of the six listed types picks its own string resource. Any other ExercisesType
        // value gets an empty label.
        label = when(this.type) {
            ExercisesType.fill_in -> { ResourceUtils.getString(context, R.string.lexueexercises_type_string_fill_in) }
            ExercisesType.single_select ->{ ResourceUtils.getString(context, R.string.lexueexercises_type_string_single_select) }
            ExercisesType.mutiple_select ->{ ResourceUtils.getString(context, R.string.lexueexercises_type_string_mutiple_select) }
            ExercisesType.mix ->{ ResourceUtils.getString(context, R.string.lexueexercises_type_string_mix) }
            ExercisesType.essay -> { ResourceUtils.getString(context, R.string.lexueexercises_type_string_essay) }
            ExercisesType.judge -> { ResourceUtils.getString(context, R.string.lexueexercises_type_string_judge) }
            else -> ""
        }

    }
    override fun draw(canvas: Canvas) {

    }
}
