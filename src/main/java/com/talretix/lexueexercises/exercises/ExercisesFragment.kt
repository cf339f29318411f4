/*
 * Shows a group of mixed questions as pages of a ViewPager, one ExercisesFragment2 child per
 * question. newInstance packs the ids, the question bean and the model class into the arguments,
 * and initData reads them back. initData then builds the ExercisesViewModel and calls setupPager
 * to create the child fragments and the adapter. Each page change asks the view model to prefetch
 * answers, hides the keyboard for questions that are not fill-in type, and rewires tv_next. A
 * keyboard state listener is registered with the host activity in initData and removed in
 * onDetach.
 */
package com.talretix.lexueexercises.exercises

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.talretix.lexueexercises.BaseExercisesActivity
import com.talretix.lexueexercises.ExercisesBaseFragment
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.PagerSwipeListener
import com.talretix.lexuelibrary.utils.KeyboardUtils
import com.talretix.lexueui.vo.exercise.ExerciseQuestionBean
import kotlinx.android.synthetic.main.lexueexercises_fragment_exercises_mix.*

/**
 * 答题Fragment
 */
open class ExercisesFragment : ExercisesBaseFragment() {
    // The bean read from the arguments in initData; setupPager builds the pages from its question
    // list.
    private var currentQuestion: ExerciseQuestionBean? = null
    lateinit var viewModel: ExercisesViewModel
    // Filled only while empty, so a later setupPager call reuses these same instances instead of
    // building new ones from the new question list.
    private val questionFragments = ArrayList<ExercisesFragment2>()
    // Assigned only when the host is a BaseExercisesActivity, which is why onDetach checks
    // isInitialized before using it.
    lateinit var keyboardHiddenChangedListener: BaseExercisesActivity.StateListener



    companion object Factory {
        /**
         * The bundle keys written here must match the ones read in initData, createViewModel and
         * setupPager. The model Class is stored as a Serializable value.
         */
        fun <Model : ExerciseApi> newInstance(examinationId: Long,
                                                 courseUnitId: Long,
                                                 questionBean: ExerciseQuestionBean,
                                                 model: Class<Model>): ExercisesFragment{
            val fragment = ExercisesFragment()
            val bundle = Bundle()
            bundle.putLong("INTENT_EXAMINATIONID", examinationId)
            bundle.putLong("INTENT_COURSEUNITID", courseUnitId)
            bundle.putSerializable("INTENT_QUESTIONBEAN", questionBean)
            bundle.putSerializable("INTENT_MODEL_TYPE", model)
            fragment.arguments = bundle
            return fragment
        }


    }


    override fun initView(view: View, savedInstanceState: Bundle?) {
    }
    private fun createViewModel(
        examinationId: Long,
        courseUnitId: Long
    ): ExercisesViewModel {
        // The cast target is non-nullable, so a missing model type fails here instead of reaching
        // initModel.
        val modelType = arguments?.getSerializable("INTENT_MODEL_TYPE") as Class<ExerciseApi>
        // The provider is scoped to this fragment, so repeated calls return the same view model,
        // and initModel runs on it again each time.
        var viewModel = ViewModelProviders.of(this).get(ExercisesViewModel::class.java)
        viewModel.initModel(modelType, examinationId, courseUnitId)
        return viewModel
    }
    override fun initData(savedInstanceState: Bundle?) {
        val bundle = arguments
        if(bundle!=null){
            // Both ids fall back to -1 when the key is absent.
            val examinationId = bundle.getLong("INTENT_EXAMINATIONID", -1L)
            val courseUnitId = bundle.getLong("INTENT_COURSEUNITID", -1L)
            // Keeps two pages on each side of the current one alive, so neighbouring question
            // fragments are not destroyed while the user swipes.
            view_pager.offscreenPageLimit=2
            // 初始化 ViewModel
            viewModel = createViewModel(examinationId, courseUnitId)

            // 初始化 iv_group_back
            iv_group_back.setOnClickListener {
                val context: Context? = context
                if (context is Activity) {
                    context.onBackPressed()
                }
            }

            // 保存问题信息
            currentQuestion = bundle.getSerializable("INTENT_QUESTIONBEAN") as ExerciseQuestionBean?
            setupPager(examinationId, courseUnitId, currentQuestion)

            // 注册键盘状态监听，onDetach 时移除
            val context = context
            if (context != null && context is BaseExercisesActivity) {
                // The listener is kept in the field so that onDetach can remove the same object it
                // added here.
                keyboardHiddenChangedListener = object :BaseExercisesActivity.StateListener{
                    override fun onStateChanged(visible: Boolean) {
                    }
                }
                context.addStateListener(keyboardHiddenChangedListener)
            }
        }

    }

    // Open so that subclasses can supply a different page fragment for each question.
    protected open fun createQuestionFragment(
        examinationId: Long,
        courseUnitId: Long,
        questionId: Long,
        index: Int,
        questionBean: ExerciseQuestionBean,
        modelType: Class<ExerciseApi>
    ): ExercisesFragment2 {
        return ExercisesFragment2.newMixInstance(examinationId, courseUnitId, questionId, index, questionBean, modelType)
    }

