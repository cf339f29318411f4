/*
 * Exposes StudyFragment's redDotExamination view as a mutable, receiver-bound Kotlin property
 * reference, so it can be read and written through the reference instead of directly on the
 * fragment.
 */
package com.talretix.lexue.main.study

import android.view.View
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/* Property reference to StudyFragment.redDotExamination. */
internal class StudyFragmentShowExaminationRedDot1(receiver: StudyFragment) : MutablePropertyReference0(receiver) {

    override val name: String get() {
        return "redDotExamination"
    }

    /**
     * JVM getter descriptor: a no-argument getter that returns android.view.View.
     */
    override fun getSignature(): String {
        return "getRedDotExamination()Landroid/view/View;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(StudyFragment::class.java)
    }

    override fun get(): Any? {
        return (receiver as StudyFragment).redDotExamination
    }

    /**
     * Casts the incoming value to View, so passing null or a non-View object throws here.
     */
    override fun set(value: Any?) {
        (receiver as StudyFragment).redDotExamination = value as View
    }
}
