/*
 * Holds two LiveData streams of ResponseResource, one for the examination list and one for the
 * course list, and exposes them read-only. Each fetch posts progressing when subscribed, then
 * success carrying the response value, or failed carrying the error. The course-id filter passed
 * to the two-argument load is kept, so later one-argument loads reuse it. The activity observes
 * the course stream and opens its menu from the success state.
 */
package com.talretix.lexueexercises.examinationlist

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexueui.vo.exercise.ExaminationListBean
import com.talretix.lexueui.vo.exercise.ExerciseCourseListBean

class ExaminationListViewModel : ViewModel() {
    private val repository: ExaminationListRepository = ExaminationListRepository()
    private val examinationListData = MutableLiveData<ResponseResource<ExaminationListBean>>()
    private val courseListData = MutableLiveData<ResponseResource<ExerciseCourseListBean>>()
    val examinationListLiveData: LiveData<ResponseResource<ExaminationListBean>> get() = examinationListData
    val courseListLiveData: LiveData<ResponseResource<ExerciseCourseListBean>> get() = courseListData
    /**
     * Holds the last filter given to loadExaminationList. The one-argument overload sends this
     * stored value again.
     */
    private var courseIds: String = ""

    private fun fetchExaminationList(refresh: Boolean) {
        // The refresh flag goes to the repository as 1 when true and 0 when false.
        repository.fetchExaminationList(courseIds, if (refresh) 1 else 0)
                .doOnSubscribe {
                    // Progressing is posted when the subscription starts, before any result, so
                    // observers can show loading first.
                    examinationListData.value = ResponseResource.progressing()
                }
                .subscribe(
                        {
                            examinationListData.value = ResponseResource.success(it.value)
                        },
                        {
                            examinationListData.value = ResponseResource.failed(it)
                        }
                )
    }

    fun loadExaminationList(refresh: Boolean) {
        fetchExaminationList(refresh)
    }

    fun loadExaminationList(refresh: Boolean, courseIds: String) {
        this.courseIds = courseIds
        fetchExaminationList(refresh)
    }

    @SuppressLint("CheckResult")
    fun fetchCourseList() {
        // Reports the same progressing, success and failed states, which the activity turns into
        // loading display and, when requested, the course menu.
        repository.fetchCourseList()
                .doOnSubscribe {
                    courseListData.value = ResponseResource.progressing()
                }
                .subscribe(
                        {
                            courseListData.value = ResponseResource.success(it.value)
                        },
                        {
                            courseListData.value = ResponseResource.failed(it)
                        }
                )
    }
}
