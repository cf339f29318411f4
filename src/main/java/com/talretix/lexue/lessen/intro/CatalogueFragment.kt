/*
 * Shows the catalogue with live and video entries and reloads the lesson detail when the fragment
 * resumes again. initData lets the base class build the list, then sets up the view model,
 * forwards successful loads to the host and scrolls to the awaited video. onResume skips the first
 * resume after loading and requests a fresh detail on each later one.
 */
package com.talretix.lexue.lessen.intro

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.talretix.lexue.R
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexueui.vo.LessenDetailBean
import kotlinx.android.synthetic.main.fragment_lessen_catalogues.*

class CatalogueFragment : BaseCatalogueFragment() {
    // Consumed by the first resume that finds the list loaded, since initData has just shown that
    // same data.
    private var skipFirstResume = true
    private lateinit var viewModel:LessenIntroViewModel
    override fun getEmptyTips(): String {
        val context = context
        if (context != null)
            return context.getString(R.string.lessen_catalogues_video_empty_tips)
        return ""
    }

    override fun showLiveArrange(): Boolean {
        return true
    }

    // Counts every entry of the full, unfiltered list. For the first video whose id matches, it
    // returns that video's index minus its childIndex, which is the index of the unit's first
    // child. For example, a header at 0, a live entry at 1 (childIndex 0) and a matching video at
    // 2 (childIndex 1) give 1. It returns -1 when nothing matches.
    private fun findSelectedPosition(selectedId: Long, items: ArrayList<CatalogueItem>, bean: LessenDetailBean): Int {
        var pos = 0

        items.forEach {
            if (it.item is LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean) {
                val b = it.item as LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean
                if (selectedId == b.id) {
                    return pos - it.childIndex
                }
            } else if (it.item is LessenDetailBean.DataBean.CourseUnitListBean.CoursewareListBean) {

            }
            pos++
        }
        return -1
    }

    override fun onResume() {
        super.onResume()
        if (context != null && loaded && courseId != -1L) {
            if (skipFirstResume) {
                skipFirstResume = false
                return
            }
            // loaded is true only if initData passed its context check, so viewModel is
            // initialized here.
            viewModel.loadLessenDetail(courseId)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        val act = context ?: return
        viewModel = ViewModelProviders.of(this).get(LessenIntroViewModel::class.java)
        viewModel.showIntro = false
        viewModel.lessenDetailLiveData.observe(this, Observer<ResponseResource<LessenDetailBean>> { resource ->
            if (resource == null || resource.state == null) {
                return@Observer
            }
            val state = resource.state!!
            when (state) {
                State.SUCCESS -> {
                    // Results without a bean or its data are dropped; the bean goes on only when
                    // the host is a LessenIntroActivity.
                    val bean = resource.data?.takeIf { it.data != null } ?: return@Observer
                    if (act is LessenIntroActivity)
                        act.dispatchBean(bean)
                }
                State.PROGRESSING -> {

                }
                State.FAILED -> {

                }
            }
        })
        lessenDetail?.run {
            if (loaded) {
                val firstAdapterPosition = findSelectedPosition(this.data.awaitVideoResource, adapterList, this)
                // -1 (no match) leaves the list unscrolled.
                if (firstAdapterPosition > 0) {
                    val expandableListView = expandable_list_view
                    expandableListView.smoothScrollToPosition(firstAdapterPosition)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance(intro: LessenDetailBean): BaseCatalogueFragment {
            val f = CatalogueFragment()
            val arg = Bundle().apply {
                putSerializable("INTENT_ACTY_FRAG_ARGS", intro)
            }
            f.arguments = arg
            return f
        }
    }

}
