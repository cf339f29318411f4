package com.talretix.lexueexercises.wrongtopicexerciseanalyse

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExerciseFetchAnswerBean
import io.reactivex.q

/**
 * All three requests disable caching, so every call goes to the network. They differ in path and
 * in whether a category is sent.
 */
class WrongTopicExerciseAnalysisRepository {
    /**
     * Unlike the other two requests, this one sends a category alongside the id.
     */
    fun updateAndFetchNext(category: Int, questionErrorId: Long): q<Result<ExerciseFetchAnswerBean>> {
        return RxHttpService.get("api/student/question/error/category/updateAndNextInfo")
                .add("category", category)
                .add("questionErrorId", questionErrorId)
                .cache(false)
                .asClass(ExerciseFetchAnswerBean::class.java)
    }

    fun fetchInfo(questionErrorId: Long): q<Result<ExerciseFetchAnswerBean>> {
        return RxHttpService.get("api/student/question/error/info")
                .add("questionErrorId", questionErrorId)
                .cache(false)
                .asClass(ExerciseFetchAnswerBean::class.java)
    }

    fun fetchNextInfo(questionErrorId: Long): q<Result<ExerciseFetchAnswerBean>> {
        return RxHttpService.get("api/student/question/error/next/info")
                .add("questionErrorId", questionErrorId)
                .cache(false)
                .asClass(ExerciseFetchAnswerBean::class.java)
    }
}
