/*
 * Implements ExerciseApi for wrong-question practice through RxHttpService, with caching turned
 * off on every request it builds. Three methods build requests and return them as typed
 * Observables: progress start, category update, and answer fetch. saveProgress, refreshTime and
 * fetchQuestion return null, so no request exists for them.
 */
package com.talretix.lexueexercises.wrongtopicexercise

import android.text.TextUtils

import com.talretix.lexueexercises.exercises.ExerciseApi
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExerciseFetchAnswerBean
import com.talretix.lexueui.vo.exercise.ExerciseQuestionBean
import com.talretix.lexueui.vo.exercise.ExerciseQuestionListBean

import io.reactivex.Observable

/**
 * 用于错题练习的接口，包括错因分类更新
 */
class WrongTopicExerciseModel : ExerciseApi() {

    /**
     * examinationId is not sent; only courseId goes into the GET request as a body parameter.
     */
    override fun fetchProgressInfo(examinationId: Long,
                                   courseId: Long): Observable<Result<ExerciseQuestionListBean>> {
        // The course id is sent as courseId; responses are not cached.
        return RxHttpService.get("api/student/question/error/practice/start")
                .addBodyParam("courseId", courseId)
                .setCacheable(false)
                .asClass(ExerciseQuestionListBean::class.java)
    }

    /**
     * Sends category and questionErrorId as body params of a GET request and parses the reply as
     * BaseBean.
     */
    fun updateCategory(category: Int,
                       questionErrorId: Long): Observable<Result<BaseBean>> {
        return RxHttpService.get("api/student/question/error/category/update")
                .addBodyParam("category", category)
                .addBodyParam("questionErrorId", questionErrorId)
                .setCacheable(false)
                .asClass(BaseBean::class.java)
    }

    /**
     * Returns null for every input, so no request is made.
     */
    override fun saveProgress(examinationId: Long,
                              courseUnitId: Long, elapsedTime: Long): Observable<Result<BaseBean>>? {
        return null
    }

    /**
     * Sent as a POST, with the parsed result typed as ExerciseFetchAnswerBean.
     */
    override fun fetchAnswers(params: Map<String, *>): Observable<Result<ExerciseFetchAnswerBean>> {
        val httpRequest = RxHttpService.post("api/student/question/error/practice")
        // Each map entry is copied under its own key, and a questionId entry is also sent as
        // questionErrorId. For example, {questionId=7, answer=B} sends questionErrorId=7,
        // questionId=7 and answer=B.
        for ((key, value) in params) {
            if (TextUtils.equals(key, "questionId")) {
                httpRequest.addBodyParam("questionErrorId", value)
            }
            httpRequest.addBodyParam(key, value)
        }
        return httpRequest.setCacheable(false)
                .asClass(ExerciseFetchAnswerBean::class.java)
    }

    /**
     * Returns null for every input.
     */
    override fun refreshTime(examinationId: Long,
                             courseUnitId: Long, time: Long): Observable<Result<BaseBean>>? {
        return null
    }

    /**
     * Returns null for every input, so questions are not fetched through this model.
     */
    override fun fetchQuestion(examinationId: Long,
                               questionId: Long,
                               courseUnitId: Long): Observable<Result<ExerciseQuestionBean>>? {
        return null
    }
}
