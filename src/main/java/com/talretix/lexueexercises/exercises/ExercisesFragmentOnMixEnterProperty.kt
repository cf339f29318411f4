package com.talretix.lexueexercises.exercises

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

/**
 * Bound reference to the fragment's mixFragment. Setting null or any value that is not an
 * ExerciseMixFragment throws.
 */
internal class ExercisesFragmentOnMixEnterProperty(fragment: ExercisesFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any = (receiver as ExercisesFragment).mixFragment

    override fun set(value: Any?) {
        (receiver as ExercisesFragment).mixFragment = value as ExerciseMixFragment
    }

    override fun getName(): String = "mixFragment"

    override fun getOwner(): KDeclarationContainer = ExercisesFragment::class
    /**
     * Must match the getter if the property is renamed or retyped.
     */
    override fun getSignature(): String = "getMixFragment()Lcom/talretix/lexueexercises/exercises/ExerciseMixFragment;"

}
