/*
 * Shows examination lists in a two-page pager, not passed then passed, with a drop-down menu that
 * filters both pages by course. Tapping the menu bar calls loadCourseList, which reuses the course
 * list already held in the view model's LiveData or fetches it. When it fetches, it sets
 * courseMenuRequested so that only that fetch's success opens the popup. The popup keeps an "all"
 * entry at index 0 in step with the course entries. Confirm writes selectedCourseIds, sets the
 * menu label and hands the chosen ids to every fragment through loadCourses.
 */
package com.talretix.lexueexercises.examinationlist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.view.ExercisesSlidingTabLayout
import com.talretix.lexueexercises.view.TabIndicatorView
import com.talretix.lexuelibrary.BaseListAdapter
import com.talretix.lexuelibrary.ItemViewHolder
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.SelectableItem
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.PopupUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.SlideInAnimator
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.view.CusFrameLayout
import com.talretix.lexueui.vo.exercise.ExerciseCourseListBean

class ExaminationListActivity : BaseLoadingActivity() {

    lateinit var viewModel: ExaminationListViewModel

    lateinit var adapter: Adapter
    /**
     * Both entries start at 0, and index 0 supplies the count in the first not-passed tab title
     * until updateTabTitle replaces it.
     */
    private val passCounts = IntArray(2)

    override fun getLayoutId(): Int
        = R.layout.lexueexercises_activity_exercises_list

    /**
     * Course ids confirmed in the last popup. An empty set means all courses. It outlives each
     * popup, so reopening the menu restores the previous choice.
     */
    private val selectedCourseIds = hashSetOf<Int>()

    /**
     * Set when loadCourseList starts a fetch, so only that fetch's success opens the menu.
     */
    private var courseMenuRequested = false

    /**
     * Installs the tab strip indicator and starts the menu label at the all-lessons text.
     */
    override fun initView(savedInstanceState: Bundle?) {

        val tabStrip = TabIndicatorView(this)
        findViewById<ExercisesSlidingTabLayout>(R.id.sliding_tab_layout).setTabStrip(tabStrip)

        findViewById<TextView>(R.id.tv_menu).setText(R.string.all_lesson)
    }

