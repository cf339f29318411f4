/*
 * Builds the two study-page GET requests, each parsed into its bean and returned as an Observable
 * of Result; only the live-arrangement request is marked cacheable.
 */
package com.talretix.lexue.main.study

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.LiveListBean
import com.talretix.lexueui.vo.UnfinishExaminationCountBean

import io.reactivex.Observable

class StudyRepository {
    fun getLiveArrange(): Observable<Result<LiveListBean>> {
        return RxHttpService.get("api/student/course/live/arrange").setCacheable(true).asClass(LiveListBean::class.java)
    }

    fun getUnfinishedExamCount(): Observable<Result<UnfinishExaminationCountBean>> {
        return RxHttpService.get("api/student/exam/unfinished/count").setCacheable(false).asClass(UnfinishExaminationCountBean::class.java)
    }
}
