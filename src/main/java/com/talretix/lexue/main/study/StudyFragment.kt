/*
 * Builds the study screen as one pull-to-refresh list whose header rows are stacked in a fixed
 * order: a spacer, the exercise entry tiles, a live-course strip, a lessons title and an
 * empty-state slot, all above the lesson rows held by StudyLessonAdapter. StudyViewModel exposes
 * three LiveData streams: the live list, the unfinished examination count and the lesson pages.
 * The observers registered in setupViewModel fill or clear those headers, toggle the examination
 * red dot, and replace or append lesson pages. Pull-to-refresh and onResume reload the live list
 * and the count, while load-more asks for the next lesson page. The live list also decides what
 * LiveFloatingBarManager shows.
 */
package com.talretix.lexue.main.study

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.talretix.lexue.R
import com.talretix.lexue.lessen.attendance.AttendanceActivity
import com.talretix.lexue.lessen.intro.LiveFloatingBarManager
import com.talretix.lexueexercises.examinationlist.ExaminationListActivity
import com.talretix.lexueexercises.exerciseslist.ExercisesListActivity
import com.talretix.lexueexercises.wrongtopiccatagory.WrongTopicExerciseCategoryActivity
import com.talretix.lexuelibrary.base.BaseErrorHandler
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.recyclerview.PullRefreshRecyclerView
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.view.CusStateLayout
import com.talretix.lexueui.view.recyclerview.LexueRecyclerView
import com.talretix.lexueui.vo.AllLessensBean
import com.talretix.lexueui.vo.LiveListBean
import com.talretix.lexueui.vo.UnfinishExaminationCountBean

import kotlinx.android.synthetic.main.fragment_lexue_study.*
import kotlinx.android.synthetic.main.view_lexue_study_header_live.view.*

import java.text.SimpleDateFormat

/**
 * 学习主界面,包括 练习入口、直播列表、我的课程
 */
class StudyFragment : BaseLoadingFragment() {
    lateinit var recyclerView: PullRefreshRecyclerView
    lateinit var liveHeader: FrameLayout
    lateinit var emptyHeader: FrameLayout
    lateinit var adapter: StudyLessonAdapter
    lateinit var viewModel: StudyViewModel
    /**
     * Holds the last argument passed to onHiddenChanged. While it is false, both onHiddenChanged
     * and onResume send Notify.study to LiveFloatingBarManager.
     */
    private var userVisible = false

    override fun onHiddenChanged(isVisibleToUser: Boolean) {
        super.onHiddenChanged(isVisibleToUser)
        userVisible = isVisibleToUser
        if (!userVisible) LiveFloatingBarManager.onNotify(LiveFloatingBarManager.Notify.study)
    }

    override fun getLayoutId() = R.layout.fragment_lexue_study

    override fun initView(view: View, savedInstances: Bundle?) {
    }

