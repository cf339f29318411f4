/*
 * Serves timetable data to UI observers as ResponseResource values in LiveData, reading from an
 * in-memory cache keyed by a range's first and last formatted days and querying
 * TimeTableRepository on a miss. loadWeek publishes the week containing a date to currentWeek,
 * then fetches the previous and next weeks in the background so later calls can hit the cache. A
 * set of in-flight week start dates stops those background fetches from being issued twice.
 * loadPreviousWeek fills previousWeek with a range around a month, and onCleared disposes all
 * outstanding requests.
 */
package com.talretix.lexue.main.timetable

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.utils.DateUtil
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexueui.vo.TimeTableBean
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Date

class TimeTableViewModel: ViewModel () {

    /**
     * Holds only the latest loadWeek query. loadWeek disposes it before starting another, so a
     * slower earlier week cannot overwrite currentWeek after a newer one.
     */
    private var pendingRequest: Disposable? = null

    private val disposables: CompositeDisposable = CompositeDisposable()

    private val cache: TimeTableCache = TimeTableCache()
    private val requestedWeeks: RequestedWeeks = RequestedWeeks()

    private fun formatDate(calendar: Calendar): String {
        return DateUtil.formatDate(calendar.timeInMillis)
    }

    private  fun prefetchNeighborWeeks(date: Date) {
        val previousWeek = DateUtil.getPreviousWeek(date)
        prefetchWeek(previousWeek)
        val nextWeek = DateUtil.getNextWeek(date)
        prefetchWeek(nextWeek)
    }

    private fun prefetchWeek(otherWeek: Date) {
        // This is a placeholder pair. The map below replaces it with the week's first and last day
        // before any later stage reads it, and all the chain's lambdas share it through this
        // captured variable.
        var dates: Array<String> = arrayOf("", "")
        disposables.add(Observable.just(otherWeek)
                .map {
                    formatDate(DateUtil.getFirstDayOfWeek(otherWeek))
                }
                .filter {
                    // Skips a week whose fetch is already in flight. Weeks are tracked by their
                    // first day only.
                    !requestedWeeks.isRequested(it)
                }
                .map {
                    dates = arrayOf(it, formatDate(DateUtil.getLastDayOfWeek(otherWeek)))
                }
                .filter {
                    // Skips weeks that are already cached, so prefetching only fetches what
                    // loadWeek would otherwise miss.
                    cache.getWeek(dates[0], dates[1]) == null
                }
                .map {
                    requestedWeeks.markRequested(dates[0])
                }
                .observeOn(Schedulers.io())
                .flatMap {
                    api.queryTimeTable(dates[0], dates[1])
                }
                .subscribe({
                    // The week is unmarked on both success and error. A failed week can therefore
                    // be retried by a later prefetch, while a successful one is filtered out by
                    // the cache check.
                    requestedWeeks.unmarkRequested(dates[0])
                    val bean = it.value
                    cache.putWeek(dates[0], dates[1], bean)
                    LogUtils.verbose("request $otherWeek ok")
                }, {
                    requestedWeeks.unmarkRequested(dates[0])
                }))
    }

    class TimeTableCache {

        private val weeks: HashMap<String, TimeTableBean> = HashMap()

        fun getWeek(firstDayOfWeek: String, lastDayOfWeek: String): TimeTableBean? {
            // The key joins both days with an underscore, so a week and a month span with the same
            // first day stay separate entries.
            val key = firstDayOfWeek + "_" + lastDayOfWeek
            return weeks[key]
        }

        fun putWeek(firstDayOfWeek: String, lastDayOfWeek: String, bean: TimeTableBean) {
            val key = firstDayOfWeek + "_" + lastDayOfWeek
            weeks.put(key, bean)
        }
    }

    class RequestedWeeks {
        private val dates: HashSet<String> = HashSet()

        fun markRequested(date: String) {
            dates.add(date)
        }

        fun unmarkRequested(date: String) {
            dates.remove(date)
        }

        fun isRequested(date: String): Boolean {
            return dates.contains(date)
        }
    }

    private val api = TimeTableRepository()

    private val currentWeek = MutableLiveData<ResponseResource<TimeTableBean>>()

    fun loadWeek(date: Date) {
        val firstDay = formatDate(DateUtil.getFirstDayOfWeek(date))
        val lastDay = formatDate(DateUtil.getLastDayOfWeek(date))
        val cached = cache.getWeek(firstDay, lastDay)
        // This is disposed even on a cache hit, so an older query that is still running cannot
        // replace the cached week posted below.
        pendingRequest?.dispose()
        if (cached != null) {
            currentWeek.value = ResponseResource.success(cached)
        } else {
            // On a cache miss, loading is posted when the query is subscribed. On success, the
            // bean is cached before it is published.
            pendingRequest = api.queryTimeTable(firstDay, lastDay)
                    .doOnSubscribe { currentWeek.value = ResponseResource.loading() }
                    .subscribe({
                        val bean = it.value
                        cache.putWeek(firstDay, lastDay, bean)
                        currentWeek.value = ResponseResource.success(bean)
                    }, {
                        currentWeek.value = ResponseResource.error(it)
                    })
        }
        //后台获取左右两个周的课程表
        prefetchNeighborWeeks(date)
    }

    fun getCurrentWeek(): LiveData<ResponseResource<TimeTableBean>> {
        return currentWeek
    }

    private val previousWeek = MutableLiveData<ResponseResource<TimeTableBean>>()

    fun loadPreviousWeek(date: Date) {
        // Widen the range by six days on each side
        val beginDate = DateUtil.getFirstDayOfMonth(date)
        beginDate.add(Calendar.DATE,-7 + 1)
        val endDate = DateUtil.getLastDayOfMonth(date)
        endDate.add(Calendar.DATE,+7 - 1)
        // A 30-day month gives a 42-day span. These two strings serve as both the cache key and
        // the query range.
        val firstDay = formatDate(beginDate)
        val lastDay = formatDate(endDate)
        val cached = cache.getWeek(firstDay, lastDay)
        if (cached != null) {
            previousWeek.value = ResponseResource.success(cached)
            return
        }
        // Unlike loadWeek, this does not cancel an earlier call's request, so each request still
        // posts to previousWeek when it completes.
        disposables.add(api.queryTimeTable(firstDay, lastDay)
                .doOnSubscribe { previousWeek.value = ResponseResource.loading() }
                .subscribe({
                    val bean = it.value
                    cache.putWeek(firstDay, lastDay, bean)
                    previousWeek.value = ResponseResource.success(bean)
                }, {
                    previousWeek.value = ResponseResource.error(it)
                }))
    }

    fun getPreviousWeek(): LiveData<ResponseResource<TimeTableBean>> {
        return previousWeek
    }

    override fun onCleared() {
        super.onCleared()
        pendingRequest?.dispose()
        // Any prefetch or month request still running is disposed here, and its callbacks are not
        // invoked afterwards.
        disposables.dispose()
    }
}
