package com.talretix.lexueexercises.exercises

import com.talretix.lexueexercises.BaseExercisesActivity
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to the fragment's keyboardHiddenChangedListener. Setting null or a value of
 * another type throws.
 */
internal class ExerciseMixFragmentOnDestroyProperty(fragment: ExerciseMixFragment) :
        MutablePropertyReference0(fragment) {
    override fun get(): Any
            = (receiver as ExerciseMixFragment).keyboardHiddenChangedListener

    override fun set(value: Any?) {
        (receiver as ExerciseMixFragment).keyboardHiddenChangedListener =
                value as BaseExercisesActivity.OnKeyboardHiddenChangedListener
    }

    override fun getName(): String = "keyboardHiddenChangedListener"

    override fun getOwner(): KDeclarationContainer =
            ExerciseMixFragment::class

    /**
     * JVM getter name and descriptor; change it along with the property's name or type.
     */
    override fun getSignature(): String =
            "getKeyboardHiddenChangedListener()Lcom/talretix/lexueexercises/BaseExercisesActivity\$OnKeyboardHiddenChangedListener;"

}
