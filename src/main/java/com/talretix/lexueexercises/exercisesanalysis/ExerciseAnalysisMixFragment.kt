/*
 * Shows an answer analysis as pages in a ViewPager, one page per sub-question. initData reads
 * resultId, questionId and an optional analysis bean from the arguments that newInstance stores.
 * With a bean it binds at once; without one it observes ExercisesAnalysisViewModel and asks it to
 * load, binding again on each SUCCESS. bindAnalysis first removes the fragments of any previous
 * adapter, then builds one ExercisesAnalysisFragment per sub-question. It also fits a swipe
 * listener that hands swipes past either edge to the hosting context when that context implements
 * PagerSwipeListener.SwipeCallback.
 */
package com.talretix.lexueexercises.exercisesanalysis

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.ExercisesBaseFragment
import com.talretix.lexueexercises.audio.PagerSwipeListener
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexueui.vo.exercise.ExerciseAnalysisBean
import kotlinx.android.synthetic.main.lexueexercises_fragment_exercises_analysis_mix.*

class ExerciseAnalysisMixFragment : ExercisesBaseFragment() {

    // Set from the arguments; when it is non-null, initData returns before the ViewModel is
    // created.
    private var analysisBean : ExerciseAnalysisBean? = null
    // Assigned only in initData's network path, so reading it after the argument path would throw.
    lateinit var viewModel: ExercisesAnalysisViewModel

    private fun bindAnalysis(resultId: Long , questionId: Long , bean: ExerciseAnalysisBean?){
        if(bean == null){
            return
        }
        // FragmentPagerAdapter looks up existing fragments by a position tag, so pages left over
        // from an earlier bind would be shown instead of the new ones.
        if(view_pager.adapter != null){
            val viewPagerAdapter = view_pager.adapter as? Adapter
            if(viewPagerAdapter != null) {
                //删除缓存
                val transaction = childFragmentManager.beginTransaction()
                val items = viewPagerAdapter.getItems()
                if (items.isNotEmpty()) {
                    items.indices.forEach() { it_ ->
                        transaction.remove(items[it_])
                    }
                }
                transaction.commit()
                // Runs the removals now, so they are done before the new adapter asks for
                // fragments.
                childFragmentManager.executePendingTransactions()
            }
        }
        val data = bean.data
        // A null or empty list stops here, after the old pages have already been removed.
        val subQuestions = data.questions ?: return
        if (subQuestions.isEmpty()) {
            return
        }
        val analysisFragments = ArrayList <ExercisesAnalysisFragment> ()
        // Page numbers are 1-based: the sub-question at index 2 gets number 3.
        for ((index , dataBean) in subQuestions.withIndex() ) {
            analysisFragments.add(
                    ExercisesAnalysisFragment.newInstance(resultId, dataBean.id, index + 1, dataBean))
        }

        val count = analysisFragments.size
        view_pager.adapter = Adapter(analysisFragments, childFragmentManager)
        view_pager.addOnPageChangeListener(EmptyPageChangeListener())


        val context = context
        if (context != null){
            // Edge swipes act only when the host context implements SwipeCallback; otherwise both
            // edges report disabled and the hooks do nothing.
            val  listener = object :PagerSwipeListener(context, view_pager){
                override fun onFirstPageSwipe() {
                    if (context != null && context is PagerSwipeListener.SwipeCallback) {
                        context.goBack()
                    }
                }

                override fun onLastPageSwipe() {
                    if (context != null && context is PagerSwipeListener.SwipeCallback) {
                        context.goForward()
                    }
                }

                override fun isFirstEdgeEnabled(): Boolean {
                    return context != null && context is PagerSwipeListener.SwipeCallback && context.canGoBack()
                }

                override fun isLastEdgeEnabled(): Boolean {
                    return context != null && context is PagerSwipeListener.SwipeCallback && context.canGoForward()
                }
            }
             // Installed as the pager's touch listener, so it sees the pager's touch events.
             view_pager.setOnTouchListener (listener)
        }
    }

    class Adapter(private val items : List <ExercisesAnalysisFragment>, fm: FragmentManager ) :
            FragmentPagerAdapter(fm) {

        fun getItems(): List<ExercisesAnalysisFragment> {
            return items
        }

        /**
         * Returns the instance built in bindAnalysis; an out-of-range position throws.
         */
        override fun getItem(position: Int): Fragment? {
            return items[position]
        }

        override fun getCount(): Int {
            return items.size
        }
    }

    // Every callback is empty.
    class EmptyPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }
        override fun onPageSelected(position: Int) {

        }
        override fun onPageScrollStateChanged(state: Int) {

        }

    }

    override fun getLayoutId(): Int {
        return R.layout.lexueexercises_fragment_exercises_analysis_mix
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
    }

    override fun initData(savedInstanceState: Bundle?) {

        // Delegates to the activity's back handling; does nothing if the context is not an
        // Activity.
        iv_group_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val context = context
                if (context is Activity) {
                    context.onBackPressed()
                }
            }
        })

        // With no arguments, nothing is bound or loaded.
        val bundle = arguments ?: return
        // Absent keys give -1, which is passed to the load unchanged.
        val resultId = bundle.getLong("INTENT_RESULTID", -1)
        val questionId = bundle.getLong("INTENT_QUESTIONID", -1)
        // Null when the key is absent; a value of another type throws ClassCastException.
        analysisBean = bundle.getSerializable("INTENT_ANALYSISBEAN") as ExerciseAnalysisBean?
        if (analysisBean != null) {
            bindAnalysis(resultId, questionId, analysisBean)
            return

        }


        // Keeps up to two pages on each side of the current one alive; set only in the network
        // path.
        view_pager.offscreenPageLimit = 2
        viewModel = ViewModelProviders.of(this).get(ExercisesAnalysisViewModel::class.java)
        // Clearing first means a repeated initData does not add a second observer that would bind
        // twice.
        viewModel.getResult().removeObservers(this)
        viewModel.getResult().observe(this, object : Observer<ResponseResource<ExerciseAnalysisBean>> {
            override fun onChanged(t: ResponseResource<ExerciseAnalysisBean>?) {
                // A null resource is ignored, and PROGRESSING changes nothing.
                val responseState = t?.state ?: return
                when (responseState) {
                    State.PROGRESSING -> {

                    }
                    State.SUCCESS -> {
                        //装填数据
                        val bean = t?.data
                        bindAnalysis(resultId, questionId, bean)
                    }
                    // A failure is only logged; the pager keeps whatever it showed before.
                    State.FAILED -> {
                        LogUtils.error(t.toString())
                    }
                }
            }
        })
        // Called after observe, so the loading and result values reach the observer once the
        // fragment is started.
        viewModel.loadAnalysis(resultId, questionId)
    }

    companion object Factory {
        /**
         * Uses the same keys that initData reads back.
         */
        fun newInstance(resultId: Long, questionId: Long, analysisBean: ExerciseAnalysisBean): ExerciseAnalysisMixFragment {
            val fragment = ExerciseAnalysisMixFragment()
            val args = Bundle()
            args.putLong("INTENT_RESULTID", resultId)
            args.putLong("INTENT_QUESTIONID", questionId)
            args.putSerializable("INTENT_ANALYSISBEAN", analysisBean)
            fragment.arguments = args
            return fragment
        }
    }

}