    private fun setupPager(
        examinationId: Long,
        courseUnitId: Long,
        questionBean: ExerciseQuestionBean?
    ) {
        // Without a bean the pager and buttons are left as they are.
        if (questionBean == null) {
            return
        }
        val modelType = arguments?.getSerializable("INTENT_MODEL_TYPE") as Class<ExerciseApi>
        // 之前有过题目才需要清理
        if (view_pager.adapter != null) {
            // 清理 view_pager
            if (view_pager.adapter is ExercisesPagerAdapter) {

                // Fragments from a previous adapter are removed in a single transaction.
                // executePendingTransactions finishes that removal synchronously, before the new
                // adapter adds its own fragments.
                val fm = childFragmentManager
                val fragments = fm.beginTransaction()

                val adapter = view_pager.adapter as ExercisesPagerAdapter
                val questionFragments = adapter.fragments
                if (questionFragments.isNotEmpty()) {
                    val size = questionFragments.size
                    for (i in 0 until size) {
                        fragments.remove(questionFragments[i])
                    }
                }
                fragments.commit()

                fm.executePendingTransactions()
            }
        }
        val questions = questionBean.data.questions
        // 创建questionFragment
        if (questions != null) {
            // An empty or null question list returns before an adapter is set, so the list[0]
            // access further down never runs on an empty list.
            if (questions.isEmpty()) {
                return
            } else {
                if (questionFragments.isEmpty()) {
                    questions.forEachIndexed { index, question ->
                        val questionId = question.id
                        // Question numbers start at one, so the first question is created with
                        // index 1.
                        questionFragments.add(createQuestionFragment(examinationId, courseUnitId, questionId, index + 1, questionBean, modelType))
                    }
                }
            }
        } else {
            return
        }
        val list: List<ExercisesFragment2> = questionFragments
        val size = list.size
        // 创建pager
        view_pager.adapter = ExercisesPagerAdapter(list, childFragmentManager)
        // 绑定 view_pager 事件监听器
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Starts on the first page, because the adapter opens on position 0.
            private var currentFragment: ExercisesFragment2 = list[0]
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

            // ViewPager does not call this for the initial page when the adapter is set, so the
            // block at the end of setupPager sets the first tv_next state.
            override fun onPageSelected(position: Int) {
                //每次切换，刷新缓存
                viewModel.prefetchAnswers(examinationId, courseUnitId)
                currentFragment = list[position]

                //切往非填空题时收起键盘
                val currentQuestion = questions[position]
                // questions[position] lines up with list[position] only when the fragments were
                // built from this same question list.
                if (!currentQuestion.isFillinType){
                    val context = context
                    if (context != null) {
                        KeyboardUtils.hideKeyboard(context,iv_group_back.windowToken)
                    }
                }
                // 更新 tvNext
                if (position < size - 1) {
                    tv_next.setText(R.string.lexueexercises_exercise_question_next)
                    tv_next.setOnClickListener { v ->
                        val currentItem = view_pager.currentItem
                        // The bound is adapter.count, so a tap on the last page can still request
                        // one page past the end.
                        if (currentItem < (view_pager.adapter?.count ?: 0)) {
                            view_pager.currentItem = currentItem + 1
                        }
                    }
                } else {
                    tv_next.setText(R.string.lexueexercises_exercise_question_mix_return)
                    tv_next.setOnClickListener { v ->
                        val context = context
                        if (context is Activity) {
                            context.onBackPressed()
                        }
                    }
                }
            }

        })
        // 绑定向左向右滑动监听器
        val context = context
        if (context != null) {
            // Swipes past either edge are handed to the host activity. Both edges are disabled
            // unless the host implements SwipeCallback and reports that it can go back or forward.
            view_pager.setOnTouchListener(object : PagerSwipeListener(context, view_pager) {

                override fun onFirstPageSwipe() {
                    if (context is PagerSwipeListener.SwipeCallback) {
                        context.goBack()
                    }
                }

                override fun onLastPageSwipe() {
                    if (context is PagerSwipeListener.SwipeCallback) {
                        context.goForward()
                    }
                }

                override fun isFirstEdgeEnabled(): Boolean {
                    return context is PagerSwipeListener.SwipeCallback && context.canGoBack()
                }

                override fun isLastEdgeEnabled(): Boolean {
                    return context is PagerSwipeListener.SwipeCallback && context.canGoForward()
                }
            })
        }
        // 多于一题：显示返回按钮，tv_next 跳到下一题
        if (size - 1 > 0) {
            iv_group_back.visibility = View.VISIBLE
            tv_next.setText(R.string.lexueexercises_exercise_question_next)
            tv_next.setOnClickListener { v ->
                val currentItem = view_pager.currentItem
                if (currentItem < (view_pager.adapter?.count ?: 0)) {
                    view_pager.currentItem = currentItem + 1
                }
            }
            return
        }
        // 只有一题：隐藏返回按钮，tv_next 返回上一页
        iv_group_back.visibility = View.GONE
        tv_next.setText(R.string.lexueexercises_exercise_question_mix_return)

        tv_next.setOnClickListener { v ->
            val context = context
            if (context is Activity) {
                context.onBackPressed()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.lexueexercises_fragment_exercises_mix
    }

    // Removes the listener only if initData registered it, because the lateinit field stays
    // unassigned for other hosts.
    override fun onDetach() {
        super.onDetach()
        val context = context
        if(context!=null){
            if (context is  BaseExercisesActivity && ::keyboardHiddenChangedListener.isInitialized){
                context.removeStateListener(keyboardHiddenChangedListener)
            }

        }
    }
}
