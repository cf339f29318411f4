/*
 * Shows a learner's attendance for one course at a time, split into a page of unfinished units and
 * a page of finished units. initData observes two LiveData streams from AttendanceViewModel and
 * starts the chain with loadCourses. A successful course load goes to bindCourseList, which
 * selects the first course through applyCourse. applyCourse hands the course id to the pager
 * adapter and requests attendance, whose result bindAttendanceData writes into the summary view
 * and both pages. Tapping the title opens a course menu that calls applyCourse again, and the info
 * icon shows a tip that hides itself after a delay.
 */
package com.talretix.lexue.lessen.attendance

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.talretix.lexue.R
import com.talretix.lexue.lessen.detail.LessenDetailActivity
import com.talretix.lexuelibrary.BaseListAdapter
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import com.talretix.lexuelibrary.ItemViewHolder
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.PopupUtils
import com.talretix.lexuelibrary.utils.SlideInAnimator
import com.talretix.lexuelibrary.utils.SpringHelper
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.recyclerview.GeneralRecyclerView
import com.talretix.lexuelibrary.view.tablayout.SlidingTabLayout
import com.talretix.lexuelibrary.view.tablayout.SlidingTabStrip
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.ui.PopupHelper
import com.talretix.lexueui.ui.StandardAccuracyCache
import com.talretix.lexueui.view.CusStateLayout
import com.talretix.lexueui.vo.AttendanceBean
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseCatagoryBean
import kotlinx.android.synthetic.main.activity_attendance.*
import kotlinx.android.synthetic.main.layout_attendance_list_menu.view.*
import kotlinx.android.synthetic.main.layout_item_attendance_menu.view.*
import kotlinx.android.synthetic.main.layout_item_lexue_study_attendance.view.*

class AttendanceActivity : BaseLoadingActivity() {

    private lateinit var viewModel: AttendanceViewModel

    private lateinit var tvTitle: TextView

    private lateinit var ivTitle: ImageView

    private lateinit var adapter: AttendancePagerAdapter

    // The tip popup is built on first use and then reused, and tipShown stays true until the
    // delayed callback runs. The handler belongs to the activity so that onDestroy can cancel a
    // pending callback.
    private var tipPopup: PopupWindow? = null
    private var tipShown = false
    private val handler = Handler()

    // While tipShown is true, taps do nothing. This holds even if the popup was closed early,
    // until the 3-second callback resets the flag.
    private fun showTip(view: View) {
        if (tipShown) {
            return
        }
        tipShown = true
        if (tipPopup == null) {
            // The tip text, with the value from StandardAccuracyCache.getCourseUnitPass, is filled
            // in only when the popup is created, so later shows reuse that text.
            tipPopup = PopupHelper.createTextPopup(this, getString(R.string.study_attendance_tips, StandardAccuracyCache.getCourseUnitPass(this)), Gravity.TOP, 0.96f)
        }
        tipPopup?.showAsDropDown(view)
        // auto-dismiss the tip after 3 seconds
        handler.postDelayed({
            if (tipPopup?.isShowing == true) {
                tipPopup?.dismiss()
            }
            // The flag is cleared whether or not the popup was still showing, so the next tap can
            // open the tip again.
            tipShown = false
        }, 3000)
    }

    // Assigned only when a non-empty course list arrives. The title click checks isInitialized, so
    // taps before loading or after an empty result do nothing.
    private lateinit var courseList: List<WrongTopicExerciseCatagoryBean.DataBean.ListBean>

