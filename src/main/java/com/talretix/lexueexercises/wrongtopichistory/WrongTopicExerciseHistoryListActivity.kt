/*
 * Shows a paged, pull-to-refresh list of wrong-topic exercise records for one course, whose id
 * arrives in the "INTENT_COURSE_ID" extra. initData checks the id, observes the view model's
 * results, and wires refresh to loadFirstPage and load-more to loadPage. Each result is routed by
 * its state and isFirstPage flag to replace the list, append to it, or show a retry view or toast.
 * The nested adapter renders each record and opens the analysis screen with the row's position and
 * the stored total count. onResume reloads the first page when a shared flag marks the data stale.
 */
package com.talretix.lexueexercises.wrongtopichistory

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.FlagStore
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexueexercises.item.ExercisesTypeMapper
import com.talretix.lexueexercises.item.ImageStemConverter
import com.talretix.lexueexercises.wrongtopicexerciseanalyse.WrongTopicExercisesAnalysisActivity
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexuelibrary.view.recyclerview.PullRefreshRecyclerView
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseListBean
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseListBean.DataBean
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import kotlinx.android.synthetic.main.lexueexercises_activity_exercises_wrong_topic_history_list.*

class WrongTopicExerciseHistoryListActivity : BaseLoadingActivity() {
    // Stays false until the first onResume finishes, so that first resume, which follows
    // initData's own request, does not start a second load.
    private var resumed: Boolean = false


    // A null response counts as an empty page. If the list ends up empty, the empty view replaces
    // it and load-more is switched off; setNoMore(false) there clears the flag that the short-page
    // check just set.
    private fun showFirstPage(data: DataBean?) {
        val items = data?.list ?: ArrayList<DataBean.ListBean>()
        // totalCount holds the response's totalItem, or 1 when the response carries none. It is passed
        // to the analysis screen each time an item is opened.
        adapter.totalCount = data?.page?.totalItem ?: 1
        adapter.setItems(items)
        recycler_view.loadMoreComplete()
        // fewer than a full page (10) means there is nothing more to load
        if (items.size < 10) {
            recycler_view.setNoMore(true)
        }

        if (adapter.items == null || adapter.items.isEmpty()) {
            cus_layout.showEmpty(R.string.lexueexercises_exercise_wrong_topic_list_empty)

            recycler_view.setLoadingMoreEnabled(false)
            recycler_view.setNoMore(false)
        }

    }

    // Adds a later page after the current rows; as on the first page, a page of fewer than 10
    // items ends paging.
    private fun appendNextPage(data: DataBean?) {
        val items = data?.list ?: ArrayList<DataBean.ListBean>()
        adapter.appendItems(items)
        recycler_view.loadMoreComplete()
        if (items.size < 10) {
            recycler_view.setNoMore(true)
        }
    }

