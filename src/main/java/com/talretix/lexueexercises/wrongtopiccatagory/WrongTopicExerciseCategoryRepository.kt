package com.talretix.lexueexercises.wrongtopiccatagory

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseCatagoryBean
import io.reactivex.q

class WrongTopicExerciseCategoryRepository {

    /**
     * forceRefresh is handed unchanged to cache(). The body is parsed into
     * WrongTopicExerciseCatagoryBean and emitted wrapped in Result.
     */
    fun fetchCategories(forceRefresh: Boolean): q<Result<WrongTopicExerciseCatagoryBean>> {
        return RxHttpService.get("api/student/question/error/course/list")
                .cache(forceRefresh)
                .parse(WrongTopicExerciseCatagoryBean::class.java)
    }

}
