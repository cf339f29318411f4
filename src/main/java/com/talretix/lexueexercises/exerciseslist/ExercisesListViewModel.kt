/*
 * Drives paged loading of the exercise list and loading of the course list, publishing each
 * through LiveData. Every exercise request captures the page and a generation number. Results from
 * a request older than the latest reload are dropped, and the page advances only on an accepted
 * success. The course filter set by reloadWithCourseIds stays in force for later pages.
 */
package com.talretix.lexueexercises.exerciseslist

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexueui.vo.exercise.ExerciseCourseListBean
import com.talretix.lexueui.vo.exercise.ExerciseListBean

class ExercisesListViewModel : ViewModel() {

    /**
     * Next page to request: it starts at 1 and is incremented after each accepted success.
     */
    var page = 1

    private var pageSize = 10

    private val repository = ExercisesListRepository()

    //习题列表
    private val exerciseListLiveData = MutableLiveData<ResponseResource<ExerciseListBean>>()
    //课程列表
    private val courseListLiveData = MutableLiveData<ResponseResource<ExerciseCourseListBean>>()
    //未完成完成总数
    private val countLiveData = MutableLiveData<ResponseResource<IntArray>>()

    /**
     * Course filter sent with every exercise request, kept across pages until reloadWithCourseIds
     * replaces it.
     */
    private var courseIds: String = ""

    /**
     * Incremented on each reload. Example: page 3 is pending under generation 1, then a reload
     * makes it 2 and resets page to 1. The page 3 result is ignored and does not bump page.
     */
    private var loadGeneration = 0

    fun getExerciseListData(): LiveData<ResponseResource<ExerciseListBean>> = exerciseListLiveData

    fun getCourseListData(): LiveData<ResponseResource<ExerciseCourseListBean>> = courseListLiveData

    fun reloadFirstPage(isPass: Boolean) {
        loadGeneration++
        page = 1
        loadExerciseList(isPass)
    }

    fun reloadWithCourseIds(isPass: Boolean, courseIds: String) {
        this.courseIds = courseIds
        loadGeneration++
        page = 1
        loadExerciseList(isPass)
    }

    fun loadExerciseList(isPass: Boolean) {
        // Captured so the result is tagged with the page it answers, even if page changes before
        // the response arrives.
        val currentPage = page
        val generation = loadGeneration
        // isPass is sent as 1 for passed and 0 for unpassed.
        repository.getExerciseList(courseIds,
                if (isPass) 1 else 0,
                page,
                pageSize)
                .doOnSubscribe { exerciseListLiveData.value = ResponseResource.loading() }
                .subscribe(
                        { t ->
                            if (generation != loadGeneration) return@subscribe
                            exerciseListLiveData.value = ResponseResource.success(t.value, currentPage)
                            // Only a success advances page, so after a failure the next
                            // loadExerciseList asks for the same page again.
                            page++
                        },
                        { throwable ->
                            if (generation != loadGeneration) return@subscribe
                            exerciseListLiveData.value = ResponseResource.error(throwable, currentPage)
                        })
    }

    fun loadCourseList(isPass: Boolean) {
        repository.getCourseList()
                .doOnSubscribe { courseListLiveData.value = ResponseResource.loading() }
                .subscribe(
                        {
                            val item = ResponseResource.success(it.value)
                            // extra carries the tab flag so the activity's observer knows which
                            // tab the menu belongs to.
                            item.extra = isPass
                            courseListLiveData.value = item
                        },
                        { throwable -> courseListLiveData.value = ResponseResource.error(throwable) })
    }

}
