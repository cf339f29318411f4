/*
 * Shows a paged list of courses. initData sets up load-more (pull-to-refresh stays off), observes
 * lessensLiveData from AllLessensViewModel and starts the first load. The observer branches on
 * state and on whether the response is the first page, sending data to showFirstPage or
 * appendPage. The CusFrameLayout overlay shows the loading, empty and failed states; clearState
 * removes it on success. A page with fewer than 10 items is treated as the last one.
 */
package com.talretix.lexue.lessen.alllessens

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.talretix.lexue.R
import com.talretix.lexuelibrary.BaseActivity
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.recyclerview.PullRefreshRecyclerView
import com.talretix.lexueui.view.CusFrameLayout
import com.talretix.lexueui.vo.AllLessensBean

class AllLessensActivity : BaseActivity() {
    lateinit var recyclerView: PullRefreshRecyclerView
    lateinit var adapter: AllLessensAdapter
    lateinit var viewModel: AllLessensViewModel
    override fun getLayoutId() = R.layout.activity_lessens_all
    override fun initView(savedInstanceState: Bundle?) {
        recyclerView = findViewById(R.id.recycler_view)
        val cusLayout = findViewById<CusFrameLayout>(R.id.cus_layout)
        cusLayout.setTitle(R.string.all_lessens)
    }

    override fun initData(savedInstanceState: Bundle?) {
        recyclerView = findViewById(R.id.recycler_view)
        viewModel = ViewModelProviders.of(this).get(AllLessensViewModel::class.java)
        findViewById<CusFrameLayout>(R.id.cus_layout).showLoading()
        adapter = AllLessensAdapter(this)
        recyclerView.setAdapter(adapter)
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setLoadingMoreEnabled(true)
        recyclerView.setListener(object : PullRefreshRecyclerView.LoadingListener {
            override fun onRefresh() {
                viewModel.reload()
            }

            override fun onLoadMore() {
                viewModel.loadLessens()
            }
        })
        viewModel.lessensLiveData.observe(this, Observer(fun(res: ResponseResource<AllLessensBean>?) {
            // A null resource or a null state ends the callback without any change.
            when (res?.state ?: return) {
                State.SUCCESS -> {
                    findViewById<CusFrameLayout>(R.id.cus_layout).clearState()
                    // The refresh header is reset before the first page replaces the adapter
                    // contents.
                    if (res.isFirstPage()) {
                        recyclerView.refreshComplete()
                        showFirstPage(res.resp.data)
                    } else {
                        appendPage(res.resp.data)
                    }
                }
                State.FAILED -> {
                    if (res.isFirstPage()) {
                        // If a first-page reload fails while rows are already shown, the existing
                        // list is kept and not covered by the failed view.
                        if (adapter.items.isNotEmpty()) {
                            return
                        }
                        // The retry action brings the loading overlay back and requests the list
                        // again through loadLessens.
                        findViewById<CusFrameLayout>(R.id.cus_layout).showFailed {
                            findViewById<CusFrameLayout>(R.id.cus_layout).showLoading()
                            viewModel.loadLessens()
                        }
                    } else {
                        // On a failure of a later page, the load-more footer is stopped and a
                        // toast is shown. The items already loaded stay in place.
                        recyclerView.loadMoreComplete()
                        ToastUtils.showToast(this@AllLessensActivity, R.string.network_error)
                    }
                }
                // Progress updates are ignored. The loading overlay is shown only once, before the
                // first request.
                State.PROGRESSING -> {

                }
            }
        }))
        viewModel.loadLessens()
    }

    private fun showFirstPage(bean: AllLessensBean.DataBean) {
        // A null or empty first page shows the empty state and leaves the adapter untouched.
        if (bean.list == null || bean.list.isEmpty()) {
            findViewById<CusFrameLayout>(R.id.cus_layout).showEmpty(R.string.study_lessens_empty)
        } else {
            adapter.setItems(bean.list)
            recyclerView.loadMoreComplete()
            // A page of 7 items turns load-more off. A full page of 10 leaves it on, so the next
            // scroll asks for another page.
            if(bean.list.size<10){
                recyclerView.setNoMore(true)
            }
        }
    }

    private fun appendPage(bean: AllLessensBean.DataBean) {
        // The same threshold applies to later pages. For example, appending 3 items ends paging.
        adapter.appendItems(bean.list)
        recyclerView.loadMoreComplete()
        if(bean.list.size<10){
            recyclerView.setNoMore(true)
        }

    }
}
