/*
 * Builds the two network calls for the examination result screen: one fetches the result list and
 * one asks the server to restart the examination. Both send the examination and course unit ids as
 * GET parameters, turn caching off, and map the reply to a typed Result inside an Observable, so
 * nothing is sent until a caller subscribes.
 */
package com.talretix.lexueexercises.exercisesresult

import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExerciseResultListBean
import io.reactivex.Observable

class ExercisesResultRepository {

    fun fetchResult(examinationId: Long, courseUnitId: Long): Observable<Result<ExerciseResultListBean>> {
        return RxHttpService.get("api/student/examination/result")
                .addBodyParam("examinationId", examinationId)
                .addBodyParam("courseUnitId", courseUnitId)
                .setCacheable(false)
                .asClass(ExerciseResultListBean::class.java)
    }

    fun restartExamination(examinationId: Long, courseUnitId: Long): Observable<Result<BaseBean>> {
        return RxHttpService.get("api/student/examination/restart")
                .addBodyParam("examinationId", examinationId)
                .addBodyParam("courseUnitId", courseUnitId)
                .setCacheable(false)
                .asClass(BaseBean::class.java)
    }
}
