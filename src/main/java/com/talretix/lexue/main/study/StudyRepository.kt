package com.talretix.lexue.main.study

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.LiveListBean
import com.talretix.lexueui.vo.UnfinishExaminationCountBean

import io.reactivex.q

class StudyRepository {
    /**
     * Only this request passes true to cache; the exam count below passes false.
     */
    fun getLiveArrange(): q<Result<LiveListBean>> {
        return RxHttpService.get("api/student/course/live/arrange").cache(true).asClass(LiveListBean::class.java)
    }

    fun getUnfinishedExamCount(): q<Result<UnfinishExaminationCountBean>> {
        return RxHttpService.get("api/student/exam/unfinished/count").cache(false).asClass(UnfinishExaminationCountBean::class.java)
    }
}
