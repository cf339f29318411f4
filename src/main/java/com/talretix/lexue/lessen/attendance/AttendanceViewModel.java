/*
 * Holds two separate LiveData streams: the courses, from the repository's fetchCategories(false),
 * and one course's attendance, fetched by courseId. Each load posts loading when it is subscribed,
 * then either success or error into its own stream. loadAttendance remembers the id it was given,
 * and refresh() fetches that id again.
 */
package com.talretix.lexue.lessen.attendance;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.talretix.lexueexercises.wrongtopiccatagory.WrongTopicExerciseCategoryRepository;
import com.talretix.lexuelibrary.base.ResponseResource;
import com.talretix.lexuelibrary.net.RxHttpService;
import com.talretix.lexueui.vo.AttendanceBean;
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseCatagoryBean;

/**
 * The attendance screen's data: the student's courses (the course list the mistake book reads) and,
 * for one course, its finished and unfinished units. refresh() loads the last course again.
 */
public class AttendanceViewModel extends ViewModel {
    /**
     * The only source for the courses stream; this class reads nothing else from it.
     */
    private final WrongTopicExerciseCategoryRepository courseRepository = new WrongTopicExerciseCategoryRepository();
    private final MutableLiveData<ResponseResource<WrongTopicExerciseCatagoryBean>> courses = new MutableLiveData<>();
    private final MutableLiveData<ResponseResource<AttendanceBean>> attendance = new MutableLiveData<>();
    /**
     * Stays -1 until the first loadAttendance call, so calling refresh() before that sends
     * courseId -1.
     */
    private long courseId = -1;

    public LiveData<ResponseResource<WrongTopicExerciseCatagoryBean>> getCoursesLiveData() {
        return courses;
    }

    public LiveData<ResponseResource<AttendanceBean>> getAttendanceLiveData() {
        return attendance;
    }

    public void loadCourses() {
        courseRepository.fetchCategories(false)
                .doOnSubscribe(disposable -> courses.setValue(ResponseResource.loading()))
                .subscribe(result -> courses.setValue(ResponseResource.success(result.getValue())),
                        throwable -> courses.setValue(ResponseResource.error(throwable)));
    }

    /**
     * The id is stored before the request starts, so refresh() repeats it even if this request
     * fails.
     */
    public void loadAttendance(long courseId) {
        this.courseId = courseId;
        // A GET that carries courseId as a parameter; the answer is parsed as AttendanceBean, with
        // the cacheable flag set to false.
        RxHttpService.get("api/student/course/attendance")
                .addBodyParam("courseId", courseId)
                .setCacheable(false)
                .asClass(AttendanceBean.class)
                .doOnSubscribe(disposable -> attendance.setValue(ResponseResource.loading()))
                .subscribe(result -> attendance.setValue(ResponseResource.success(result.getValue())),
                        throwable -> attendance.setValue(ResponseResource.error(throwable)));
    }

    public void refresh() {
        loadAttendance(courseId);
    }
}
