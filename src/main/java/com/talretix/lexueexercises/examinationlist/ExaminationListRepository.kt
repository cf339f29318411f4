/*
 * Builds the two GET requests behind the examination list screen. Each is returned as an
 * Observable of a parsed Result, with setCacheable(false) on both.
 */
package com.talretix.lexueexercises.examinationlist

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExaminationListBean
import com.talretix.lexueui.vo.exercise.ExerciseCourseListBean
import io.reactivex.Observable

class ExaminationListRepository {

    fun fetchCourseList(): Observable<Result<ExerciseCourseListBean>> {
        return RxHttpService.get("api/student/exam/course/list")
                .setCacheable(false)
                .asClass(ExerciseCourseListBean::class.java)
    }

    /**
     * courseIds is the comma-joined id string built by the fragment's loadCourses, or empty when
     * there is no filter. isPass is sent as an Int.
     */
    fun fetchExaminationList(courseIds: String, isPass: Int): Observable<Result<ExaminationListBean>> {
        return RxHttpService.get("api/student/exam/list")
                .addBodyParam("courseIds", courseIds)
                .addBodyParam("isPass", isPass)
                .setCacheable(false)
                .asClass(ExaminationListBean::class.java)
    }

}
