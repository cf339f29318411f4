/*
 * Shows two tabs of exercise lists, unpassed and passed, plus a drop-down menu that filters both
 * tabs by course. Tapping the menu header shows the course list already cached in
 * ExercisesListViewModel. If there is none, it asks the view model to load one, and the observer
 * opens the menu when the LiveData reports success. Menu checks live in SelectableItem wrappers
 * whose first entry stands for all courses. Confirming writes the choice into selectedCourseIds,
 * sets the header text and hands the chosen ids to every fragment in TabPagerAdapter.
 */
package com.talretix.lexueexercises.exerciseslist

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
import com.talretix.lexuelibrary.base.SelectableItem
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.PopupUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.SlideInAnimator
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.view.CusFrameLayout
import com.talretix.lexueui.vo.exercise.ExerciseCourseListBean

/**
 * <p>Description:习题列表</p>
 */
class ExercisesListActivity : BaseLoadingActivity() {

    /**
     * Created in initData and scoped by ViewModelProviders, so it outlives configuration changes
     * and may already hold a course list from an earlier activity instance.
     */
    lateinit var viewModel: ExercisesListViewModel

    /**
     * Holds both tab fragments and their titles. updateTabTitle uses it without an isInitialized
     * check, so it must only be called after initData.
     */
    lateinit var adapter: TabPagerAdapter

    //当前选中的
    private val selectedCourseIds = HashSet<Int>()

