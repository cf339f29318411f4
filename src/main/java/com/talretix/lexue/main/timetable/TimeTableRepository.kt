package com.talretix.lexue.main.timetable

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.TimeTableBean

import io.reactivex.q

class TimeTableRepository {

    /**
     * Both dates are sent to the server exactly as given. Caching is turned off, so every call
     * makes a fresh request.
     */
    fun queryTimeTable(startDate: String, endDate: String): q<Result<TimeTableBean>> {
        return RxHttpService.get("api/student/course/arrange")
            .addParam("startDate", startDate)
            .addParam("endDate", endDate)
            .useCache(false)
            .execute(TimeTableBean::class.java)
    }
}
