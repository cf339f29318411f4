/*
 * Logs completion of a resent pending answer's request; RxJava skips it when the request errors.
 */
package com.talretix.lexueexercises.exercises

import com.talretix.lexuelibrary.utils.LogUtils
import io.reactivex.functions.Action

internal object PrefetchCompleteHandler : Action {

    override fun run() {
        LogUtils.verbose("commit prefetch answer successfully")
    }
}
