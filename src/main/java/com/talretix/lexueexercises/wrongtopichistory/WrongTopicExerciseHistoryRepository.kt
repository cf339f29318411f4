package com.talretix.lexueexercises.wrongtopichistory

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseListBean

import io.reactivex.q

class WrongTopicExerciseHistoryRepository {

    /**
     * page and pageSize are sent as pageIndex and pageSize. category is the same fixed value on
     * every call.
     */
    fun fetchWrongTopics(courseId: Long, page: Int, pageSize: Int): q<Result<WrongTopicExerciseListBean>> {
        return RxHttpService.get("api/student/question/error/list")
                .addParam("courseId", courseId)
                .addParam("category", 2)
                .addParam("pageIndex", page)
                .addParam("pageSize", pageSize)
                .cache(false)
                .execute(WrongTopicExerciseListBean::class.java)
    }
}
