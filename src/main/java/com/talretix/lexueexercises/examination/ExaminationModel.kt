/*
 * Fits the shared ExerciseApi contract to examinations, where only single questions can be
 * fetched. fetchProgressInfo, saveProgress and refreshTime always throw IllegalArgumentException,
 * so exam-mode code must never call them. fetchAnswers returns null instead of an Observable.
 */
package com.talretix.lexueexercises.examination

import com.talretix.lexueexercises.exercises.ExerciseApi
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExerciseFetchAnswerBean
import com.talretix.lexueui.vo.exercise.ExerciseQuestionBean
import com.talretix.lexueui.vo.exercise.ExerciseQuestionListBean
import io.reactivex.Observable

class ExaminationModel : ExerciseApi() {

    override fun fetchProgressInfo(examinationId: Long, courseUnitId: Long): Observable<Result<ExerciseQuestionListBean>> {
        throw IllegalArgumentException("The api can not invoke in examination")
    }

    override fun fetchQuestion(examinationId: Long, questionId: Long, courseUnitId: Long)
            : Observable<Result<ExerciseQuestionBean>> {
        // questionId is sent as the "id" parameter, matching {id} in the path; examinationId and
        // courseUnitId are not sent at all.
        return RxHttpService.get("api/student/exam/question/{id}")
                .addBodyParam("id", questionId)
                .setCacheable(false)
                .asClass(ExerciseQuestionBean::class.java)
    }

    /**
     * The nullable return type means callers must handle null here, because no answer-fetch
     * request is made during an exam.
     */
    override fun fetchAnswers(answers: Map<String, Any?>): Observable<Result<ExerciseFetchAnswerBean>>? {
        return null
    }

    override fun saveProgress(examinationId: Long, courseUnitId: Long, elapsedTime: Long): Observable<Result<BaseBean>> {
        throw IllegalArgumentException("The api can not invoke in examination")
    }

    override fun refreshTime(examinationId: Long, courseUnitId: Long, time: Long): Observable<Result<BaseBean>> {
        throw IllegalArgumentException("The api can not invoke in examination")
    }
}
