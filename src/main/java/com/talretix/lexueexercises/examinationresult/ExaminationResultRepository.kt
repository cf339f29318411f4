/*
 * Requests one examination's result from the student exam-result endpoint, sending examinationId
 * as a body parameter with caching turned off, and parses the reply into an
 * ExaminationResultListBean wrapped in a Result observable.
 */
package com.talretix.lexueexercises.examinationresult

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExaminationResultListBean
import io.reactivex.Observable

class ExaminationResultRepository {
    fun fetchExaminationResult(examinationId: Long): Observable<Result<ExaminationResultListBean>> {
        return RxHttpService
                .get("api/student/exam/result")
                .addBodyParam("examinationId", examinationId)
                .setCacheable(false)
                .asClass(ExaminationResultListBean::class.java)
    }
}