    /**
     * 课程学科菜单
     */
    private fun showCourseMenu(bean: ExerciseCourseListBean, isPass: Boolean) {
        //初始化popup
        val contentView = layoutInflater.inflate(R.layout.lexueexercises_layout_exercise_list_menu, null)
        val popup = PopupUtils.createPopup(contentView)
        // On Android, setOnClickListener makes the view clickable even with a null listener, so
        // taps inside the popup content are consumed there instead of reaching views behind it.
        popup.contentView.setOnClickListener(null)

        // Index 0 is always the synthetic all-courses entry; the click handler and the confirm
        // loop both rely on that position.
        val items = ArrayList<SelectableItem<ExerciseCourseListBean.DataBean.ListBean>>()
        val courseList = bean.data.list

        //卡子全部选中不要传参
        val allItem = SelectableItem(ExerciseCourseListBean.DataBean.ListBean().apply {
            // Id -1 marks the all entry; the confirm loop checks for it to clear the filter
            // instead of sending an id.
            this.id = -1
            this.courseName = getString(R.string.all)
        })
        items.add(allItem)

        // This refers to the same set object as selectedCourseIds, not a copy, so changes made on
        // confirm persist to the next time the menu opens.
        val copyOfSelectedCourseIds = selectedCourseIds

        //默认选中全部选项
        if (copyOfSelectedCourseIds.isEmpty()) {
            // An empty remembered set means no filter, which is shown as all courses checked.
            allItem.selected = true
        }

        courseList.forEach {
            val item = SelectableItem(it)
            // With all checked, every course is checked. Otherwise only ids remembered from the
            // last confirm are checked: a set of {3} checks only the course with id 3.
            val isSelected = if (allItem.selected) true
            else
                copyOfSelectedCourseIds.contains(it.id)
            item.selected = isSelected
            items.add(item)
        }

        //item多的时候修改listView高度
        if (items.size > 4) {
            // More than four entries (all plus at least four courses) get a fixed dp210 height, so
            // the list scrolls instead of growing the popup.
            contentView.findViewById<ListView>(R.id.list_view).layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp210))
        }
        val adapter = CourseFilterAdapter(this, items)
        contentView.findViewById<ListView>(R.id.list_view).adapter = adapter
        contentView.findViewById<ListView>(R.id.list_view).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val shownItem = items[position]
            // Tapping all flips its state and copies the new state to every course, so all and
            // every course end up equal.
            if (position == 0) {
                //判断全部选中状态
                val newStatus = !shownItem.selected
                //全部选中或者全部取消选中
                items.forEach { it.selected = newStatus }
            } else {
                //其他选项被选中
                if (!shownItem.selected) {
                    // Checking a course may complete the set. If every course is now checked, all
                    // becomes checked too.
                    shownItem.selected = true

                    var shouldSelectAll = true
                    //检测是否所有子项都选中
                    items.forEachIndexed { index, item ->
                        if (index > 0) {//忽略第一项的状态
                            if (!item.selected) {
                                shouldSelectAll = false
                                // This only leaves the lambda for the current item, so later items
                                // are still visited, but once the flag is false it never returns
                                // to true.
                                return@forEachIndexed
                            }
                        }
                    }
                    //设置一次勾选状态
                    items[0].selected = shouldSelectAll
                } else {
                    //简单取消选中
                    shownItem.selected = false
                    // Unchecking any course means not every course is chosen, so the all entry is
                    // unchecked.
                    if (items[0].selected) {
                        items[0].selected = false
                    }
                }
            }
            // Items are mutated in place, so the adapter only needs to redraw.
            adapter.notifyDataSetChanged()
        }

        // Reset checks every entry, but the filter itself only changes when confirm is pressed.
        contentView.findViewById<TextView>(R.id.tv_reset).setOnClickListener(ResetClickListener(items, adapter))
        contentView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(view: View) {
                popup.dismiss()
                // Ends as the name of the first checked course, or the all-lessons string when no
                // course is checked or all is checked.
                var title = ""
                // This local list shadows the field of the same name; it holds only the ids sent
                // to the fragments.
                val selectedCourseIds = ArrayList<Int>()
                for (item in items) {
                    // Unchecked entries are dropped from the remembered set. The all entry's -1 is
                    // removed too when it is off, but -1 is never added.
                    if (!item.selected) {
                        //从set中移除数据
                        copyOfSelectedCourseIds.remove(item.bean.id)
                        continue
                    }

                    // A checked all entry sits at index 0, so the loop stops before any course.
                    // The set is cleared and an empty id list goes out, meaning no filter.
                    if (item.bean.id == -1) {//选中全部
                        copyOfSelectedCourseIds.clear()
                        break
                    }

                    // Example: all off, course 3 on, course 5 off. The set becomes {3}, the title
                    // is course 3's name and the ids are [3].
                    copyOfSelectedCourseIds.add(item.bean.id)
                    //课程任意课程选第一个的名字
                    if (TextUtils.isEmpty(title)) {
                        title = item.bean.courseName
                    }
                    selectedCourseIds.add(item.bean.id)
                }

                //默认选中全部课程
                if (TextUtils.isEmpty(title)) {
                    //课程名称
                    title = getString(R.string.all_lesson)
                }
                //更新标题
                findViewById<TextView>(R.id.tv_menu).text = title
                // isPass is passed along, but updateCourseIds reloads both tabs with the same ids.
                updateCourseIds(isPass, selectedCourseIds)
            }

        })
        //展示popup
        PopupUtils.showAsDropDown(popup, findViewById<CusFrameLayout>(R.id.cus_layout).init())
        SlideInAnimator.slideInFromTop(contentView)
    }

    private fun updateCourseIds(isPass: Boolean, selectedCourseIds: ArrayList<Int>) {
        //刷新列表
        if (this::adapter.isInitialized && adapter.fragments != null) {
            // Both fragments get the ids whatever the isPass value, so the unpassed and passed
            // lists stay filtered alike.
            adapter.fragments.forEach { it.loadByCourseIds(selectedCourseIds) }
        }
    }

    /**
     * 已有课程列表时直接展示菜单，否则先请求课程列表
     */
    private fun requestCourseMenu() {
        val currentItem = findViewById<ViewPager>(R.id.view_pager).currentItem
        // Page 1 is the passed tab and page 0 the unpassed one, matching the order fragments are
        // added in initData.
        val isPass = currentItem == 1
        val courseData = viewModel.getCourseListData().value
        // A cached successful response opens the menu at once. Otherwise a load starts, and the
        // initData observer opens the menu on success, reading isPass back from the response's
        // extra.
        if (courseData?.resp != null) {
            showCourseMenu(courseData.resp!!, isPass)
        } else {
            viewModel.loadCourseList(isPass)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ExercisesSlidingTabLayout>(R.id.sliding_tab_layout).setTabStrip(TabIndicatorView(this))
        // The header starts at all lessons, matching the empty selectedCourseIds.
        findViewById<TextView>(R.id.tv_menu).setText(R.string.all_lesson)
    }

    /**
     * 更新TabLayout标题
     */
    fun updateTabTitle(isPass: Boolean, size: Int) {
        // Only the unpassed title carries a count; size is not used for the passed title.
        val title = if (isPass) {//已通过
            getString(R.string.lexueexercises_exercise_list_pass_count)
        } else {//未通过
            getString(R.string.lexueexercises_exercise_list_unpass_count, size)
        }
        // The adapter's title list is kept in step so getPageTitle returns the new text if the
        // pager asks again.
        val dataList = adapter.titles
        // Index 0 is the unpassed tab and index 1 the passed tab.
        dataList[if (isPass) 1 else 0] = title
        findViewById<ExercisesSlidingTabLayout>(R.id.sliding_tab_layout).setTabTitle(if (isPass) 1 else 0, title)
    }

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(ExercisesListViewModel::class.java)
        // A value already held before observing belongs to an earlier activity instance and does not open the menu.
        val initialCourseData = viewModel.getCourseListData().value
        viewModel.getCourseListData().observe(this, Observer {
            // A null resource or null state is ignored.
            val state = it?.state ?: return@Observer
            when (state) {
                State.PROGRESSING -> showLoading()
                State.SUCCESS -> {
                    hideLoading()
                    //显示课程列表,跳转完成刷新列表
                    //该标识码用于刷新
                    if (it !== initialCourseData) {
                        // extra holds the isPass flag set by loadCourseList for this request.
                        val isPass = it.extra as Boolean
                        showCourseMenu(it.resp!!, isPass)
                    }
                }
                State.FAILED -> {
                    hideLoading()
                }
            }
        })
        findViewById<ExercisesSlidingTabLayout>(R.id.sliding_tab_layout).visibility = View.VISIBLE
        //未通过 已通过
        val dataList = ArrayList<ExercisesListFragment>()
        val titleList = ArrayList<String>()
        // The unpassed title starts with a count of 0 until updateTabTitle supplies the real size.
        titleList.add(getString(R.string.lexueexercises_exercise_list_unpass_count, 0))
        titleList.add(getString(R.string.lexueexercises_exercise_list_pass_count))

        // Insertion order fixes the tab positions: 0 is unpassed (false), 1 is passed (true).
        dataList.add(ExercisesListFragment.newInstance(false))
        dataList.add(ExercisesListFragment.newInstance(true))

        adapter = TabPagerAdapter(dataList, titleList, supportFragmentManager)
        findViewById<ViewPager>(R.id.view_pager).adapter = adapter
        findViewById<ExercisesSlidingTabLayout>(R.id.sliding_tab_layout).setViewPager(findViewById(R.id.view_pager))

        findViewById<RelativeLayout>(R.id.layout_menu).setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(view: View) {
                requestCourseMenu()
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.lexueexercises_activity_exercises_list
    }

    /**
     * Serves a fixed list of fragments and titles; each position maps to the same index in both
     * lists.
     */
    class TabPagerAdapter(val fragments: MutableList<ExercisesListFragment>, val titles: MutableList<String>, fm: FragmentManager?) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * FragmentPagerAdapter may return a fragment already held by the FragmentManager instead
         * of calling getItem. Storing it keeps fragments pointing at the instances on screen,
         * which updateCourseIds relies on.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as ExercisesListFragment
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

    /**
     * Binds each SelectableItem to a row with the course name and check state. The activity
     * mutates the items directly and then calls notifyDataSetChanged.
     */
    class CourseFilterAdapter(context: Context, list: List<SelectableItem<ExerciseCourseListBean.DataBean.ListBean>>) : BaseListAdapter<SelectableItem<ExerciseCourseListBean.DataBean.ListBean>, CourseFilterViewHolder>(context, list) {

        override fun getLayoutId(): Int {
            return R.layout.lexueexercises_layout_exercise_list_menu_item
        }

        override fun createViewHolder(view: View?): CourseFilterViewHolder {
            // A null view throws here.
            return createHolder(view!!)
        }

        override fun bindViewHolder(i: Int, convertView: View, holder: CourseFilterViewHolder, item: SelectableItem<ExerciseCourseListBean.DataBean.ListBean>) {
            holder.titleView.text = item.bean.courseName
            // The check icon's look follows the item's selected flag through isSelected.
            holder.selectView.isSelected = item.selected
        }

        fun createHolder(convertView: View) = CourseFilterViewHolder(convertView)
    }

    class CourseFilterViewHolder(convertView: View) : ItemViewHolder(convertView) {
        val titleView = convertView.findViewById<TextView>(R.id.tv_title)
        private val numView = convertView.findViewById<TextView>(R.id.tv_num)
        val selectView = convertView.findViewById<ImageView>(R.id.iv_select)
    }

}
