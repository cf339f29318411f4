/*
 * Shows one tab of exercises, passed or not passed, as a paged list with load-more. newInstance
 * stores the isPass flag in the arguments, and each method that makes a request reads it back.
 * initData wires the adapter, the load-more listener and an observer on the view model's LiveData,
 * and every request goes through the view model. A first-page response replaces the list and a
 * later page is appended to it, while the state layout shows loading, empty or failed views.
 * onResume and loadByCourseIds both restart from the first page.
 */
package com.talretix.lexueexercises.exerciseslist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import com.talretix.lexueexercises.R
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.recyclerview.PullRefreshRecyclerView
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.view.CusStateLayout
import com.talretix.lexueui.view.recyclerview.LexueRecyclerView
import com.talretix.lexueui.vo.exercise.ExerciseListBean

/**
 * 测验列表：已通过测验/未通过测验
 */

class ExercisesListFragment : BaseLoadingFragment() {
    /**
     * These are assigned in initData, so nothing may touch them before it runs.
     */
    lateinit var recyclerView: PullRefreshRecyclerView
    lateinit var adapter: ExercisesListAdapter
    lateinit var viewModel: ExercisesListViewModel

    override fun getLayoutId(): Int {
        return R.layout.lexueexercises_fragment_exercises_list
    }

    companion object {
        fun newInstance(isPass: Boolean): ExercisesListFragment {
            val fragment = ExercisesListFragment()
            val bundle = Bundle()
            bundle.putBoolean("INTENT_ISPASS", isPass)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    /**
     * Returns early when the fragment has no context; a missing arguments bundle falls back to the
     * passed tab.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val context = context ?: return
        val isPass: Boolean
        if (arguments != null) {
            isPass = arguments!!.getBoolean("INTENT_ISPASS", true)
        } else {
            isPass = true
        }
        recyclerView = view!!.findViewById<LexueRecyclerView>(R.id.recycler_view)
        viewModel = ViewModelProviders.of(this).get(ExercisesListViewModel::class.java)
        view!!.findViewById<CusStateLayout>(R.id.state_layout).showLoading()

        adapter = ExercisesListAdapter(context, isPass)
        recyclerView.setAdapter(adapter)

        // Pull-to-refresh is turned off here and again after each first page, so paging is driven
        // by onLoadMore.
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setLoadingMoreEnabled(true)
        recyclerView.setListener(object : PullRefreshRecyclerView.LoadingListener {
            override fun onRefresh() {
                viewModel.reloadFirstPage(isPass)
            }

            override fun onLoadMore() {
                viewModel.loadExerciseList(isPass)
            }
        })

        // A null resource or state ends the callback at once; PROGRESSING does nothing.
        viewModel.getExerciseListData().observe(this,
            Observer { it: ResponseResource<ExerciseListBean>? ->
                when (it?.state ?: return@Observer) {
                    State.SUCCESS -> {
                        view!!.findViewById<CusStateLayout>(R.id.state_layout)
                            .clearState()
                        // A first-page response replaces the items and resets the refresh and
                        // load-more switches; later pages are appended.
                        if (it.isFirstPage) {
                            // 第一页
                            recyclerView.finishRefresh()
                            recyclerView.setPullRefreshEnabled(false)
                            recyclerView.setLoadingMoreEnabled(true)
                            showData(it.resp!!.data)
                        } else {
                            appendItems(it.resp!!.data)
                        }
                    }

                    State.PROGRESSING -> {

                    }
                    // A failed first page swaps in a retry view; a failed later page only stops
                    // the load-more spinner and shows a network error toast, keeping the rows
                    // already shown.
                    State.FAILED -> {
                        // 加载失败
                        if (it.isFirstPage) {
                            // 第一页数据加载失败
                            bindRetry(isPass)
                        } else {
                            recyclerView.finishLoading()
                            ToastUtils.showToast(context, R.string.network_error)
                        }

                    }
                }

            })
    }

    /**
     * Reads isPass again from the arguments because it is not kept in a field.
     */
    private fun showData(listData: ExerciseListBean.DataBean?) {
        val isPass: Boolean
        if (arguments != null) {
            isPass = arguments!!.getBoolean("INTENT_ISPASS", true)
        } else {
            isPass = true
        }
        // When the host is ExercisesListActivity, its tab title is updated with the page's total
        // item count.
        listData?.page?.let {
            if (context is ExercisesListActivity) {
                (context as ExercisesListActivity).updateTabTitle(isPass, it.totalItem)
            }
        }
        adapter.setItems(listData?.list)
        recyclerView.finishLoading()
        // A page with fewer than 10 items is taken as the last one: 7 rows set no-more, while
        // exactly 10 allow another load.
        if (listData!!.list.size < 10) {
            // 没有更多数据
            recyclerView.setNoMore(true)
        }
        // On an empty list the empty message for this tab is shown, load-more is switched off and
        // the no-more flag is cleared.
        if (adapter.items == null || adapter.items.isEmpty()) {
            //  显示空白页
            if (isPass) {
                view!!.findViewById<CusStateLayout>(R.id.state_layout)
                    .showEmpty(R.string.lexueexercises_exercise_list_pass_empty)
            } else {
                view!!.findViewById<CusStateLayout>(R.id.state_layout)
                    .showEmpty(R.string.lexueexercises_exercise_list_unpass_empty)
            }

            recyclerView.setLoadingMoreEnabled(false)
            recyclerView.setNoMore(false)
        }

    }

    /**
     * A tap on retry shows loading again, reloads the first page and sets the host tab's count to
     * 0 until the new total arrives.
     */
    private fun bindRetry(isPass: Boolean) {
        view!!.findViewById<CusStateLayout>(R.id.state_layout).showFailed(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@ExercisesListFragment.view!!.findViewById<CusStateLayout>(R.id.state_layout)?.showLoading()
                viewModel.reloadFirstPage(isPass)
                // 清掉头部
                if (context is ExercisesListActivity) {
                    (context as ExercisesListActivity).updateTabTitle(isPass, 0)
                }
            }
        })
    }

    /**
     * Uses the same 10-item rule as showData to decide when to stop load-more.
     */
    private fun appendItems(listData: ExerciseListBean.DataBean?) {
        adapter.appendItems(listData!!.list)
        recyclerView.finishLoading()
        if (listData!!.list.size < 10) {
            // 没有更多数据
            recyclerView.setNoMore(true)
        }
    }

    /**
     * Joins the ids with commas and drops the trailing one: [3, 7] builds "3,7," and sends "3,7",
     * and an empty list sends an empty string. The list then reloads from the first page for those
     * courses.
     */
    fun loadByCourseIds(selectedList: ArrayList<Int>) {
        val builder = StringBuilder()
        for (id in selectedList) {
            builder.append(id)
                .append(",")
        }
        val courseIds = if (builder.isNotEmpty()) builder.substring(0, builder.length - 1) else ""
        var isPass = true
        if (arguments != null) {
            isPass = arguments!!.getBoolean("INTENT_ISPASS", true)
        }
        view!!.findViewById<CusStateLayout>(R.id.state_layout).showLoading()
        viewModel.reloadWithCourseIds(isPass, courseIds)

    }

    /**
     * Reloads the first page on every resume, so the list is fetched again each time the fragment
     * returns to the foreground.
     */
    override fun onResume() {
        var isPass = true
        if (arguments != null) {
            isPass = arguments!!.getBoolean("INTENT_ISPASS", true)
        }
        super.onResume()
        viewModel.reloadFirstPage(isPass)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
