/*
 * Builds two non-cacheable GET requests, one for the course list and one for a page of exercises.
 * Each returns an Observable of Result typed by the bean class given to asClass.
 */
package com.talretix.lexueexercises.exerciseslist

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExerciseCourseListBean
import com.talretix.lexueui.vo.exercise.ExerciseListBean
import io.reactivex.Observable

class ExercisesListRepository {
    fun getCourseList(): Observable<Result<ExerciseCourseListBean>> {
        val request = RxHttpService.get("api/student/examination/course/list")
            .setCacheable(false)
        return request.asClass(ExerciseCourseListBean::class.java)
    }

    /**
     * isPass is sent as an Int, not a Boolean, and all four values are added as body params on the
     * GET request.
     */
    fun getExerciseList(
        courseIds: String,
        isPass: Int,
        pageIndex: Int,
        pageSize: Int
    ): Observable<Result<ExerciseListBean>> {
        val request = RxHttpService.get("api/student/examination/list")
            .addBodyParam("courseIds", courseIds)
            .addBodyParam("isPass", isPass)
            .addBodyParam("pageIndex", pageIndex)
            .addBodyParam("pageSize", pageSize)
            .setCacheable(false)
        return request.asClass(ExerciseListBean::class.java)
    }

}
