/*
 * Requests the course arrangement for a start and end date string through RxHttpService, sending
 * both as body params with caching off and parsing the reply into Result<TimeTableBean>.
 */
package com.talretix.lexue.main.timetable

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.TimeTableBean

import io.reactivex.Observable

class TimeTableRepository {

    fun queryTimeTable(startDate: String, endDate: String): Observable<Result<TimeTableBean>> {
        return RxHttpService.get("api/student/course/arrange")
            .addBodyParam("startDate", startDate)
            .addBodyParam("endDate", endDate)
            .setCacheable(false)
            .asClass(TimeTableBean::class.java)
    }
}
