/*
 * Shows one course's wrong-answer categories as a paged list, with rows grouped under month
 * headers. initData checks the course id, registers an observer on the view model's results and
 * sends each successful result to applyFirstPage when isRefresh is set, otherwise to
 * applyNextPage. Both fill the nested adapter and set the list footer's no-more state. A failed
 * refresh with an empty list switches the screen to a retry state. onResume reloads page one when
 * the shared stale flag is set, and each time the window gains focus a tip is requested next to
 * the history button.
 */
package com.talretix.lexueexercises.wrongtopiclist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.TipPopup
import com.talretix.lexueexercises.audio.FlagStore
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexueexercises.item.ExercisesTypeMapper
import com.talretix.lexueexercises.item.ImageStemConverter
import com.talretix.lexueexercises.wrongtopicexercise.WrongTopicExerciseActivity
import com.talretix.lexueexercises.wrongtopicexerciseanalyse.WrongTopicExercisesAnalysisActivity
import com.talretix.lexueexercises.wrongtopichistory.WrongTopicExerciseHistoryListActivity
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexuelibrary.view.recyclerview.PullRefreshRecyclerView
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseListBean
import android.support.v7.widget.RecyclerView
import kotlinx.android.synthetic.main.lexueexercises_activity_exercises_wrong_topic_list.*
import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * 错题训练-分类
 */
class WrongTopicExerciseListActivity : BaseLoadingActivity() {
    /**
     * Stays false through the first onResume, so the stale check there never duplicates the load
     * that initData starts.
     */
    private var hasResumed = false

    lateinit var viewModel: WrongTopicExerciseListViewModel

    lateinit var adapter: WrongTopicExerciseListAdapter
    private var tipPopup: TipPopup? = null

    lateinit var btnHistory: View

    companion object {
        /**
         * The course id is required: initData closes the screen when "INTENT_COURSE_ID" is absent
         * and falls back to -1.
         */
        fun startActivity(context: Context, courseId: Long, courseName: String) {
            val bundle = Bundle().apply {
                putLong("INTENT_COURSE_ID", courseId)
                putString("INTENT_COURSE_NAME", courseName)
            }
            ActivityUtils.startActivity(context, WrongTopicExerciseListActivity::class.java, bundle)
        }
    }

    override fun getLayoutId(): Int {

        return R.layout.lexueexercises_activity_exercises_wrong_topic_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        val courseName = intent.getStringExtra("INTENT_COURSE_NAME")
        // A null or empty name falls back to the generic category title.
        cus_layout.setTitle(if (TextUtils.isEmpty(courseName)) getString(R.string.lexueexercises_exercise_wrong_topic_category_title) else courseName)
        //历史
        val tvHistory = TextView(this)
        tvHistory.text = getString(R.string.lexueexercises_exercise_wrong_topic_history_title)
        tvHistory.gravity = Gravity.CENTER
        tvHistory.textSize = 14f
        tvHistory.setTextColor(ResourceUtils.getColor(resources, R.color._333333))
        val hp = ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15)
        tvHistory.setPadding(hp, 0, hp, 0)
        // The text view becomes btnHistory, which initData gives a click handler and
        // showHistoryTip uses as the popup anchor.
        cus_layout.addToTitleBar(tvHistory, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL)
        btnHistory = tvHistory

