package com.talretix.lexue.lessen.intro

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.LessenDetailBean
import io.reactivex.Observable

class LessenDetailRepository {
    /**
     * The {id} placeholder in the path is filled from the "id" param; forceLoad is passed to
     * setCacheable() unchanged.
     */
    fun fetchLessenDetail(id: Long, forceLoad:Boolean): Observable<Result<LessenDetailBean>> {
        return RxHttpService.get("api/student/course/detail/{id}")
                .addQueryParam("id", id)
                .setCacheable(forceLoad)
                .asClass(LessenDetailBean::class.java)
    }
}
