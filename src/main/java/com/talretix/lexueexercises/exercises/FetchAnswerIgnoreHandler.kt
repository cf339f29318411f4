/*
 * Discards the server's reply to a resent pending answer; only the failure path matters there.
 */
package com.talretix.lexueexercises.exercises

import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExerciseFetchAnswerBean
import io.reactivex.functions.Consumer

internal object FetchAnswerIgnoreHandler : Consumer<Result<ExerciseFetchAnswerBean>> {
    override fun accept(t: Result<ExerciseFetchAnswerBean>?) {

    }
}