        recycler_view.setPullRefreshEnabled(true)
        recycler_view.setLoadingMoreEnabled(true)
    }

    override fun initData(savedInstanceState: Bundle?) {
        val courseId = intent.getLongExtra("INTENT_COURSE_ID", -1)
        // -1 marks a missing extra. The screen shows a toast and finishes before viewModel and
        // adapter are ever assigned.
        if (courseId == -1L) {
            ToastUtils.showToast(this, R.string.data_error)
            finish()
            return
        }
        viewModel = ViewModelProviders.of(this).get(WrongTopicExerciseListViewModel::class.java)
        cus_layout.showLoading()
        // The observer reads adapter, which is assigned further down, so results must not arrive
        // before that assignment. Results that are null or have no state are dropped, and states
        // other than FAILED and SUCCESS do nothing.
        viewModel.results.observe(this, Observer { result ->
            if (result == null || result.state == null) {
                return@Observer
            }
            when (result.state) {
                State.FAILED -> {
                    // A failed refresh with nothing shown replaces the screen with a retry view.
                    // If rows are already shown they stay, and only a toast appears. A failed
                    // load-more just stops the footer spinner.
                    if (result.isRefresh) {
                        recycler_view.refreshComplete()
                        if (adapter.items.isEmpty()) {
                            //没有数据,显示错误,添加重新加载的点击事件
                            setRetryListener()
                        } else {
                            ToastUtils.showToast(this, R.string.network_error)
                        }
                    } else {
                        recycler_view.loadMoreComplete()
                        ToastUtils.showToast(this, R.string.network_error)
                    }

                }

                State.SUCCESS -> {
                    // Removes the loading or failure overlay left by showLoading or
                    // setRetryListener.
                    cus_layout.clearState()
                    if (result.isRefresh) {
                        recycler_view.refreshComplete()
                        // Turns paging back on, because applyFirstPage turns load-more off for an
                        // empty list.
                        recycler_view.setPullRefreshEnabled(true)
                        recycler_view.setLoadingMoreEnabled(true)
                        applyFirstPage(result.resp.data)
                        return@Observer
                    }
                    applyNextPage(result.resp.data)
                }

                else -> {
                }
            }
        })
        adapter = WrongTopicExerciseListAdapter(this)
        recycler_view.adapter = adapter
        // Pull-down asks for page one and reaching the end asks for the next page. Both answers
        // come back through the observer above.
        recycler_view.setListener(object : PullRefreshRecyclerView.LoadingListener {
            override fun onRefresh() {
                viewModel.loadFirstPage(courseId)
            }

            override fun onLoadMore() {
                viewModel.loadPage(courseId)
            }
        })
        btnHistory.setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(v: View?) {
                WrongTopicExerciseHistoryListActivity.start(this@WrongTopicExerciseListActivity, courseId)
            }
        })
        btn_confirm.setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(v: View?) {
                WrongTopicExerciseActivity.launch(this@WrongTopicExerciseListActivity, courseId)
            }
        })
        // The loading overlay shown earlier stays until a SUCCESS clears it or a failure swaps it
        // for the retry view.
        viewModel.loadFirstPage(courseId)
    }

    private fun setRetryListener() {
        // Reads the id again from the intent, because courseId in initData is local to that
        // method.
        val courseId = intent.getLongExtra("INTENT_COURSE_ID", -1)
        cus_layout.showFailed(View.OnClickListener {
            //重新拉取第一页数据
            cus_layout.showLoading()
            viewModel.loadFirstPage(courseId)
        })
    }

    /**
     * A null bean or list becomes an empty list, and totalItem falls back to 1. That count is
     * passed to the analysis screen from each row.
     */
    private fun applyFirstPage(data: WrongTopicExerciseListBean.DataBean?) {
        val datas = data?.list ?: ArrayList()
        val totalItem = data?.page?.totalItem ?: 1
        adapter.totalItem = totalItem
        adapter.items = datas as MutableList<WrongTopicExerciseListBean.DataBean.ListBean>?
        recycler_view.loadMoreComplete()
        // A full page is taken to be 10 rows. For example, a first page of 7 rows marks the end of
        // the list, and no further load-more happens.
        if (datas.size < 10) {
            recycler_view.setNoMore(true)
        }
        layout_study.visibility = View.VISIBLE
        // A non-empty list stops here. The remaining steps show the empty state, hide layout_study
        // and switch paging off.
        if (adapter.items != null && !adapter.items.isEmpty()) return

        cus_layout.showEmpty(R.drawable.lexueexercises_icon_exercise_wrong_topic_list_empty, R.string.lexueexercises_exercise_wrong_topic_list_empty)
        layout_study.visibility = View.GONE
        recycler_view.setLoadingMoreEnabled(false)
        // Clears the no-more footer so an empty list shows only the empty view.
        recycler_view.setNoMore(false)
    }

    private fun applyNextPage(data: WrongTopicExerciseListBean.DataBean?) {
        val datas = data?.list ?: ArrayList()
        // Appends to the rows already shown, with the same 10-row rule for the end of the list.
        adapter.appendItems(datas as MutableList<WrongTopicExerciseListBean.DataBean.ListBean>?)
        recycler_view.loadMoreComplete()
        if (datas.size < 10) {
            recycler_view.setNoMore(true)
        }
    }

    private fun showHistoryTip() {
        val content = getString(R.string.lexueexercises_exercise_wrong_topic_tips_find_in_history)
        // The popup is built with createOnce, keyed by this class name and anchored to btnHistory.
        // createOnce may return null, so the calls below use safe access.
        tipPopup = TipPopup.factory.createOnce(this, "WrongTopicExerciseListActivity", btnHistory, content,
                Gravity.TOP, 0.8F)
        tipPopup?.showBelowAnchor()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any tip still showing so it is not left attached to the destroyed window.
        if (tipPopup != null) {
            tipPopup?.dismissImmediately()
        }
    }

    override fun onResume() {
        super.onResume()
        // The stale flag is shared state. A set flag reloads page one only on a later resume,
        // because the first resume is already covered by initData. The flag is cleared on every
        // resume, so each time it is set gives at most one reload.
        if (hasResumed && FlagStore.ExerciseStatistics.wrongTopicListStale) {
            val courseId = intent.getLongExtra("INTENT_COURSE_ID", -1)
            viewModel.loadFirstPage(courseId)
        }
        FlagStore.ExerciseStatistics.wrongTopicListStale = false
        hasResumed = true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs each time the window regains focus, not only the first time, and replaces tipPopup
        // with the new result.
        if (hasFocus) {
            showHistoryTip()
        }
    }

    /**
     * Binds one category row: a month header, the type name, the wrong and right counts, a text
     * excerpt of the stem, and a click that opens the analysis screen.
     */
    class WrongTopicExerciseListAdapter(context: Context) : BaseRecyclerAdapter<WrongTopicExerciseListBean.DataBean.ListBean, ViewHolder>(context) {
        /**
         * Set by applyFirstPage from the page's totalItem and passed to
         * WrongTopicExercisesAnalysisActivity.
         */
        var totalItem: Int = 1

        override fun getItemLayout(viewType: Int): Int {
            return R.layout.lexueexercises_layout_exercise_wrong_topic_list_item
        }

        override fun createViewHolder(convertView: View, viewType: Int): ViewHolder {
            return ViewHolder(convertView)
        }

        private val questionTypeFormatter = ExercisesTypeMapper()
        private val stemLayoutBuilder = ImageStemConverter()
        private val stemStyle = ExerciseState(-1, -1, -1)

        /**
         * Keyed by item. It is written in bindItem and emptied whenever setItems replaces the
         * list.
         */
        private val descriptionCache = hashMapOf<WrongTopicExerciseListBean.DataBean.ListBean, CharSequence>()
        /**
         * Only year and month appear in the output, so two times in the same month produce equal
         * strings, and the header comparison relies on that.
         */
        private val dateFormat = SimpleDateFormat("yyyy年MM月")
        /**
         * Keeps the time and text of the row bound last. Rows are usually bound in order while
         * scrolling, so the row above is often the one just bound and its month text is reused
         * without formatting again.
         */
        private var lastAnswerTime = -1L
        private var lastDateText = ""

        override fun bindItem(position: Int, holder: View?, viewHolder: ViewHolder, item: WrongTopicExerciseListBean.DataBean.ListBean) {
            val dateText = dateFormat.format(item.lastAnswerTime)
            val titleText: CharSequence = dateText
            // The first row always shows its header. Any other row shows one only when its month
            // text differs from the row above.
            if (position == 0) {
                viewHolder.itemView.findViewById<TextView>(R.id.tv_sub_title).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<TextView>(R.id.tv_sub_title).text = titleText
            } else {
                val lastData = getItem(position - 1) as WrongTopicExerciseListBean.DataBean.ListBean
                val lastDate = if (lastAnswerTime == lastData.lastAnswerTime) {
                    lastDateText
                } else {
                    dateFormat.format(lastData.lastAnswerTime)
                }

                if (TextUtils.equals(titleText, lastDate)) {
                    //与上一条数据在同一月份,折叠
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_sub_title).visibility = View.GONE
                } else {
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_sub_title).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<TextView>(R.id.tv_sub_title).text = titleText
                }
            }
            lastAnswerTime = item.lastAnswerTime
            lastDateText = dateText
            viewHolder.itemView.findViewById<TextView>(R.id.tv_category).text = questionTypeFormatter.getTypeName(context, item.questionType)
            viewHolder.itemView.findViewById<TextView>(R.id.tv_wrong_num).text = item.errorAmount.toString()
            viewHolder.itemView.findViewById<TextView>(R.id.tv_correct_num).text = item.rightAmount.toString()
            //显示题干.实在不知道还有什么方法只取一个TextView里的内容.所以这里就直接new一个完整的再遍历了.
            val layout = stemLayoutBuilder.convert(context, stemStyle, item.stemName)
            //默认
            viewHolder.itemView.findViewById<TextView>(R.id.tv_desc).text = ""
            if (layout.childCount > 0) {
                //找非图片里的第一个TextView
                for (i in 0 until layout.childCount) {
                    val v = layout.getChildAt(i)
                    if (v is TextView) {
                        viewHolder.itemView.findViewById<TextView>(R.id.tv_desc).text = v.text
                        descriptionCache[item] = v.text
                        break
                    }
                }
            }
            viewHolder.itemView.findViewById<LinearLayout>(R.id.layout_content)
                    .setOnClickListener(object : ThrottledClickListener() {
                        override fun onSingleClick(v: View?) {
                            // Uses the id, the position captured at bind time and the list-wide
                            // totalItem.
                            WrongTopicExercisesAnalysisActivity.start(context, item.id, position, totalItem)
                        }
                    })
            // The last row hides its divider. INVISIBLE rather than GONE keeps the row height
            // unchanged.
            if (itemCount == position + 1) {
                viewHolder.itemView.findViewById<View>(R.id.view_divider).visibility = View.INVISIBLE
            } else {
                viewHolder.itemView.findViewById<View>(R.id.view_divider).visibility = View.VISIBLE
            }
        }

        override fun setItems(items: MutableList<WrongTopicExerciseListBean.DataBean.ListBean>?) {
            super.setItems(items)
            // Cached descriptions from the previous list are dropped with it.
            descriptionCache.clear()
        }
    }

    /**
     * Holds only the row view. bindItem finds each child with findViewById on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
