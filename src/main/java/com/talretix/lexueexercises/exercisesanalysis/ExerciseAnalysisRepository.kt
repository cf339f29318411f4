package com.talretix.lexueexercises.exercisesanalysis

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExerciseAnalysisBean
import io.reactivex.q

open class ExerciseAnalysisRepository {

    /**
     * Open so it can be overridden. Both ids go out as request parameters, and every call builds a
     * new request.
     */
    open fun fetchAnalysis(resultId: Long, questionId: Long): q<Result<ExerciseAnalysisBean>> {
        return RxHttpService
                .get("api/student/examination/result/question")
                .addParam("resultId", resultId)
                .addParam("questionId", questionId)
                .cache(false)
                .execute(ExerciseAnalysisBean::class.java)
    }
}
