/*
 * Builds a GET request for one page of all courses through RxHttpService. It returns an Observable
 * whose Result is parsed as AllLessensBean.
 */
package com.talretix.lexue.lessen.alllessens

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.AllLessensBean
import io.reactivex.Observable

class AllLessensApi {
    /**
     * The page index and size are sent as body params. useCache turns on the request's cacheable
     * flag.
     */
    fun fetchAllLessens(useCache: Boolean, pageIndex: Int, pageSize: Int): Observable<Result<AllLessensBean>> {
        return RxHttpService.get("api/student/course/all")
                .addBodyParam("pageIndex", pageIndex)
                .addBodyParam("pageSize", pageSize)
                .setCacheable(useCache)
                .asClass(AllLessensBean::class.java)
    }
}
