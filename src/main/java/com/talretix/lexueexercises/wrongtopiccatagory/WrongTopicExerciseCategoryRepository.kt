package com.talretix.lexueexercises.wrongtopiccatagory

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseCatagoryBean
import io.reactivex.Observable

class WrongTopicExerciseCategoryRepository {

    /**
     * forceRefresh is handed unchanged to setCacheable(). The body is parsed into
     * WrongTopicExerciseCatagoryBean and emitted wrapped in Result.
     */
    fun fetchCategories(forceRefresh: Boolean): Observable<Result<WrongTopicExerciseCatagoryBean>> {
        return RxHttpService.get("api/student/question/error/course/list")
                .setCacheable(forceRefresh)
                .asClass(WrongTopicExerciseCatagoryBean::class.java)
    }

}
