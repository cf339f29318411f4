/*
 * Logs a failed answer upload from submitAnswer; nothing marks that answer pending for a retry.
 */
package com.talretix.lexueexercises.exercises

import com.talretix.lexuelibrary.utils.LogUtils
import io.reactivex.functions.Consumer

internal object FetchFailureHandler : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        LogUtils.verbose("fetch answer failed")
    }
}
