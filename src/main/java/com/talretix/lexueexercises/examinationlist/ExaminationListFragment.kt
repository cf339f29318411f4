/*
 * Shows one examination tab, passed or not passed, fixed by the isPass flag in the fragment
 * arguments. initData wires the list, the ViewModel and one LiveData observer. Loads are triggered
 * by onResume, load-more, retry and loadCourses, and every result comes back through that single
 * observer. initData must run before onResume or loadCourses, since both use the viewModel it
 * assigns.
 */
package com.talretix.lexueexercises.examinationlist

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import com.talretix.lexueexercises.R
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.view.recyclerview.PullRefreshRecyclerView
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.view.CusStateLayout
import com.talretix.lexueui.view.recyclerview.LexueRecyclerView
import com.talretix.lexueui.vo.exercise.ExaminationListBean

class ExaminationListFragment : BaseLoadingFragment() {
    lateinit var recyclerView: PullRefreshRecyclerView
    lateinit var adapter: ExaminationListAdapter
    lateinit var viewModel: ExaminationListViewModel

    companion object {
        /**
         * Each reader of "INTENT_ISPASS" falls back to true when the arguments or the key are
         * missing, so a fragment built without this factory behaves as the pass tab.
         */
        fun newInstance(isPass: Boolean): ExaminationListFragment {
            return ExaminationListFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("INTENT_ISPASS", isPass)
                }
            }
        }
    }

    override fun initView(convertView: View, savedInstanceState: Bundle?) {

    }

    override fun initData(savedInstanceState: Bundle?) {
        val mContext = context ?: return
        val isPass: Boolean = arguments?.getBoolean("INTENT_ISPASS", true) ?: true
        recyclerView = view!!.findViewById<LexueRecyclerView>(R.id.recycler_view)
        recyclerView.setBackgroundColor(ResourceUtils.getColor(resources, R.color._F5F7F6))

        viewModel = ViewModelProviders.of(this).get(ExaminationListViewModel::class.java)
        adapter = ExaminationListAdapter(mContext, isPass)
        recyclerView.setAdapter(adapter)
        // Pull-to-refresh stays off. Load-more is on, and onLoadMore reloads this tab's whole list
        // without any course ids.
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setLoadingMoreEnabled(true)
        recyclerView.setListener(object : PullRefreshRecyclerView.LoadingListener {
            override fun onRefresh() {

            }

            override fun onLoadMore() {
                viewModel.loadExaminationList(isPass)
            }
        })
        viewModel.examinationListLiveData.observe(this, object : Observer<ResponseResource<ExaminationListBean>> {
            override fun onChanged(resource: ResponseResource<ExaminationListBean>?) {
                val state = resource?.state
                // A null resource gives a null state and falls into the else branch, so nothing on
                // screen changes.
                when (state) {
                    State.PROGRESSING -> view!!.findViewById<CusStateLayout>(R.id.state_layout).showLoading()
                    State.SUCCESS -> {
                        view!!.findViewById<CusStateLayout>(R.id.state_layout).clearState()
                        recyclerView.refreshComplete()
                        // These flags are reset here because updateList turns load-more off
                        // whenever a previous result was empty.
                        recyclerView.setPullRefreshEnabled(false)
                        recyclerView.setLoadingMoreEnabled(true)
                        updateList(resource!!.resp.data)
                    }
                    State.FAILED -> bindRetry(isPass)
                    else -> {}
                }
            }
        })
    }

    /**
     * Joins the ids with commas and drops the trailing comma, so [3, 7] becomes "3,7" and an empty
     * list becomes an empty string. It then reloads this tab filtered by those courses.
     */
    fun loadCourses(selectedList: ArrayList<Int>) {
        val builder = StringBuilder()
        for (i in selectedList) {
            builder.append(i).append(",")
        }
        val courseIds: String = if (builder.isNotEmpty()) {
            builder.substring(0, builder.length - 1)
        } else {
            ""
        }
        val isPass: Boolean = arguments?.getBoolean("INTENT_ISPASS", true) ?: true
        viewModel.loadExaminationList(isPass, courseIds)
    }

    override fun getLayoutId(): Int {
        return R.layout.lexueexercises_fragment_exercises_list
    }

    /**
     * Runs on every resume, so the list is fetched again whenever the fragment returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        val isPass: Boolean = arguments?.getBoolean("INTENT_ISPASS", true) ?: true
        viewModel.loadExaminationList(isPass)
    }

    private fun updateList(data: ExaminationListBean.DataBean?) {
        val isPass: Boolean = arguments?.getBoolean("INTENT_ISPASS", true) ?: true
        val mContext = context
        if (mContext is ExaminationListActivity) {
            // The host's tab title is updated only when it is an ExaminationListActivity, and the
            // count is 0 when data or its list is null.
            mContext.updateTabTitle(isPass, (if (data?.list?.size != null) data.list.size else 0))
        }

        adapter.setItems(data?.list)
        recyclerView.loadMoreComplete()
        // The whole list arrives in one response, so the view is marked as having nothing more to
        // load after each result.
        recyclerView.setNoMore(true)

        if (adapter.items?.isNotEmpty() == true) {
            return
        }

        val noTip: Int
        if (isPass) {
            noTip = R.string.lexueexercises_exercise_examination_list_pass_empty
        } else {
            noTip = R.string.lexueexercises_exercise_examination_list_unpass_empty
        }

        view!!.findViewById<CusStateLayout>(R.id.state_layout).showEmpty(noTip)
        // With an empty list, load-more is turned off and the no-more state is cleared, leaving
        // only the empty-state message.
        recyclerView.setLoadingMoreEnabled(false)
        recyclerView.setNoMore(false)
    }

    private fun bindRetry(isPass: Boolean) {
        // The retry click shows the loading state first, then reloads this tab with no course
        // filter.
        view!!.findViewById<CusStateLayout>(R.id.state_layout).showFailed(object : View.OnClickListener {
            override fun onClick(v: View?) {
                view!!.findViewById<CusStateLayout>(R.id.state_layout).showLoading()
                viewModel.loadExaminationList(isPass)
            }
        })
    }
}