    override fun initData(savedInstanceState: Bundle?) {

        viewModel = ViewModelProviders.of(this).get(ExaminationListViewModel::class.java)

        viewModel.courseListLiveData.observe(this, object : Observer<ResponseResource<ExerciseCourseListBean>> {
            override fun onChanged(r: ResponseResource<ExerciseCourseListBean>?) {
                if (r == null) return
                // A resource without a state is ignored, like a null resource.
                when (r.state ?: return) {
                    State.PROGRESSING -> showLoading()
                    State.SUCCESS -> {
                        hideLoading()
                        // The menu opens when a course fetch started from loadCourseList succeeds.
                        if (courseMenuRequested) {
                            courseMenuRequested = false
                            showCourseMenu(r.resp)
                        }
                    }
                    State.FAILED -> {
                        hideLoading()
                        // Clearing the flag on failure stops a later, unrelated success from
                        // opening the menu unasked.
                        courseMenuRequested = false
                    }
                    else -> {}
                }
            }

        })

        val tablayout = findViewById<ExercisesSlidingTabLayout>(R.id.sliding_tab_layout)
        tablayout.setVisibility(View.VISIBLE)
        val pages = arrayListOf<ExaminationListFragment>()
        val titles = arrayListOf<String>()
        // Titles and pages share index order: 0 is not passed (false) and 1 is passed (true).
        // updateTabTitle and the tab layout rely on this order.
        titles.add(getString(R.string.lexueexercises_exercise_examination_list_unpass, passCounts[0]))
        titles.add(getString(R.string.lexueexercises_exercise_examination_list_pass))
        pages.add(ExaminationListFragment.newInstance(false))
        pages.add(ExaminationListFragment.newInstance(true))
        adapter = Adapter(pages, titles, supportFragmentManager)
        findViewById<ViewPager>(R.id.view_pager).setAdapter(adapter)
        findViewById<ExercisesSlidingTabLayout>(R.id.sliding_tab_layout).setViewPager(findViewById<ViewPager>(R.id.view_pager))
        findViewById<RelativeLayout>(R.id.layout_menu).setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(view: View) {
                loadCourseList()

            }
        })
    }

    /**
     * Rewrites one tab title in both the adapter's title list and the tab layout. The passed title
     * takes no count, so count is only used when isPassed is false. adapter must already be set by
     * initData.
     */
    fun updateTabTitle(isPassed: Boolean, count: Int) {
        val title = if (isPassed) getString(R.string.lexueexercises_exercise_examination_list_pass) else getString(R.string.lexueexercises_exercise_examination_list_unpass, count)
        adapter.getTitles()[if (isPassed) 1 else 0] = title
        findViewById<ExercisesSlidingTabLayout>(R.id.sliding_tab_layout).setTabTitle(if (isPassed) 1 else 0, title)
    }


    /**
     * A course list already held in the LiveData opens the menu at once. Otherwise the flag is
     * raised before fetching, so the observer opens the menu when this fetch succeeds.
     */
    private fun loadCourseList() {
        val liveData = viewModel.courseListLiveData
        val r = liveData.value
        var beanList: ExerciseCourseListBean? = null
        if (r != null)
            beanList = r.resp
        if (beanList != null) {
            showCourseMenu(beanList)
        } else {
            courseMenuRequested = true
            viewModel.fetchCourseList()
        }
    }

    private fun showCourseMenu(resp: ExerciseCourseListBean) {
        val menuView = layoutInflater.inflate(R.layout.lexueexercises_layout_exercise_list_menu, null)
        val popup = PopupUtils.createPopup(menuView)
        popup.contentView.setOnClickListener(null)

        val beanList = resp.data.list
        val list = arrayListOf<SelectableItem<ExerciseCourseListBean.DataBean.ListBean>>()
        // The first entry, with id -1, stands for all courses
        val all = ExerciseCourseListBean.DataBean.ListBean()
        all.id = -1
        all.courseName = getString(R.string.all)
        // This placeholder entry has id -1, which the confirm handler treats as "all courses".
        val mAllItem = SelectableItem<ExerciseCourseListBean.DataBean.ListBean>(all)
        list.add(mAllItem)
        val selectedIds = selectedCourseIds
        // An empty saved set means "all", so the all entry starts checked and the loop below
        // checks every course too.
        if (selectedIds.isEmpty()) {
            mAllItem.isSelected = true
        }

        for (bean in beanList) {
            val item = SelectableItem<ExerciseCourseListBean.DataBean.ListBean>(bean)
            // For example, with saved ids {3, 5} and courses 3, 5, 7, courses 3 and 5 start
            // checked, 7 unchecked, and "all" unchecked.
            val selected = if (mAllItem.isSelected) true else selectedIds.contains(bean.id)
            item.isSelected = selected
            list.add(item)
        }
        // More than four entries, meaning three or more courses plus "all", caps the list height
        // at the dp210 dimension so the popup stays bounded.
        if (list.size > 4) {
            val listView = menuView.findViewById<ListView>(R.id.list_view)
            listView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp210))
        }
        val lessonAdapter = CourseListAdapter(this, list)
        var listView = menuView.findViewById<ListView>(R.id.list_view)
        listView.adapter = lessonAdapter
        listView = menuView.findViewById<ListView>(R.id.list_view)
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val item = list[position]
                // Tapping "all" sets every entry, itself included, to the opposite of its current
                // state.
                if (position == 0) {
                    val isSelect = !item.isSelected
                    for (menuItem in list) {
                        menuItem.isSelected = isSelect
                    }
                } else {
                    // Checking a course checks "all" too if every course at index 1 and above is
                    // now checked. For example, with courses A and B, A checked, tapping B checks
                    // "all".
                    if (!item.isSelected) {
                        item.isSelected = true
                        var selectAll = true
                        var i = 0
                        for (menuItem in list) {
                            if (i > 0 && !menuItem.isSelected) {
                                selectAll = false
                                break
                            }
                            i++
                        }
                        list[0].isSelected = selectAll
                    } else {
                        // Unchecking any course must also uncheck "all", since not every course is
                        // selected any more.
                        item.isSelected = false
                        if (list[0].isSelected) {
                            list[0].isSelected = false
                        }
                    }
                }
                lessonAdapter.notifyDataSetChanged()
            }
        }

        // Reset only changes the checkmarks. Nothing is saved until confirm is pressed.
        menuView.findViewById<TextView>(R.id.tv_reset).setOnClickListener(ResetClickListener(list, lessonAdapter))
        menuView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(view: View) {
                popup.dismiss()
                var courseName = ""
                val ids = arrayListOf<Int>()
                // Walks entries in list order. If "all" is checked, it comes first, so the set is
                // cleared and the loop stops with ids empty. Otherwise each checked course is
                // saved, and the first checked course's name becomes the label.
                for (selectableItem in list) {
                    if (!selectableItem.isSelected) {
                        // Unchecked entries drop out of the saved set, including the -1 of an
                        // unchecked "all" entry.
                        selectedIds.remove(selectableItem.bean.id)
                        continue
                    }
                    if (selectableItem.bean.id == -1) {
                        selectedIds.clear()
                        break
                    }
                    selectedIds.add(selectableItem.bean.id)
                    if (TextUtils.isEmpty(courseName)) {
                        courseName = selectableItem.bean.courseName
                    }
                    ids.add(selectableItem.bean.id)
                }
                // No course name means either "all" or nothing was checked. Both cases leave ids
                // and the saved set empty and show the all-lessons label, so the next popup opens
                // with everything checked.
                if (TextUtils.isEmpty(courseName)) {
                    courseName = getString(R.string.all_lesson)
                }
                val tv_menu = findViewById<TextView>(R.id.tv_menu)
                tv_menu.setText(courseName)
                showSelectedCourseList(ids)
            }
        })
        PopupUtils.showAsDropDown(popup, findViewById<CusFrameLayout>(R.id.cus_layout).init())
        SlideInAnimator.slideInFromTop(menuView)

    }

    /**
     * Sends the same id list to every page. An empty list follows from "all" or from no selection.
     */
    private fun showSelectedCourseList(mCourseIds: ArrayList<Int>) {
        if (this::adapter.isInitialized) {
            if (adapter.fragments != null) {
                val fragments = adapter.fragments
                for (fragment in fragments) {
                    fragment.loadCourses(mCourseIds)
                }
            }
        }
    }

    /**
     * Keeps the fragments handed out by the pager so the activity can reach the live page
     * instances.
     */
    class Adapter(val fragments: MutableList<ExaminationListFragment>, private val titles: MutableList<String>, fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Returns the backing list itself, so updateTabTitle's writes show up in getPageTitle.
         */
        fun getTitles(): MutableList<String> {
            return titles
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // FragmentPagerAdapter can return a fragment it finds already in the FragmentManager
            // instead of calling getItem. Storing it here keeps fragments pointing at the instance
            // the pager shows.
            val fragment = super.instantiateItem(container, position) as ExaminationListFragment
            fragments[position] = fragment
            return fragment
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return titles[position]
        }
    }

    class CourseViewHolder(convertView: View) : ItemViewHolder(convertView) {
        val titleView: TextView = convertView.findViewById(R.id.tv_title)
        private val numView: TextView = convertView.findViewById(R.id.tv_num)
        val selectView: ImageView = convertView.findViewById(R.id.iv_select)



    }

    /**
     * Binds each selectable course to a row, showing its name and checked state.
     */
    class CourseListAdapter(context: Context, list: MutableList<SelectableItem<ExerciseCourseListBean.DataBean.ListBean>>) : BaseListAdapter<SelectableItem<ExerciseCourseListBean.DataBean.ListBean>, ItemViewHolder>(context, list) {

        override fun getLayoutId(): Int
            = R.layout.lexueexercises_layout_exercise_list_menu_item

        override fun createViewHolder(convertView: View): ItemViewHolder {
            return createCourseViewHolder(convertView)
        }

        fun createCourseViewHolder(convertView: View): CourseViewHolder {
            return CourseViewHolder(convertView)
        }

        fun bindItem(position: Int, convertView: View, holder: CourseViewHolder, selectableItem: SelectableItem<ExerciseCourseListBean.DataBean.ListBean>) {
            val bean = selectableItem.bean
            holder.titleView.setText(bean.courseName)
            // Selection is shown through the image view's selected state.
            holder.selectView.setSelected(selectableItem.isSelected)
        }

        override fun bindViewHolder(position: Int, convertView: View, holder: ItemViewHolder, `object`: SelectableItem<ExerciseCourseListBean.DataBean.ListBean>) {
            // The cast holds because createViewHolder always builds a CourseViewHolder.
            bindItem(position, convertView, holder as CourseViewHolder, `object`)
        }
    }
}
