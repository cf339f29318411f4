/*
 * Start hook that reportStatus attaches with doOnSubscribe; it does nothing on subscribe.
 */
package com.talretix.lexueexercises.exercises

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object SubscribeStartHandler : Consumer<Disposable> {
    override fun accept(t: Disposable?) {

    }
}
