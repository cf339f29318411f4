/*
 * Bound mutable property reference, for Kotlin reflection, to an ExercisesFragment's
 * keyboardHiddenChangedListener. get and set read and write it on the fragment passed as receiver,
 * while name, owner and signature describe the property.
 */
package com.talretix.lexueexercises.exercises

import com.talretix.lexueexercises.BaseExercisesActivity
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class ExerciseMixFragmentOnDestroyProperty(fragment: ExercisesFragment) :
        MutablePropertyReference0(fragment) {
    override fun get(): Any
            = (receiver as ExercisesFragment).keyboardHiddenChangedListener

    /**
     * Setting null, or anything that is not a BaseExercisesActivity.StateListener, throws on the
     * cast.
     */
    override fun set(value: Any?) {
        (receiver as ExercisesFragment).keyboardHiddenChangedListener =
                value as BaseExercisesActivity.StateListener
    }

    override val name: String get() = "keyboardHiddenChangedListener"

    override fun getOwner(): KDeclarationContainer =
            ExercisesFragment::class

    override fun getSignature(): String =
            "getKeyboardHiddenChangedListener()Lcom/talretix/lexueexercises/BaseExercisesActivity\$StateListener;"

}