    // Runs only when the first page fails while no rows are shown: tapping the failed view shows
    // loading and requests the first page again, reading the course id from the intent anew.
    private fun setupRetry() {
        val courseId = intent.getLongExtra("INTENT_COURSE_ID", -1L)

        cus_layout.showFailed(View.OnClickListener {
            cus_layout.showLoading()
            viewModel.loadFirstPage(courseId)
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        cus_layout.setTitle(R.string.lexueexercises_exercise_wrong_topic_history_title)

        recycler_view.setPullRefreshEnabled(true)
        recycler_view.setLoadingMoreEnabled(true)
    }

    override fun initData(savedInstanceState: Bundle?) {
        val courseId = intent.getLongExtra("INTENT_COURSE_ID", -1L)
        // -1 is the default for a missing extra, so the screen closes before viewModel and adapter
        // are ever assigned.
        if (courseId == -1L) {
            ToastUtils.showToast(this, R.string.data_error)

            finish()
            return
        }

        viewModel = ViewModelProviders.of(this).get(WrongTopicExerciseHistoryListViewModel::class.java)
        viewModel.results.observe(this, Observer<ResponseResource<WrongTopicExerciseListBean>> {
            // A null resource or null state is ignored.
            val state = it?.state ?: return@Observer


            when (state) {
                // Progress updates leave every indicator as it is.
                State.PROGRESSING -> {

                }

                State.SUCCESS -> {
                    cus_layout.clearState()
                    // Re-enabling both gestures undoes the load-more switch-off that an earlier
                    // empty first page left behind.
                    if (it.isFirstPage) {
                        recycler_view.refreshComplete()
                        recycler_view.setPullRefreshEnabled(true)
                        recycler_view.setLoadingMoreEnabled(true)
                        showFirstPage(it.resp.data)
                    } else {
                        appendNextPage(it.resp.data)
                    }
                }

                State.FAILED -> {
                    // A failed first page shows the retry view only when there are no rows; rows
                    // that are already shown stay, and only a toast appears.
                    if (it.isFirstPage) {
                        recycler_view.refreshComplete()
                        if (adapter.items.isEmpty()) {
                            setupRetry()
                        } else {
                            ToastUtils.showToast(this@WrongTopicExerciseHistoryListActivity, R.string.network_error)
                        }
                    } else {
                        recycler_view.loadMoreComplete()
                        ToastUtils.showToast(this@WrongTopicExerciseHistoryListActivity, R.string.network_error)
                    }
                }
            }
        })

        // The observer's branches read adapter, so it is assigned before the first request is
        // made.
        adapter = WrongTopicExerciseHistoryListAdapter(this)
        recycler_view.setAdapter(adapter)
        recycler_view.setListener(object : PullRefreshRecyclerView.LoadingListener {
            override fun onRefresh() {
                viewModel.loadFirstPage(courseId)
            }

            override fun onLoadMore() {
                viewModel.loadPage(courseId)
            }
        })
        viewModel.loadFirstPage(courseId)
    }

    lateinit var viewModel: WrongTopicExerciseHistoryListViewModel

    override fun getLayoutId(): Int {
        return R.layout.lexueexercises_activity_exercises_wrong_topic_history_list
    }

    override fun onResume() {
        super.onResume()

        // reload when the statistics changed while this screen was in the background
        if (resumed && FlagStore.ExerciseStatistics.wrongTopicHistoryStale) {
            val courseId = intent.getLongExtra("INTENT_COURSE_ID", -1L)
            viewModel.loadFirstPage(courseId)
        }

        // Cleared on every resume, the first included, so a mark set before this screen opened
        // never causes a later reload.
        FlagStore.ExerciseStatistics.wrongTopicHistoryStale = false
        resumed = true
    }


    lateinit var adapter: WrongTopicExerciseHistoryListAdapter
    class WrongTopicExerciseHistoryListAdapter(context: Context) : BaseRecyclerAdapter<DataBean.ListBean, WrongTopicExerciseHistoryViewHolder>(context) {
        override fun getItemLayout(viewType: Int): Int {
            return R.layout.lexueexercises_layout_exercise_wrong_topic_list_item
        }

        override fun createViewHolder(itemView: View, viewType: Int): WrongTopicExerciseHistoryViewHolder {
            return WrongTopicExerciseHistoryViewHolder(itemView)
        }

        /**
         * Defaults to 1 and is replaced by each successful first page; clicks read it when they
         * happen, not when the row was bound.
         */
        var totalCount: Int = 1

        override fun bindItem(position: Int, view: View, holder: WrongTopicExerciseHistoryViewHolder, item: DataBean.ListBean) {
            holder.itemView.findViewById<TextView>(R.id.tv_sub_title).visibility = View.GONE

            holder.itemView.findViewById<TextView>(R.id.tv_category).text = categoryFormatter.getTypeName(context, item.questionType)
            holder.itemView.findViewById<TextView>(R.id.tv_wrong_num).text = item.errorAmount.toString()
            holder.itemView.findViewById<TextView>(R.id.tv_correct_num).text = item.rightAmount.toString()


            // the description shows the text of the first text view of the converted stem
            val stem = highlightFormatter.convert(context, highlightRange, item.stemName)
            val tvDesc = holder.itemView.findViewById<TextView>(R.id.tv_desc)
            tvDesc.text = ""
            if (stem.childCount > 0) {
                for (i in 0 until stem.childCount) {
                    val child = stem.getChildAt(i)
                    if (child is TextView) {
                        tvDesc.text = child.text
                        // Keyed by item; setItems empties this map whenever the list is replaced.
                        descriptions[item] = child.text
                        break
                    }
                }
            }

            // position is captured when the row is bound, so the analysis screen receives the
            // adapter index this row had at that bind.
            holder.itemView.findViewById<LinearLayout>(R.id.layout_content).setOnClickListener(object : ThrottledClickListener() {
                override fun onSingleClick(v: View?) {
                    WrongTopicExercisesAnalysisActivity.startHistory(context, item.id, position, totalCount)
                }
            })

            // Only the last row hides its divider; INVISIBLE keeps its space. The else branch is
            // needed because recycled rows may have been hidden before.
            if (itemCount == position + 1) {
                holder.itemView.findViewById<View>(R.id.view_divider).visibility = View.INVISIBLE
            } else {
                holder.itemView.findViewById<View>(R.id.view_divider).visibility = View.VISIBLE
            }
        }

        override fun setItems(items: MutableList<DataBean.ListBean>) {
            super.setItems(items)
            descriptions.clear()
        }

        private val categoryFormatter = ExercisesTypeMapper()
        private val highlightFormatter = ImageStemConverter()
        private val highlightRange = ExerciseState(-1L, -1L,-1L)

        private val descriptions = HashMap<DataBean.ListBean, CharSequence>()
    }

    class WrongTopicExerciseHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * Stores the id under the key that initData reads; a caller passing -1 gets the data-error
         * toast and an immediate finish.
         */
        fun start(context: Context, courseId: Long) {
            val bundle = Bundle()
            bundle.putLong("INTENT_COURSE_ID", courseId)

            ActivityUtils.startActivity(context, WrongTopicExerciseHistoryListActivity::class.java, bundle)
        }
    }
}
