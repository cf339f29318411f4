/*
 * Builds three uncached GET requests for wrong-question records, each sending its arguments as
 * body parameters and parsing the reply as ExerciseFetchAnswerBean inside Result. The class keeps
 * no state, so the methods can be called in any order.
 */
package com.talretix.lexueexercises.wrongtopicexerciseanalyse

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExerciseFetchAnswerBean
import io.reactivex.Observable

class WrongTopicExerciseAnalysisRepository {
    /**
     * Only this request also sends a category, next to the same questionErrorId that the other two
     * take.
     */
    fun updateAndFetchNext(category: Int, questionErrorId: Long): Observable<Result<ExerciseFetchAnswerBean>> {
        // With caching turned off, each subscription goes to the server instead of getting a
        // stored reply.
        return RxHttpService.get("api/student/question/error/category/updateAndNextInfo")
                .addBodyParam("category", category)
                .addBodyParam("questionErrorId", questionErrorId)
                .setCacheable(false)
                .asClass(ExerciseFetchAnswerBean::class.java)
    }

    fun fetchInfo(questionErrorId: Long): Observable<Result<ExerciseFetchAnswerBean>> {
        return RxHttpService.get("api/student/question/error/info")
                .addBodyParam("questionErrorId", questionErrorId)
                .setCacheable(false)
                .asClass(ExerciseFetchAnswerBean::class.java)
    }

    fun fetchNextInfo(questionErrorId: Long): Observable<Result<ExerciseFetchAnswerBean>> {
        return RxHttpService.get("api/student/question/error/next/info")
                .addBodyParam("questionErrorId", questionErrorId)
                .setCacheable(false)
                .asClass(ExerciseFetchAnswerBean::class.java)
    }
}
