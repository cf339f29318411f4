/*
 * Discards any Throwable; LexueViewModel uses it as the error handler for the config fetch.
 */
package com.talretix.lexue.main

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {

    }
}
