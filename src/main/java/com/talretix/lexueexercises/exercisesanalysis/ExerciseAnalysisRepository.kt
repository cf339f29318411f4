/*
 * Fetches one question's answer analysis from the server as an RxJava Observable for
 * ExercisesAnalysisViewModel.
 */
package com.talretix.lexueexercises.exercisesanalysis

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExerciseAnalysisBean
import io.reactivex.Observable

open class ExerciseAnalysisRepository {

    /**
     * Sends resultId and questionId as parameters with caching off, so every call makes a request;
     * the reply is parsed into ExerciseAnalysisBean.
     */
    open fun fetchAnalysis(resultId: Long, questionId: Long): Observable<Result<ExerciseAnalysisBean>> {
        return RxHttpService
                .get("api/student/examination/result/question")
                .addBodyParam("resultId", resultId)
                .addBodyParam("questionId", questionId)
                .setCacheable(false)
                .asClass(ExerciseAnalysisBean::class.java)
    }
}
