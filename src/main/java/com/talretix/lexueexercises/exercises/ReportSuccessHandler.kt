/*
 * Ignores the server's reply to a time report from reportStatus; nothing is stored or logged.
 */
package com.talretix.lexueexercises.exercises

import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.net.rxhttp.Result
import io.reactivex.functions.Consumer

internal object ReportSuccessHandler : Consumer<Result<BaseBean>> {
    override fun accept(t: Result<BaseBean>?) {

    }
}
