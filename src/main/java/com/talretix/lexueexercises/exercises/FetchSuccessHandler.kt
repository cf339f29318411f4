/*
 * Logs a successful answer upload from submitAnswer; the returned Result is not read, so the
 * reply's content has no effect on local state.
 */
package com.talretix.lexueexercises.exercises

import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexueui.vo.exercise.ExerciseFetchAnswerBean
import io.reactivex.functions.Consumer

internal object FetchSuccessHandler : Consumer<Result<ExerciseFetchAnswerBean>> {
    override fun accept(result: Result<ExerciseFetchAnswerBean>?) {
        LogUtils.verbose("fetch answer successfully")
    }
}