    override fun initView(savedInstanceState: Bundle?) {
        val titleBar = cus_layout.init()
        val view = layoutInflater.inflate(R.layout.layout_attendance_title_view, titleBar, true)
        // The base title text is hidden because the inflated view, with the course name and arrow,
        // takes its place.
        titleBar.tvTitle.visibility = View.GONE
        tvTitle = view.findViewById(R.id.tv_title_attendance)
        ivTitle = view.findViewById(R.id.iv_title_attendance)
        // The arrow stays hidden until bindCourseList receives at least one course.
        ivTitle.visibility = View.GONE
        view.setOnClickListener {
            if (::courseList.isInitialized) {
                showCourseMenu(courseList)
            }
        }
        tvTitle.text = getString(R.string.study_attendance)

        val tvRight = LinearLayout(this)
        tvRight.orientation = LinearLayout.HORIZONTAL
        tvRight.gravity = Gravity.CENTER_VERTICAL
        val ivInfo = ImageView(this)
        ivInfo.setImageResource(R.drawable.icon_attendance_info)
        // The 16dp padding on both sides makes the info icon's tap area wider than the icon.
        ivInfo.setPadding(ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp16), 0, ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp16), 0)
        tvRight.addView(ivInfo)
        cus_layout.addToTitleBar(tvRight, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL)
        tvRight.setOnClickListener { showTip(tvRight) }

        adapter = AttendancePagerAdapter(this)
        view_pager.adapter = adapter
        // Only two pages exist, so a limit of 3 keeps both pages attached. The adapter also reuses
        // the same two layouts.
        view_pager.offscreenPageLimit = 3
        sliding_tab_layout.setDistributeEvenly(true)
        sliding_tab_layout.setTabStrip(SlidingTabStrip(this))
        sliding_tab_layout.setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {
            // Every tab position gets the same white indicator.
            override fun getIndicatorColor(position: Int): Int {
                return ResourceUtils.getColor(resources, R.color._FFFFFF)
            }
        })
        sliding_tab_layout.setRippleable(false)
        sliding_tab_layout.setViewPager(view_pager)
    }

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(AttendanceViewModel::class.java)
        // The course stream drives the whole screen's loading, failed and success states. Retry
        // shows loading again and repeats loadCourses.
        viewModel.getCoursesLiveData().observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            when (it.state) {
                State.PROGRESSING -> {
                    cus_layout.showLoading()
                }
                State.SUCCESS -> {
                    bindCourseList(it)
                }
                State.FAILED -> {
                    cus_layout.showFailed(View.OnClickListener {
                        cus_layout.showLoading()
                        viewModel.loadCourses()
                    })
                }
            }
        })
        // PROGRESSING is ignored here because loading is already visible: cus_layout from the
        // course load, or showLoading from applyCourse on a menu switch. Success and failure both
        // call hideLoading to end the activity-level overlay.
        viewModel.getAttendanceLiveData().observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            when (it.state) {
                State.PROGRESSING -> {
                }
                State.SUCCESS -> {
                    hideLoading()
                    cus_layout.clearState()
                    bindAttendanceData(it)
                }
                State.FAILED -> {
                    hideLoading()
                    cus_layout.showFailed(View.OnClickListener {
                        cus_layout.showLoading()
                        // Retry calls refresh, not loadCourses, so the course list and the
                        // selected title stay as they are.
                        viewModel.refresh()
                    })
                }
            }
        })
        // loadCourses is the only entry point; attendance is requested only after a course has
        // been applied.
        viewModel.loadCourses()
    }

    private fun bindCourseList(it: ResponseResource<WrongTopicExerciseCatagoryBean>) {
        // A null response, null data, null list or empty list all end in the course-empty state.
        // Otherwise the first course is applied with isInitial true, because cus_layout is still
        // showing loading.
        if (it.resp?.data?.list?.isNotEmpty() == true) {
            courseList = it.resp?.data?.list!!
            ivTitle.visibility = View.VISIBLE
            courseList[0].apply {
                applyCourse(true, this.courseName, this.courseId)
            }
        } else {
            cus_layout.showEmpty(R.string.study_attendance_course_empty)
        }
    }

    private fun bindAttendanceData(it: ResponseResource<AttendanceBean>) {
        if (it.resp?.data == null) {
            cus_layout.showEmpty(R.string.study_attendance_empty)
        } else {
            val data = it.resp?.data!!
            // A missing unit list counts as zero. For example, 3 unfinished and 5 finished give
            // red text 3, blue text 5, setCounts(3, 5) and a total of 8 units.
            val notFinishedCount = data.notFinishUnits?.size ?: 0
            val finishedCount = data.finishUnits?.size ?: 0
            view_attendance.setStringRed(getString(R.string.study_attendance_not_finished_course_num, notFinishedCount))
            view_attendance.setStringBlue(getString(R.string.study_attendance_finished_course_num, finishedCount))
            view_attendance.setCounts(notFinishedCount, finishedCount)
            tv_unit.text = getString(R.string.study_attendance_total_unit, notFinishedCount + finishedCount)
            // The summary texts are already set before this check, but with zero units the whole
            // screen switches to the empty state and the pages are not rebound.
            if (notFinishedCount + finishedCount == 0) {
                cus_layout.showEmpty(R.string.study_attendance_empty)
            } else {
                adapter.bindData(data)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_attendance
    }

    private fun showCourseMenu(list: List<WrongTopicExerciseCatagoryBean.DataBean.ListBean>) {
        val popView = layoutInflater.inflate(R.layout.layout_attendance_list_menu, null)
        val popup = PopupUtils.createPopup(popView)
        // With more than 6 courses the list height is capped at 320dp so it scrolls; with 6 or
        // fewer it keeps the inflated layout's height.
        if (list.size > 6) {
            popView.findViewById<ListView>(R.id.list_view).layoutParams =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp320))
        }
        popView.list_view.adapter = CourseMenuAdapter(this, list)
        popView.list_view.setOnItemClickListener { _, _, i, _ ->
            val bean = list[i]
            // isInitial is false here, so applyCourse shows the activity loading overlay while the
            // new course's attendance loads.
            applyCourse(false, bean.courseName, bean.courseId)
            popup.dismiss()
        }
        // rotate the title arrow back when the menu closes
        popup.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // The spring runs from the arrow's current angle back to 0. If the opening spring
                // has not finished, the return starts from wherever it got to.
                SpringHelper.animateSpring(object : SimpleSpringListener() {
                    override fun onSpringUpdate(spring: Spring?) {
                        super.onSpringUpdate(spring)
                        if (spring != null) {
                            ivTitle.rotation = spring.currentValue.toFloat()
                        }
                    }
                }, ivTitle.rotation.toDouble(), 0.toDouble())
            }
        })
        // The menu is anchored below the view returned by cus_layout.init(), the same call
        // initView uses to get the title bar.
        PopupUtils.showAsDropDown(popup, cus_layout.init())
        SlideInAnimator.slideInFromTop(popView)
        // While the menu is open the arrow turns toward -180 degrees, starting from its current
        // rotation.
        SpringHelper.animateSpring(object : SimpleSpringListener() {
            override fun onSpringUpdate(spring: Spring?) {
                super.onSpringUpdate(spring)
                if (spring != null) {
                    ivTitle.rotation = spring.currentValue.toFloat()
                }
            }
        }, ivTitle.rotation.toDouble(), -180.0)
    }

    // The course id must reach the pager adapter before the attendance result arrives, so that
    // unit clicks on the new pages open the selected course.
    private fun applyCourse(isInitial: Boolean, course: String, courseId: Long) {
        if (!isInitial) {
            showLoading()
        }
        tvTitle.text = course
        adapter.setCourseId(courseId)
        viewModel.loadAttendance(courseId)
    }

    // Each row shows the course name, or an empty string when the item is null.
    class CourseMenuAdapter(context: Context, list: List<WrongTopicExerciseCatagoryBean.DataBean.ListBean>) : BaseListAdapter<WrongTopicExerciseCatagoryBean.DataBean.ListBean, ItemViewHolder>(context, list) {

        override fun getLayoutId(): Int {
            return R.layout.layout_item_attendance_menu
        }

        override fun createViewHolder(convertView: View): ItemViewHolder {
            return ItemViewHolder(convertView)
        }

        override fun bindViewHolder(position: Int, view: View?, viewHolder: ItemViewHolder, item: WrongTopicExerciseCatagoryBean.DataBean.ListBean?) {
            viewHolder.itemView.tv_content.text = item?.courseName ?: ""
        }
    }

    // Holds exactly two fixed pages. Index 0 is unfinished units and index 1 is finished units,
    // and layouts, unitAdapters and titles all line up by that index.
    class AttendancePagerAdapter(private val context: Context) : PagerAdapter() {

        private var courseId = -1L
        /**
         * The two adapters get different color resources, so the two pages are drawn in different
         * accent colors.
         */
        private val layouts = arrayOf(CusStateLayout(context), CusStateLayout(context))
        private val unitAdapters = arrayOf(
                UnitListAdapter(context, R.color._FA8C64),
                UnitListAdapter(context, R.color._64BEFA))
        private val titles = arrayOf(
                context.getString(R.string.study_attendance_not_finished),
                context.getString(R.string.study_attendance_finished))

        /**
         * Each page's state layout wraps one recycler with its adapter. They are built once, so
         * instantiateItem and destroyItem only attach and detach these same views.
         */
        init {
            for (i in layouts.indices) {
                val recyclerView = GeneralRecyclerView(context)
                recyclerView.adapter = unitAdapters[i]
                layouts[i].addView(recyclerView)
            }
        }

        /**
         * The page view itself is returned as the key, and isViewFromObject matches it by
         * equality.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = layouts[position]
            container.addView(view)
            return view
        }

        fun setCourseId(courseId: Long) {
            this.courseId = courseId
            for (unitAdapter in unitAdapters) {
                unitAdapter.courseId = courseId
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * setItems gets each list as is, even when null. A null or empty list shows that page's
         * own empty message instead of its recycler.
         */
        fun bindData(data: AttendanceBean.DataBean) {
            val notFinishedList = data.notFinishUnits
            val finishedList = data.finishUnits
            unitAdapters[0].setItems(notFinishedList)
            unitAdapters[1].setItems(finishedList)
            if (notFinishedList != null && notFinishedList.isNotEmpty()) {
                layouts[0].clearState()
            } else {
                layouts[0].showEmpty(R.string.study_attendance_not_finished_course_empty)
            }
            if (finishedList != null && finishedList.isNotEmpty()) {
                layouts[1].clearState()
            } else {
                layouts[1].showEmpty(R.string.study_attendance_finished_course_empty2)
            }
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return layouts.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    // color is a color resource id: it is resolved through ResourceUtils.getColor for the percent
    // text and passed as the id to iv_circle.setColor.
    class UnitListAdapter(context: Context, private val color: Int) : BaseRecyclerAdapter<AttendanceBean.DataBean.UnitsBean, AttendanceActivity.UnitViewHolder>(context) {

        /**
         * Set by AttendancePagerAdapter.setCourseId and read when a row is clicked, not when it is
         * bound.
         */
        var courseId = -1L

        override fun getItemLayout(position: Int): Int {
            return R.layout.layout_item_lexue_study_attendance
        }

        override fun createViewHolder(convertView: View, viewType: Int): UnitViewHolder {
            return UnitViewHolder(convertView)
        }

        override fun bindItem(position: Int, itemView: View?, holder: UnitViewHolder, item: AttendanceBean.DataBean.UnitsBean) {
            // The last row hides its divider; with 4 items, position 3 hides it and positions 0 to
            // 2 show it. Both branches set visibility because row views are recycled.
            if (position + 1 == itemCount) {
                holder.itemView.findViewById<View>(R.id.view_divider).visibility = View.GONE
            } else {
                holder.itemView.findViewById<View>(R.id.view_divider).visibility = View.VISIBLE
            }
            holder.itemView.tv_title.text = item.title
            // The text is learningProgress passed to the percent_format string.
            holder.itemView.tv_percent.text = context.getString(R.string.percent_format, item.learningProgress)
            holder.itemView.tv_percent.setTextColor(ResourceUtils.getColor(context.resources, color))
            holder.itemView.iv_circle.setColor(color)

            holder.itemView.setOnClickListener {
                // Units with video open the lesson detail for this adapter's current courseId, not
                // a unit-specific id; other units show a toast.
                if (item.isExistVideo) {
                    LessenDetailActivity.launch(context, courseId, null, null)
                } else {
                    ToastUtils.showToast(context, R.string.study_attendance_video_empty)
                }
            }
        }
    }

    class UnitViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview)

    // Cancels the pending auto-dismiss callback and closes a visible tip, so that neither outlives
    // the activity.
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        if (tipPopup?.isShowing == true) {
            tipPopup!!.dismiss()
        }
        super.onDestroy()
    }

}
