/*
 * Provides a shared no-op RxJava Action, passed where a subscription requires a completion
 * callback.
 */
package com.talretix.lexue.mine

import io.reactivex.functions.Action

internal object EmptyAction : Action {
    override fun run() {
    }
}
