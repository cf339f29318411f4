/*
 * Builds an uncached GET request for one page of a course's wrong-answer list, always with
 * category 1. The response is parsed into WrongTopicExerciseListBean and wrapped in Result as an
 * Observable.
 */
package com.talretix.lexueexercises.wrongtopiclist

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseListBean
import io.reactivex.Observable

class WrongTopicExerciseListRepository {
    fun fetchWrongTopicList(courseId: Long, pageIndex: Int, pageSize: Int): Observable<Result<WrongTopicExerciseListBean>> {
        return RxHttpService.get("api/student/question/error/list")
                .addBodyParam("courseId", courseId)
                .addBodyParam("category", 1)
                .addBodyParam("pageIndex", pageIndex)
                .addBodyParam("pageSize", pageSize)
                .setCacheable(false)
                .asClass(WrongTopicExerciseListBean::class.java)
    }
}
