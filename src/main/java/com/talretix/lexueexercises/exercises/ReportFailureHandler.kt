/*
 * Ignores failed time reports; having it stops RxJava treating the error as unhandled.
 */
package com.talretix.lexueexercises.exercises

import io.reactivex.functions.Consumer

internal object ReportFailureHandler : Consumer<Throwable> {
    override fun accept(t: Throwable?) {

    }
}
