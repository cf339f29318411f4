/*
 * Builds the backend requests of an exercise session: reading its progress and one question,
 * posting answers, updating the examination, saving elapsed time and refreshing time. Each method
 * opens a GET or JSON POST through RxHttpService, adds its params, turns caching off and parses
 * the answer into its bean, returning the Observable of that Result. The class holds no state, so
 * its calls may come in any order.
 */
package com.talretix.lexueexercises.exercises

import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExerciseFetchAnswerBean
import com.talretix.lexueui.vo.exercise.ExerciseQuestionBean
import com.talretix.lexueui.vo.exercise.ExerciseQuestionListBean
import io.reactivex.Observable

open class ExerciseApi {

    open fun fetchProgressInfo(examinationId: Long, courseUnitId: Long): Observable<Result<ExerciseQuestionListBean>> {
        return RxHttpService.get("api/student/examination/progress/info")
                .addBodyParam("examinationId", examinationId)
                .addBodyParam("courseUnitId", courseUnitId)
                .setCacheable(false)
                .asClass(ExerciseQuestionListBean::class.java)
    }

    /**
     * The path is the one fetchAnswers posts to; this GET reads one question by questionId.
     */
    open fun fetchQuestion(examinationId: Long, questionId: Long, courseUnitId: Long): Observable<Result<ExerciseQuestionBean>>? {
        return RxHttpService.get("api/student/examination/progress/question")
                .addBodyParam("examinationId", examinationId)
                .addBodyParam("questionId", questionId)
                .addBodyParam("courseUnitId", courseUnitId)
                .setCacheable(false)
                .asClass(ExerciseQuestionBean::class.java)
    }

    open fun fetchAnswers(answers: Map<String, Any?>): Observable<Result<ExerciseFetchAnswerBean>>? {
        val builder = RxHttpService.postJson("api/student/examination/progress/question")
        // Each map entry becomes one body param under its own key, so callers choose the field
        // names; an empty map posts none.
        for (j in answers) {
            builder.addBodyParam(j.key, j.value)
        }
        return builder.setCacheable(false).asClass(ExerciseFetchAnswerBean::class.java)
    }

    /**
     * Not open, unlike the other calls here, so subclasses can't replace it.
     */
    fun updateExamination(examinationId: Long, courseUnitId: Long): Observable<Result<BaseBean>> {
        return RxHttpService.postJson("api/student/examination/update")
                .addBodyParam("examinationId", examinationId)
                .addBodyParam("courseUnitId", courseUnitId)
                .setCacheable(false)
                .asClass(BaseBean::class.java)
    }

    /**
     * Posts elapsedTime with both ids; the answer is parsed only as the BaseBean envelope.
     */
    open fun saveProgress(examinationId: Long, courseUnitId: Long, elapsedTime: Long): Observable<Result<BaseBean>>? {
        return RxHttpService.postJson("api/student/examination/progress")
                .addBodyParam("examinationId", examinationId)
                .addBodyParam("courseUnitId", courseUnitId)
                .addBodyParam("elapsedTime", elapsedTime)
                .setCacheable(false)
                .asClass(BaseBean::class.java)
    }

    /**
     * Unlike saveProgress this is a GET, to the refresh path, with the value sent under "time".
     */
    open fun refreshTime(examinationId: Long, courseUnitId: Long, time: Long): Observable<Result<BaseBean>>? {
        return RxHttpService.get("api/student/examination/progress/time/refresh")
                .addBodyParam("examinationId", examinationId)
                .addBodyParam("courseUnitId", courseUnitId)
                .addBodyParam("time", time)
                .setCacheable(false)
                .asClass(BaseBean::class.java)
    }

}
