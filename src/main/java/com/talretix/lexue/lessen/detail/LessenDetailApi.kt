/*
 * Builds two uncached GET requests for a student course's detail and a video's resource. Each is
 * keyed by a Long id and returns an Observable of a Result that wraps the bean parsed by asClass.
 */
package com.talretix.lexue.lessen.detail

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.LessenDetailBean
import com.talretix.lexueui.vo.LessenVideoBean
import io.reactivex.Observable

class LessenDetailApi {
    fun getCourseDetail(id: Long): Observable<Result<LessenDetailBean>> =
        RxHttpService.get("api/student/course/detail/{id}")
            .addQueryParam("id", id)
            .setCacheable(false)
            .asClass(LessenDetailBean::class.java)

    fun getVideoResource(id: Long): Observable<Result<LessenVideoBean>> =
        RxHttpService.get("api/student/video/resource/{id}")
            .addQueryParam("id", id)
            .setCacheable(false)
            .asClass(LessenVideoBean::class.java)
}