    override fun initData(savedInstances: Bundle?) {
        // With no context yet, none of the setup below runs and the lateinit fields stay unset.
        val context = context ?: return
        cus_layout.setBackVisible(false)
        cus_layout.setTitle(R.string.study)
        // The synthetic view is cast to LexueRecyclerView, which throws ClassCastException if the
        // layout declares a different class.
        recyclerView = recycler_view as LexueRecyclerView

        recyclerView.setPullRefreshEnabled(true)
        recyclerView.setLoadingMoreEnabled(true)
        // The refresh spinner is stopped only by the lesson observer, through refreshLessens or
        // its failed-refresh branch, not by the live-list or count results.
        recyclerView.setListener(object : PullRefreshRecyclerView.LoadingListener {
            override fun onRefresh() {
                viewModel.reloadLiveList()
                viewModel.loadUnfinishExaminationCount()
            }

            override fun onLoadMore() {
                viewModel.loadNextPage()
            }
        })
        recyclerView.itemAnimator = DefaultItemAnimator()

        // The loading state stays until the first live-list or lesson success calls clearState.
        cus_layout.showLoading()
        setupViewModel(context)

        // Headers appear in the order they are added: this dp10 spacer, the exercise tiles,
        // liveHeader, the lessons title and then emptyHeader.
        recyclerView.addHeaderView(View(context)
                .apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp10))
                })
        addExerciseHeader()
        // An empty container kept at a fixed header position, so refreshLiveList can swap its
        // children without adding or removing header rows.
        liveHeader = FrameLayout(context)
                .apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
        recyclerView.addHeaderView(liveHeader)
        addLessensHeader()
        // Holds the CusStateLayout built by showEmptyState and is emptied again once
        // refreshLessens receives lessons.
        emptyHeader = FrameLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        recyclerView.addHeaderView(emptyHeader)
        adapter = StudyLessonAdapter(context)
        recyclerView.setAdapter(adapter)
    }

    private fun setupViewModel(context: Context) {
        // Scoped to this fragment, so the same view model and its LiveData are returned while the
        // fragment's scope lives.
        viewModel = ViewModelProviders.of(this).get(StudyViewModel::class.java)
        viewModel.liveListLiveData.observe(this, Observer {
            when (it?.state) {
                State.PROGRESSING -> {
                }
                State.SUCCESS -> {
                    cus_layout.clearState()
                    // resp.data may be null, and refreshLiveList then clears the floating bar and
                    // the live strip.
                    refreshLiveList(it.resp.data)
                }
                State.FAILED -> {
                    //有直播列表,已经显示直播列表,只是刷新失败.不处理,等待下次刷新
                    if (liveHeader.childCount > 0) return@Observer
                    //学习列表已经显示,刷线直播列表失败,也不做处理
                    if (adapter.items.isNotEmpty()) return@Observer
                    //如果上面两个都没有,显示加载失败界面
                    setupRetryButton()
                }
                null -> {
                }
            }
        })

        // Only a success changes the red dot, so a failed count request leaves its last visibility
        // in place.
        viewModel.unfinishExaminationCountLiveData.observe(this, Observer {
            when (it?.state) {
                State.PROGRESSING -> {
                }
                State.SUCCESS -> {
                    updateRedDot(it.resp)
                }
                null, State.FAILED -> {
                }
            }
        })

        viewModel.allLessensLiveData.observe(this, Observer {
            when (it?.state) {
                State.PROGRESSING -> {
                }
                State.SUCCESS -> {
                    cus_layout.clearState()
                    // isRefresh picks between replacing the whole list with the first page and
                    // appending a later page.
                    if (it.isRefresh) refreshLessens(it.resp.data) else appendLessens(it.resp.data)
                }
                State.FAILED -> {
                    //下拉刷新失败
                    if (it.isRefresh) {
                        recyclerView.refreshComplete()
                        // When lessons are already on screen, a failed refresh only stops the
                        // spinner and shows no toast or retry view.
                        if (adapter.items.isNotEmpty()) return@Observer
                        if (BaseErrorHandler.shouldShowMessage(it.error))
                            ToastUtils.showToast(context, it.error.message)
                        setupRetryButton()
                    } else {
                        // A failed load-more keeps the current items and always shows the generic
                        // network error, whatever the error was.
                        recyclerView.loadMoreComplete()
                        ToastUtils.showToast(context, R.string.network_error)
                    }
                }
                null -> {
                }
            }
        })
    }

    /**
     * The retry click shows loading and reloads only the live list, not the count.
     */
    private fun setupRetryButton() {
        cus_layout.showFailed(View.OnClickListener {
            cus_layout.showLoading()
            viewModel.reloadLiveList()
        })
    }

    /**
     * A page of 7 lessons replaces the adapter items and calls setNoMore(true) because 7 < 10. A
     * page of 10 leaves load-more on.
     */
    private fun refreshLessens(it: AllLessensBean.DataBean?) {
        val lessens = it?.list
        if (!lessens.isNullOrEmpty()) {
            emptyHeader.removeAllViews()
            // Turned off again by showEmptyState; lessons are back, so both are on again.
            recyclerView.setPullRefreshEnabled(true)
            recyclerView.setLoadingMoreEnabled(true)
            adapter.setItems(lessens)

            recyclerView.refreshComplete()
            if (lessens!!.size < 10)
                recyclerView.setNoMore(true)
        } else {
            showEmptyState()
        }
    }

    private fun showEmptyState() {
        val context = context ?: return
        emptyHeader.removeAllViews()
        val state = CusStateLayout(context)
        state.showEmpty(R.string.study_lessens_empty)
        // The empty view is half the screen width tall, for example 540 px on a screen 1080 px
        // wide, through shr(1).
        state.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenWidth(context).shr(1))
        emptyHeader.addView(state)
        // Pull-to-refresh and load-more stay off while the empty state is shown, until lessons arrive.
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setLoadingMoreEnabled(false)

        adapter.setItems(ArrayList())
    }

    /**
     * Applies the same rule of fewer than 10 items as the end of the list. Appending 3 lessons,
     * for example, turns load-more off.
     */
    private fun appendLessens(it: AllLessensBean.DataBean) {
        adapter.appendItems(it.list)
        recyclerView.loadMoreComplete()
        if (it.list.size < 10)
            recyclerView.setNoMore(true)
    }

    private fun refreshLiveList(it: LiveListBean.DataBean?) {
        //设置悬浮播放条
        val bean = it?.list?.find { it.isLiving }
        if (bean != null) {
            val df = SimpleDateFormat("HH:mm")
            LiveFloatingBarManager.playLive(bean!!.coverUrl, bean!!.courseName,
                    this@StudyFragment.getString(R.string.lessen_catalogues_living,
                            String.format("%s-%s", df.format(bean!!.startTime), df.format(bean!!.endTime))
                    ),
                    bean!!.courseId, "")
        } else {
            // Reached when no item is living, including a null or empty list.
            LiveFloatingBarManager.clearCourse()
        }

        //直播列表
        recyclerView.stopScroll()
        // The scroll is stopped and the old strip removed before the empty check, so an empty
        // result also clears any strip shown earlier.
        liveHeader.removeAllViews()
        if (it?.list.isNullOrEmpty()) return
        val context = context ?: return
        // With attachToRoot true, inflate returns liveHeader itself. view.recycler_view therefore
        // resolves to the horizontal list nested inside the inflated layout, not to the outer
        // list.
        val view = layoutInflater.inflate(R.layout.view_lexue_study_header_live, liveHeader, true)
        view.recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        view.recycler_view.isHorizontalScrollBarEnabled = false
        view.recycler_view.adapter = LiveListAdapter(context, it!!.list)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Every resume reloads the live list and the examination count, which needs viewModel to have
     * been set in initData.
     */
    override fun onResume() {
        super.onResume()
        viewModel.reloadLiveList()
        viewModel.loadUnfinishExaminationCount()
        if (!userVisible) LiveFloatingBarManager.onNotify(LiveFloatingBarManager.Notify.study)

    }


    /**
     * A static title row with no listeners, placed between the live strip and the empty-state
     * slot.
     */
    private fun addLessensHeader() {
        val view = layoutInflater.inflate(R.layout.view_lexue_study_header_lessens, recyclerView, false)
        recyclerView.addHeaderView(view)
    }


    /**
     * Assigned in addExerciseHeader. updateRedDot checks isInitialized before using it, because
     * the count can arrive before this header exists.
     */
    lateinit var redDotExamination: View

    /**
     * Each tile opens its activity only while the fragment still has a context.
     */
    private fun addExerciseHeader() {
        val view = layoutInflater.inflate(R.layout.view_lexue_study_header_exercise, recyclerView, false)
        view.findViewById<LinearLayout>(R.id.layout_exercise).setOnClickListener {
            context?.let {
                ActivityUtils.startActivity(it, ExercisesListActivity::class.java)
            }
        }
        view.findViewById<LinearLayout>(R.id.layout_examination).setOnClickListener {
            context?.let {
                ActivityUtils.startActivity(it, ExaminationListActivity::class.java)
            }
        }
        view.findViewById<LinearLayout>(R.id.layout_exercise_wrong_topic).setOnClickListener {
            context?.let {
                ActivityUtils.startActivity(it, WrongTopicExerciseCategoryActivity::class.java)
            }
        }
        view.findViewById<LinearLayout>(R.id.layout_exercise_attendance).setOnClickListener {
            context?.let {
                ActivityUtils.startActivity(it, AttendanceActivity::class.java)
            }
        }

        redDotExamination = view.findViewById<ImageView>(R.id.red_dot_examination)
        recyclerView.addHeaderView(view)
    }

    private fun updateRedDot(it: UnfinishExaminationCountBean?) {
        if (!this::redDotExamination.isInitialized) return
        // A count of 3 shows the dot, while a count of 0 or a missing data object hides it with
        // GONE.
        val visibility = if (it?.data != null && it.data.count > 0) View.VISIBLE else View.GONE
        redDotExamination.visibility = visibility
    }


}
