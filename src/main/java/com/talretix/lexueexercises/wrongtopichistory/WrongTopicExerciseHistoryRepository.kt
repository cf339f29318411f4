/*
 * Builds the request for one page of a course's wrong-topic list: a GET to the error-list endpoint
 * carrying course id, a fixed category of 2, page index and page size, with caching off, parsed
 * into WrongTopicExerciseListBean.
 */
package com.talretix.lexueexercises.wrongtopichistory

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseListBean

import io.reactivex.Observable

class WrongTopicExerciseHistoryRepository {

    fun fetchWrongTopics(courseId: Long, page: Int, pageSize: Int): Observable<Result<WrongTopicExerciseListBean>> {
        return RxHttpService.get("api/student/question/error/list")
                .addBodyParam("courseId", courseId)
                .addBodyParam("category", 2)
                .addBodyParam("pageIndex", page)
                .addBodyParam("pageSize", pageSize)
                .setCacheable(false)
                .asClass(WrongTopicExerciseListBean::class.java)
    }
}
