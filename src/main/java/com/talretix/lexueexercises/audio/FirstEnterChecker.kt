/*
 * Reports a first entry into exercises by reading a stored flag that defaults to true and writing
 * false on that read, so only the first call sees true.
 */
package com.talretix.lexueexercises.audio

import android.content.Context
import com.talretix.lexueui.preference.PreferenceStore

class FirstEnterChecker {
    companion object {
        fun consumeFirstEnter(context: Context): Boolean {
            val isFirstEnter = PreferenceStore.forExercises(context).getBoolean("isFirstEnterExerciseV2", true)
            if (isFirstEnter) {
                PreferenceStore.forExercises(context).putBoolean("isFirstEnterExerciseV2", false)
                return true
            }
            return false
        }
    }
}
