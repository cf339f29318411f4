/*
 * Publishes the outcome of updating a wrong question's error category. setErrorCategory sends the
 * update through WrongTopicExerciseModel and pushes loading, success or error into resultLiveData.
 * Clearing the view model also recycles the matching ExerciseKeeper entry.
 */
package com.talretix.lexueexercises.wrongtopicexercise

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.talretix.lexueexercises.audio.ExerciseKeeper
import com.talretix.lexueexercises.exercises.ExercisesMainViewModel
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.base.ResponseResource

import io.reactivex.functions.Consumer

class WrongTopicExerciseMainViewModel : ExercisesMainViewModel() {

    private val result = MutableLiveData<ResponseResource<BaseBean>>()

    val resultLiveData: LiveData<ResponseResource<BaseBean>>
        get() = result

    override fun onCleared() {
        super.onCleared()

        // Releases the keeper entry for the same examination and course unit ids, after the base
        // class has cleaned up.
        ExerciseKeeper.recycle(examinationId, courseUnitId)
    }

    /**
     * Does nothing when the current model is not a WrongTopicExerciseModel. The category sent is
     * always the fixed value 2, with the given questionErrorId.
     */
    fun setErrorCategory(questionErrorId: Long) {
        if (model is WrongTopicExerciseModel) {
            val m = model as WrongTopicExerciseModel
            m.updateCategory(2, questionErrorId)
                    .doOnSubscribe(Consumer { result.setValue(ResponseResource.loading()) })
                    .subscribe(Consumer { r -> result.setValue(ResponseResource.success(r.body())) },
                            Consumer { e -> result.setValue(ResponseResource.error(e)) })
        }
    }

}
