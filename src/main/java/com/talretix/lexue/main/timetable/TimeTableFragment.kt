/*
 * Drives a timetable screen: a calendar view on top and a lesson list below, both fed by
 * TimeTableViewModel. Choosing a day sets selectedDate, highlights matching list rows and calls
 * loadWeek, whose result fills the list and the loading, empty or error states. loadMonth calls
 * loadPreviousWeek, whose successful results only colour day marks on the calendar through
 * markSchemes. monthMode decides whether week results also mark the calendar and whether the list
 * scrolls to the selected row. initData must run before any selection, since it assigns the
 * lateinit listAdapter and viewModel.
 */
package com.talretix.lexue.main.timetable

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.talretix.lexue.R
import com.talretix.lexue.lessen.intro.LiveFloatingBarManager
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.DateUtil
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ValueParser
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexuelibrary.view.recyclerview.SmoothScrollLinearLayoutManager
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.view.DatePickerPopup
import com.talretix.lexueui.vo.TimeTableBean
import kotlinx.android.synthetic.main.fragment_lexue_time_table.*
import java.util.Date

class TimeTableFragment : BaseLoadingFragment() {

    /**
     * Makes the layout listener measure calendar_layout only on the first layout pass.
     */
    private var calendarMeasured = false

    var loaded = false

    /**
     * The loading dialog can be dismissed with back or with a touch outside it, so a slow request
     * does not lock the screen.
     */
    override fun createLoadingDialog(context: Context): Dialog {
        val dialog = super.createLoadingDialog(context)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }


    override fun initView(view: View, savedInstanceState: Bundle?) {
    }

    /**
     * Starts as true, so onResume sends the timetable notify even before any visibility change is
     * reported.
     */
    private var visibleToUser = true

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        visibleToUser = isVisible
        if(visibleToUser){
            LiveFloatingBarManager.onNotify(LiveFloatingBarManager.Notify.timetable)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // When the fragment has no context, no listeners, adapter or observers are set up.
        val context = context ?: return


        tv_today.setOnClickListener(object : ThrottledClickListener(){
            override fun onSingleClick(v: View) {
                showToday()
            }
        })

        layout_date.setOnClickListener(object : ThrottledClickListener(){
            override fun onSingleClick(v: View) {
                // If the labels cannot be parsed, the catch below leaves this at the current date
                // and time, and the picker opens there.
                val calendar = java.util.Calendar.getInstance()
                val month = tv_month.text.toString()
                val year = tv_year.text.toString()
                try{
                    // the year label wraps the number in one leading and one trailing character
                    val y = year.substring(1,year.length-1)
                    // The month label holds a plain 1–12 number from showCalendar or
                    // showJavaCalendar, so "3" becomes month index 2, day 1.
                    val m = month.toInt()
                    calendar.set(y.toInt(), m-1, 1)
                }catch (t: Throwable){
                    t.printStackTrace()
                }
                val pickerPopup = DatePickerPopup.createDatePicker(context, calendar, object : DatePickerPopup.DateSelectListener{
                    override fun onDateSelected(date: Date) {
                        showDate(date)
                    }
                })
                pickerPopup.showAtLocation(layout_date, Gravity.TOP, 0,0)
            }
        })


        // A row is highlighted when its arrangeDate text equals selectedDate, which refreshForDate
        // sets.
        listAdapter = object : TimeTableAdapter(context){
            override fun shouldHighlight(item: TimeTableBean.DataBean.ListBean): Boolean {
                return TextUtils.equals(item.arrangeDate, selectedDate)
            }
        }
        recycler_view.layoutManager = SmoothScrollLinearLayoutManager(context)
        recycler_view.adapter = listAdapter

        // ViewModelProviders.of(this) scopes the view model to this fragment.
        viewModel = ViewModelProviders.of(this).get(TimeTableViewModel::class.java)
        // The error view is shown only while loaded is false. Every week request starts with
        // PROGRESSING, which clears loaded, so a failed week replaces the list of the week before.
        viewModel.getCurrentWeek().observe(this, Observer { it ->
            when (it?.state) {
                State.PROGRESSING -> {
                    loaded = false
                    showLoading()
                }
                State.SUCCESS -> {

                    loaded = true
                    hideLoading()

                    val data = it.resp.data
                    showData(data)
                }
                State.FAILED -> {
                    hideLoading()
                    if(loaded){
                        return@Observer
                    }
                    showErrorState()
                }
                else -> {
                }
            }
        })

        // Previous-week results only add calendar marks; failures and empty lists change nothing
        // on screen.
        viewModel.getPreviousWeek().observe(this, Observer { it ->
            when (it?.state) {
                State.SUCCESS -> {
                    val data = it.resp.data
                    if(data?.list != null){
                        markSchemes(data.list!!)
                    }
                }
                else -> {
                }
            }
        })

        setupCalendarListeners()

    }

    /**
     * Mirrors the calendar's month or week display, kept current by the view-change listener; it
     * starts in month mode.
     */
    var monthMode = true

