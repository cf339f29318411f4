package com.talretix.lexueexercises.wrongtopicexercise

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.l

import com.talretix.lexueexercises.audio.ExerciseKeeper
import com.talretix.lexueexercises.exercises.ExercisesMainViewModel
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.base.ResponseResource

import io.reactivex.functions.Consumer

class WrongTopicExerciseMainViewModel : ExercisesMainViewModel() {

    private val result = l<ResponseResource<BaseBean>>()

    val resultLiveData: LiveData<ResponseResource<BaseBean>>
        get() = result

    override fun onCleared() {
        super.onCleared()

        // Releases the keeper entry for the same course unit and question ids, after the base
        // class has cleaned up.
        ExerciseKeeper.release(courseUnitId, questionId)
    }

    fun setErrorCategory(questionErrorId: Long) {
        // Does nothing unless the model is a WrongTopicExerciseModel; the category is always sent
        // as 2.
        if (model is WrongTopicExerciseModel) {
            val m = model as WrongTopicExerciseModel
            m.updateCategory(2, questionErrorId)
                    .a(Consumer { result.b(ResponseResource.loading()) })
                    .a(Consumer { r -> result.b(ResponseResource.success(r.body())) },
                            Consumer { e -> result.b(ResponseResource.error(e)) })
        }
    }

}
