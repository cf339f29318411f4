/*
 * Translates the integer question codes 1 to 6 into ExercisesType values, and into localized type
 * names from string resources. Both mappings use the same codes, so a new code must be added to
 * both. Any other code maps to ExercisesType.none and to an empty name.
 */
package com.talretix.lexueexercises.item

import android.content.Context
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExercisesType

class ExercisesTypeMapper{
    fun toExercisesType(questionType: Int): ExercisesType {
        return when(questionType) {
            1 -> ExercisesType.single_select
            2 -> ExercisesType.mutiple_select
            3 -> ExercisesType.fill_in
            4 -> ExercisesType.judge
            5 -> ExercisesType.essay
            6 -> ExercisesType.mix
            else -> ExercisesType.none
        }
    }

    fun getTypeName(context: Context, questionType: Int): String {
        return when(questionType) {
            1 -> context.getString(R.string.lexueexercises_type_string_single_select)
            2 -> context.getString(R.string.lexueexercises_type_string_mutiple_select)
            3 -> context.getString(R.string.lexueexercises_type_string_fill_in)
            4 -> context.getString(R.string.lexueexercises_type_string_judge)
            5 -> context.getString(R.string.lexueexercises_type_string_essay)
            6 -> context.getString(R.string.lexueexercises_type_string_mix)
            else -> ""
        }
    }
}
