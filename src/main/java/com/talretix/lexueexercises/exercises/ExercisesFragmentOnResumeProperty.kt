/*
 * Bound mutable property reference to an ExercisesFragment's viewModel, reading and writing it on
 * the fragment given as receiver and describing it by name, owning class and JVM getter signature.
 */
package com.talretix.lexueexercises.exercises

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class ExercisesFragmentOnResumeProperty(fragment: ExercisesFragment) : MutablePropertyReference0(fragment) {
    override fun get(): Any = (receiver as ExercisesFragment).viewModel

    override fun set(value: Any?) {
        (receiver as ExercisesFragment).viewModel = value as ExercisesViewModel
    }

    override val name: String get() = "viewModel"

    override fun getOwner(): KDeclarationContainer = ExercisesFragment::class

    override fun getSignature(): String = "getViewModel()Lcom/talretix/lexueexercises/exercises/ExercisesViewModel;"

}
