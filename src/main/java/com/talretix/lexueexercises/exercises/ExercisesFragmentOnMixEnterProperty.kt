package com.talretix.lexueexercises.exercises

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to the fragment's mixFragment. Setting null or any value that is not an
 * ExercisesFragment throws.
 */
internal class ExercisesFragmentOnMixEnterProperty(fragment: ExercisesFragment2) : MutablePropertyReference0(fragment) {
    override fun get(): Any = (receiver as ExercisesFragment2).mixFragment

    override fun set(value: Any?) {
        (receiver as ExercisesFragment2).mixFragment = value as ExercisesFragment
    }

    override val name: String get() = "mixFragment"

    override fun getOwner(): KDeclarationContainer = ExercisesFragment2::class
    /**
     * Must match the getter if the property is renamed or retyped.
     */
    override fun getSignature(): String = "getMixFragment()Lcom/talretix/lexueexercises/exercises/ExercisesFragment;"

}
