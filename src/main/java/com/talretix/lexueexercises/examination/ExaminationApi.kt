/*
 * Builds the two network requests an examination needs: submitting a finished paper and reading
 * its answer card. Each method only configures an RxHttpService request and returns its Observable
 * of Result, with caching switched off for both.
 */
package com.talretix.lexueexercises.examination

import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExaminationQuestionListBean
import io.reactivex.Observable

class ExaminationApi {

    /**
     * 提交试卷
     */
    fun submitExamination(examinationId: Long, time: Long, answer: List<Any>)
            : Observable<Result<BaseBean>> {
        // The examination id, the time and the answer list all go into the JSON body, the list
        // unchanged under the "questions" key.
        return RxHttpService.postJson("api/student/exam")
                .addBodyParam("examinationId", examinationId)
                .addBodyParam("time", time)
                .addBodyParam("questions", answer)
                .setCacheable(false)
                .asClass(BaseBean::class.java)
    }

    /**
     * 请求答题卡数据
     */
    fun getAnswerCard(examinationId: Long) : Observable<Result<ExaminationQuestionListBean>> {
        // The examination id is the only parameter, and the response is parsed into
        // ExaminationQuestionListBean.
        return RxHttpService.get("api/student/exam/answer/card")
                .addBodyParam("examinationId", examinationId)
                .setCacheable(false)
                .asClass(ExaminationQuestionListBean::class.java)
    }
}