    private fun setupCalendarListeners() {
        calendar_view.setOnYearChangeListener(EmptyYearChangeListener)
        calendar_view.setOnMonthChangeListener(EmptyMonthChangeListener())
        calendar_view.setOnWeekChangeListener(EmptyWeekChangeListener())
        // A click selects the day and loads that week. A selection that is not a click also
        // reloads the month marks in month mode, but in week mode it only selects.
        calendar_view.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener{
            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                if(calendar == null)
                    return
                if(isClick){
                    if(!selectDay(calendar))
                        refreshForDate(calendar)
                }else{
                    if(monthMode){
                        pickDay(calendar)
                        loadMonth(calendar)
                    }else{
                        selectDay(calendar)
                    }
                }
            }

            override fun onCalendarOutOfRange(calendar: Calendar?) {

            }

        })

        // Going back to month view reloads the marks for whatever day the calendar has selected.
        calendar_view.setOnViewChangeListener(object: CalendarView.OnViewChangeListener {
            override fun onViewChange(isMonthMode: Boolean) {
                monthMode = isMonthMode
                if(isMonthMode){
                    val selectedCalendar = calendar_view.selectedCalendar
                    loadMonth(selectedCalendar)
                }
            }
        })
        // On the first layout, calendar_layout is measured at the exact screen width; a height
        // spec of 0 is UNSPECIFIED with size 0.
        calendar_view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if(!calendarMeasured) {
                    calendarMeasured = true
                    val context = context ?: return
                    val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(context), View.MeasureSpec.EXACTLY)
                    calendar_layout.measure(widthMeasureSpec, 0)
                }
            }

        })
    }


    private fun showToday() {
        showJavaCalendar(java.util.Calendar.getInstance())
    }

    /**
     * The library Calendar uses months 1–12 and java.util.Calendar uses 0–11, hence the -1 here
     * and the +1 when writing the label. The view null checks guard calls made after the view is
     * gone.
     */
    private fun showCalendar(calendar: Calendar?) {
        if(calendar != null){
            val javaCalendar = java.util.Calendar.getInstance()
            javaCalendar.set(calendar.year, calendar.month-1,  calendar.day)
            if(tv_year != null && tv_month != null){
                tv_year.text = getString(R.string.time_table_year, javaCalendar.get(java.util.Calendar.YEAR))
                tv_month.text = (javaCalendar.get(java.util.Calendar.MONTH) + 1).toString()
            }
        }
    }



    lateinit var listAdapter : TimeTableAdapter



    /**
     * This is compared to each item's arrangeDate with TextUtils.equals, so
     * DateUtil.formatDate must produce the same text for an item to be highlighted.
     */
    var selectedDate = ""
        private set


    /**
     * A null or empty list shows the empty marker. In week mode the week's own items also mark the
     * calendar; in month mode marking comes from the previous-week observer.
     */
    private fun showData(data: TimeTableBean.DataBean?) {
        if(data == null || data.list == null || data.list.isEmpty()){
            showEmptyState()
            return
        }
        if(!monthMode){
            markSchemes(data.list)
        }
        val items = mutableListOf<Any>()
        // The items are copied into a new List<Any> because the adapter list also holds Int marker
        // items (see showEmptyState).
        items.addAll(data.list!!)
        listAdapter.items = items
    }


    /**
     * Updates the year and month labels, selects the day (which loads its week), loads month marks
     * and scrolls the calendar. The library Calendar gets month+1 because it counts from 1.
     */
    private fun showJavaCalendar(calendar: java.util.Calendar) {
        tv_year.text = getString(R.string.time_table_year, calendar.get(java.util.Calendar.YEAR))
        tv_month.text = (calendar.get(java.util.Calendar.MONTH) + 1).toString()
        val instance = Calendar()
        instance.setYear(calendar.get(java.util.Calendar.YEAR))
        instance.setMonth(calendar.get(java.util.Calendar.MONTH)+1)
        instance.setDay(calendar.get(java.util.Calendar.DAY_OF_MONTH))
        selectDay(instance)
        loadMonth(instance)
        calendar_view.scrollToCalendar(instance.year, instance.month, instance.day)
    }

    private fun showDate(date: Date) {
        // A date from the picker is shown through the calendar returned by
        // DateUtil.getFirstDayOfMonth, not the exact day picked.
        val calendar = DateUtil.getFirstDayOfMonth(date)
        showJavaCalendar(calendar)
    }

    /**
     * Builds one mark per arrangeDate. Red (absence) wins for a date; otherwise the last item on
     * that date decides green (normal) or yellow. Example: items on one date flagged absent then
     * normal stay red, while normal then not normal ends yellow.
     */
    private fun markSchemes(list: List<TimeTableBean.DataBean.ListBean>) {
        val context = context ?: return
        if(list.isEmpty())
            return
        val green = ResourceUtils.getColor(context.resources, R.color._1FCF7C)
        val red = ResourceUtils.getColor(context.resources, R.color._FA8C64)
        val yellow = ResourceUtils.getColor(context.resources, R.color._FF9500)
        val schemes = hashMapOf<String, Calendar>()
        for (item in list){
            var absence = item.isAbsence
            val scheme = schemes[item.arrangeDate]
            // A date already red from an earlier item stays red, whatever later items on that date
            // say.
            val alreadyAbsent = scheme != null && scheme.schemeColor == red
            if (alreadyAbsent) absence = true
            val color = if (absence) red else if (item.isNormal) green else yellow
            // A date too short to cut throws here and is skipped. Unparsable parts fall back to
            // 2018, 1 and 1.
            try {
                // arrangeDate is laid out as yyyy?MM?dd
                schemes[item.arrangeDate] = createScheme(ValueParser.parseInt(item.arrangeDate.substring(0, 4), 2018), ValueParser.parseInt(item.arrangeDate.substring(5, 7), 1), ValueParser.parseInt(item.arrangeDate.substring(8, 10), 1), color, "")
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
        calendar_view.setSchemeDate(schemes)
    }
    private fun pickDay(calendar: Calendar) {
        selectDay(calendar)
    }

    /**
     * Highlights right away from the current list, then requests the week for this date. It always
     * returns true.
     */
    private fun selectDay(calendar: Calendar): Boolean {
        refreshForDate(calendar)
        viewModel.loadWeek(calendar.toDate())

        return true

    }
    private fun loadMonth(calendar: Calendar) {
        // The Date carries the current time of day, because only year, month and day are set on a
        // fresh instance.
        viewModel.loadPreviousWeek(Date(calendar.toJavaCalendar().timeInMillis))
    }

    /**
     * Reformats selectedDate, redraws so highlights update, then finds the first highlighted row.
     * index counts every item, marker items included, so it matches adapter positions; the list
     * scrolls only in week mode.
     */
    private fun refreshForDate(calendar: Calendar?) {
        showCalendar(calendar)
        selectedDate = if(calendar == null) "" else DateUtil.formatDate(calendar.toDate().time)
        listAdapter.notifyDataSetChanged()
        var index = 0
        listAdapter.items.let{
            for(e in it){
                if (e is TimeTableBean.DataBean.ListBean) {

                    if (listAdapter.shouldHighlight(e)) {
                        if (!monthMode && recycler_view != null)
                            recycler_view.smoothScrollToPosition(index)
                        break
                    }
                }
                index++
            }
        }
    }

    /**
     * getInstance() starts at now, so hour, minute and second are kept from the current time; only
     * the date fields change.
     */
    private fun Calendar.toJavaCalendar(): java.util.Calendar {
        val calendar = java.util.Calendar.getInstance()
        calendar.set(year, month-1, day)
        return calendar

    }

    /**
     * Uses the same conversion as toJavaCalendar, so both carry the current time of day.
     */
    private fun Calendar.toDate(): Date {
        val calendar = java.util.Calendar.getInstance()
        calendar.set(year, month - 1, day)
        return Date(calendar.timeInMillis)
    }


    private fun showEmptyState() {
        val items = mutableListOf<Any>()
        // marker item for the empty view
        items.add(8)
        listAdapter.items = items
    }

    private fun showErrorState() {
        val items = mutableListOf<Any>()
        // marker item for the error view
        items.add(4)
        listAdapter.items = items
    }


    lateinit var viewModel:TimeTableViewModel

    override fun getLayoutId(): Int {
        return R.layout.fragment_lexue_time_table
    }

    /**
     * The library Calendar's month is 1–12, as markSchemes passes it from the MM part of
     * arrangeDate.
     */
    private fun createScheme(year: Int, month: Int, day: Int, color: Int, desc: String?): Calendar {
        val calendar = Calendar()
        calendar.setYear(year)
        calendar.setMonth(month)
        calendar.setDay(day)
        calendar.setSchemeColor(color)
        calendar.setScheme(desc)
        return calendar
    }


    /**
     * The loading dialog is skipped while the fragment is not visible, but the PROGRESSING branch
     * still clears loaded.
     */
    override fun showLoading() {
        if(isVisible)
            super.showLoading()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * These listeners have empty bodies; setupCalendarListeners registers them for year, month and
     * week changes.
     */
    private object EmptyYearChangeListener : CalendarView.OnYearChangeListener{
        override fun onYearChange(year: Int) {

        }
    }

    class EmptyMonthChangeListener : CalendarView.OnMonthChangeListener{
        override fun onMonthChange(year: Int, month: Int) {

        }
    }

    class EmptyWeekChangeListener : CalendarView.OnWeekChangeListener{
        override fun onWeekChange(weekCalendars: MutableList<Calendar>?) {

        }
    }

    /**
     * This repeats the notify from onVisibilityChanged for a fragment that resumes while shown.
     */
    override fun onResume() {
        super.onResume()
        if(visibleToUser){
            LiveFloatingBarManager.onNotify(LiveFloatingBarManager.Notify.timetable)
        }
    }

}
