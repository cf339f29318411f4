package com.talretix.lexueexercises.examination

import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.ExaminationQuestionListBean
import io.reactivex.q

class ExaminationApi {

    /**
     * 提交试卷
     */
    fun submitExamination(examinationId: Long, time: Long, answer: List<Any>)
            : q<Result<BaseBean>> {
        // Posted as a JSON body so the answer list goes up as a nested array; caching is switched
        // off so every submission reaches the server.
        return RxHttpService.postJson("api/student/exam")
                .addParam("examinationId", examinationId)
                .addParam("time", time)
                .addParam("questions", answer)
                .setCache(false)
                .fromJson(BaseBean::class.java)
    }

    /**
     * 请求答题卡数据
     */
    fun getAnswerCard(examinationId: Long) : q<Result<ExaminationQuestionListBean>> {
        // Uncached, so each call fetches the answer card afresh.
        return RxHttpService.get("api/student/exam/answer/card")
                .addParam("examinationId", examinationId)
                .setCache(false)
                .fromJson(ExaminationQuestionListBean::class.java)
    }
}
