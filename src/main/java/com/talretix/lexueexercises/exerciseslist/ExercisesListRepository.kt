package com.talretix.lexueexercises.exerciseslist

import com.talretix.lexuelibrary.net.HttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExerciseCourseListBean
import com.talretix.lexueui.vo.exercise.ExerciseListBean
import io.reactivex.q

class ExercisesListRepository {
    /**
     * Cache is off so course and exercise lists always come from the server.
     */
    fun getCourseList(): q<Result<ExerciseCourseListBean>> {
        val request = HttpService.get("api/student/examination/course/list")
            .setCache(false)
        return request.asResult(ExerciseCourseListBean::class.java)
    }

    /**
     * courseIds is a comma-joined id list and may be empty. isPass is sent as an Int, not a
     * Boolean.
     */
    fun getExerciseList(
        courseIds: String,
        isPass: Int,
        pageIndex: Int,
        pageSize: Int
    ): q<Result<ExerciseListBean>> {
        val request = HttpService.get("api/student/examination/list")
            .add("courseIds", courseIds)
            .add("isPass", isPass)
            .add("pageIndex", pageIndex)
            .add("pageSize", pageSize)
            .setCache(false)
        return request.asResult(ExerciseListBean::class.java)
    }

}
