package com.talretix.lexueexercises.examinationanalysis

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import com.talretix.lexueexercises.BaseExercisesActivity
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.MenuGrid
import com.talretix.lexueexercises.audio.PagerSwipeListener
import com.talretix.lexueexercises.examinationresult.ExaminationResultViewModel
import com.talretix.lexueexercises.exercisesanalysis.ExercisesAnalysisFragment
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.PopupUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.SlideInAnimator
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.vo.exercise.ExaminationResultListBean
import com.talretix.lexueui.vo.exercise.QuestionsResultBean
import kotlinx.android.synthetic.main.lexueexercises_activity_exercises_analysis.*

/**
 * Displays the per-question analysis screen for a submitted examination result.
 * Supports two modes:
 *  - Full analysis (launched from [startAnalysis][Companion.startAnalysis])
 *  - Fault analysis (launched from [startFaultAnalysis][Companion.startFaultAnalysis])
 * Both modes use [ExaminationResultViewModel]; [renderAnalysis] picks the question list
 * shown in the pager.
 */
class ExaminationAnalysisActivity :
        BaseExercisesActivity(),
        PagerSwipeListener.SwipeCallback {

    /** ViewModel that loads the examination result. */
    lateinit var viewModel: ExaminationResultViewModel

    /** Encapsulates the progress-panel logic (current index, mix counts, finished IDs). */
    private val progress = ProgressController()

    /** Called when the title bar menu button is tapped; shows the question-grid popup. */
    private fun showMenu() {
        val bean: ExaminationResultListBean? = viewModel.examinationResult
        if (bean == null) {
            return
        }

        tv_menu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lexueexercise_icon_exercise_menu_expand, 0, 0, 0)
        tv_menu.setTextColor(ResourceUtils.getColor(resources, R.color._26B575))
        // Clears the listener so tapping the menu while the popup is open does nothing. onDismiss
        // sets it again.
        tv_menu.setOnClickListener(null)

        // Hide the progress labels while the menu is visible
        progress.hideProgress()

        val view = layoutInflater.inflate(R.layout.lexueexercises_layout_exercise_analysis_menu, null)
        view.setBackgroundColor(Color.WHITE)

        // The analysis menu hides the "undone" indicator
        val iv = view.findViewById<ImageView>(R.id.iv_undone)
        iv.visibility = View.GONE
        val tv = view.findViewById<TextView>(R.id.tv_undone)
        tv.visibility = View.GONE

        val popup = PopupUtils.createPopup(view)

        val groupStates = ArrayList<BooleanArray>()
        val correctMap = HashMap<Int, ArrayList<Int>>()
        val errorMap = HashMap<Int, ArrayList<Int>>()
        val skippedMap = HashMap<Int, ArrayList<Int>>()

        var groupIndex = 0
        var questionCount = 0

        // Each group gets one entry in groupStates, correctMap, errorMap and skippedMap under the same
        // groupIndex. The grid loop below reads them back by that index.
        for (group in bean.data.examinationGroups) {

            val states = BooleanArray(group.questions.size)

            val correctList = ArrayList<Int>()
            val errorList = ArrayList<Int>()
            val skippedList = ArrayList<Int>()

            groupStates.add(states)

            correctMap[groupIndex] = correctList
            errorMap[groupIndex] = errorList
            skippedMap[groupIndex] = skippedList

            for ((index, item) in group.questions.withIndex()) {
                // Correct questions go to the correct list and all others to the error list. The
                // skipped list stays empty.
                if (item.isCorrect) {
                    correctList.add(index)
                } else {
                    // Every question that is not correct is listed as an error
                    errorList.add(index)
                }
                // No cell starts in the selected state.
                states[index] = false

                // Counts questions across all groups for the total shown in the title bar.
                ++questionCount
            }
            groupIndex++
        }

        val context: Context = this

        val scrollView = ScrollView(context)
        val linearLayout = LinearLayout(context)

        scrollView.addView(linearLayout)
        linearLayout.orientation = LinearLayout.VERTICAL

        var i = 0

        for (group in bean.data.examinationGroups) {

            // Six columns fit into the screen width minus 15dp.
            val menuGrid = MenuGrid().setMaxWidth(DisplayUtils.getScreenWidth(context) - ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15)).setColumns(6)

            val states = groupStates[i]
            // Every group index was filled above, so these lookups find an entry.
            val correctArray = correctMap[i]?.toIntArray()
            val errorArray = errorMap[i]?.toIntArray()
            val skippedArray = skippedMap[i]?.toIntArray()

            val gridView = menuGrid.buildView(context, states, null, null, correctArray, errorArray, skippedArray, object : MenuGrid.MenuItemClickListener {

                override fun onItemClick(v: View, position: Int) {

                    // Pops one back-stack entry first, so a fragment pushed over the pager is
                    // closed before the page changes.
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        supportFragmentManager.popBackStack()
                    }

                    // rank is 1-based and the pager is 0-based, so rank 3 opens page 2.
                    val pos = group.questions[position].rank -1
                    findViewById<ViewPager>(R.id.view_pager).setCurrentItem(pos, false)

                    popup.dismiss()
                }
            })

            // Gives the grid 15dp of top padding and no bottom padding, so it sits below its group
            // title.
            gridView.setPadding(gridView.paddingLeft, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15), gridView.paddingRight, 0)

            val textView = TextView(context)
            textView.text = bean.data.examinationGroups [i].groupName
            textView.textSize = 14f
            textView.setTextColor(ResourceUtils.getColor(resources, R.color._B3B3B3))

            val padding = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15)
            textView.setPadding(padding, padding, padding, 0)
            linearLayout.addView(textView)
            linearLayout.addView(gridView)
            i++
        }

        // Show the total number of questions
        val tv_num = findViewById<TextView>(R.id.tv_exercise_num)
        // Uses the same questionCount as the grid, so the total matches the cells shown.
        tv_num.text = getString(R.string.lexueexercises_exercise_result_exercises_num, questionCount)

        val layout_card = view.findViewById<LinearLayout>(R.id.layout_card)
        layout_card.addView(scrollView)
        popup.setOnDismissListener(object : PopupWindow.OnDismissListener {

            override fun onDismiss() {
                // Restore progress display and menu button state after popup closes
                progress.refresh()
                findViewById<TextView>(R.id.tv_menu).setOnClickListener {
                    showMenu()
                }
                tv_menu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lexueexercise_icon_exercise_menu, 0, 0, 0)
                tv_menu.setTextColor(ResourceUtils.getColor(resources, R.color._465247))
            }
        })

        // The popup drops down below the task layout in the title area.
        PopupUtils.showAsDropDown(popup, layout_exercise_task)

        SlideInAnimator.slideInFromTop(view)
    }

    /**
     * Invoked when examination result data is loaded.
     * Builds the question index labels and replaces the ViewPager adapter with fresh fragments.
     */
    private fun renderAnalysis(examinationId: Long, bean: ExaminationResultListBean?) {
        if (bean == null) {
            return
        }

        progress.buildIndexLabels(bean)

        // Remove the old adapter's fragments from the fragment manager
        if (findViewById<ViewPager>(R.id.view_pager).adapter != null) {
            if (findViewById<ViewPager>(R.id.view_pager).adapter is QuestionPagerAdapter) {
                val fm = supportFragmentManager
                val transaction = fm.beginTransaction()
                val oldFragments =
                        (findViewById<ViewPager>(R.id.view_pager).adapter as QuestionPagerAdapter).items
                if (oldFragments.isNotEmpty()) {
                    for (i in oldFragments.indices) {
                        transaction.remove(oldFragments[i])
                    }
                }
                transaction.commit()
                // Runs the removal at once, so it is complete before the new adapter creates its
                // items.
                supportFragmentManager.executePendingTransactions()
            }
        }

        val questions: List<QuestionsResultBean> =
                if (viewModel.showErrorsOnly) {
                    viewModel.errorQuestions
                } else {
                    viewModel.allQuestions
                }
        val fragments = ArrayList<BaseLoadingFragment>()
        var rank = 0

        // Build one analysis fragment per question.
        for (question in questions) {
            fragments.add(
                    ExaminationAnalysisFragment.newInstance(
                            bean.data.id,
                            question.questionId,
                            rank,
                            null))
            rank++
        }

        val exerciseCount = fragments.size
        findViewById<ViewPager>(R.id.view_pager).adapter =
            QuestionPagerAdapter(fragments, supportFragmentManager)
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {

                // Converts the page index to the 1-based position the progress labels use.
                // questions[position - 1] maps it back to the list index.
                val position = position + 1
                val questionId = questions[position -1].questionId
                progress.updateQuestion(position, exerciseCount, questionId)
            }
        })

        val selectedPosition = intent.getIntExtra("INTENT_POSITION", 0)

        // The list must have at least one question, because questions[0] throws on an empty list.
        val firstId = questions[0].questionId
        // Shows position 1 first. If a start position was passed, the jump below fires
        // onPageSelected and replaces it.
        progress.updateQuestion(1, exerciseCount, firstId)

        // Position 0 is already the initial page, so only a larger value needs a jump.
        if (selectedPosition > 0) {

            findViewById<ViewPager>(R.id.view_pager).setCurrentItem(selectedPosition, false)
        }
    }

    /** Records the mix count shown for a question. */
    fun setMixCount(questionId: Long, count: Int) {
        progress.setMixCount(questionId, count)
    }

    /** Marks a question as finished. */
    fun setFinished(questionId: Long, finished: Boolean) {
        // A false value is ignored, so a question marked finished stays finished.
        if (finished) {
            progress.markFinished(questionId)
        }
    }

    /**
     * Manages the progress indicator in the title bar.
     * Tracks which question is currently displayed, its mix count,
     * whether it was finished, and the rank labels for all questions.
     */
    inner class ProgressController {


        /** 1-based position of the question currently on screen. */
        private var currentPosition: Int = 1

        /** Total number of questions in the ViewPager. */
        private var totalCount: Int = 1

        /** Question ID of the currently displayed question. */
        private var currentQuestionId: Long = -1

        /** Maps questionId -> mix count. */
        private val mixCounts = HashMap<Long, Int>()

        /** Question IDs marked as finished. */
        private val finishedIds = HashSet<Long>()

        private var numberLabels = HashMap<Int, String>()
        private var totalLabels = HashMap<Int, String>()
        private var groupNames = HashMap<Int, String>()

        fun getGroupNames(): HashMap<Int, String> {
            return groupNames
        }

        /** Updates the title-bar label for the currently visible question. */
        fun updateQuestion(position: Int, total: Int, questionId: Long) {
            currentPosition = position
            totalCount = total
            currentQuestionId = questionId

            val mixCount = mixCounts[questionId]
            // A missing or zero count hides the mix label.
            if (mixCount != null && mixCount > 0) {
                tv_exercise_append.visibility = View.VISIBLE
                tv_exercise_append.text = getString(R.string.lexueexercises_exercise_result_exercises_mix_num, mixCount)
            } else {
                tv_exercise_append.visibility = View.GONE
            }

            if (finishedIds.contains(questionId)) {
                tv_exercise_state.visibility = View.VISIBLE
            } else {
                tv_exercise_state.visibility = View.GONE
            }

            tv_exercise_num.visibility = View.VISIBLE
            // The label maps are keyed by 0-based flat index across all groups. With groups of 3
            // and 2 questions, position 4 reads index 3, giving "1" and "/2".
            tv_exercise_num.text = numberLabels[position - 1]
            tv_exercise_total.text = "/" + (totalLabels[position - 1] ?: "")
        }

        /** Marks [questionId] as finished and refreshes the display. */
        fun markFinished(questionId: Long) {
            finishedIds.add(questionId)
            // Redraws the title bar so the finished marker appears without waiting for a page
            // change.
            if (currentQuestionId == questionId) {
                updateQuestion(currentPosition, totalCount, currentQuestionId)
            }
        }

        /** Overwrites the mix count for [questionId]. */
        fun setMixCount(questionId: Long, count: Int) {
            mixCounts[questionId] = count
            // Only the question on screen needs a redraw. Counts for other questions are read when
            // their page is selected.
            if (currentQuestionId == questionId) {
                updateQuestion(currentPosition, totalCount, currentQuestionId)
            }
        }

        /**
         * Builds flat index label maps from the grouped examination result.
         * Each question is labelled with its 1-based index within its group.
         */
        fun buildIndexLabels(resp: ExaminationResultListBean) {
            // With no data, the previous label maps stay in place.
            val groups = resp.data?.examinationGroups ?: return
            // Flat index 0 starts at the first question of the first group and runs on across
            // groups without resetting.
            val indexMap = HashMap<Int, String>()    // flat index -> "N" (index within group)
            val totalMap = HashMap<Int, String>()    // flat index -> "M" (same group total)
            val nameMap = HashMap<Int, String>()     // flat index -> group name
            var flatIndex = 0
            for (group in groups) {
                // The name is keyed at the group's first flat index. A group with no questions
                // shares that key with the next group, which overwrites it.
                nameMap[flatIndex] = group.groupName
                // A group with null questions adds no indexes and does not advance flatIndex.
                if (group.questions != null) {
                    val groupTotal = group.questions.size
                    var numberInGroup = 0
                    for (q in group.questions) {
                        numberInGroup++
                        indexMap[flatIndex] = numberInGroup.toString()
                        totalMap[flatIndex] = groupTotal.toString()
                        flatIndex++
                    }
                }
            }
            numberLabels = indexMap
            totalLabels = totalMap
            groupNames = nameMap
        }

        /** Hides the number/state labels and shows the total count -- used when the grid popup opens. */
        fun hideProgress() {
            tv_exercise_num.visibility = View.GONE
            // totalCount holds the pager size from the last updateQuestion call.
            tv_exercise_total.text = getString(R.string.lexueexercises_exercise_exercises_num, totalCount)
            tv_exercise_append.visibility = View.GONE
            tv_exercise_state.visibility = View.GONE
        }

        /** Refreshes the label display with the current question state -- call when the popup closes. */
        fun refresh() {
            updateQuestion(currentPosition, totalCount, currentQuestionId)
        }
    }

    /** Pager adapter holding the analysis question fragments. */
    class QuestionPagerAdapter(items: List<BaseLoadingFragment>, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Kept so renderAnalysis can remove these fragments when it installs a new adapter.
         */
        val items: List<BaseLoadingFragment>

        init {
            this.items = items
        }

        override fun getItem(position: Int): Fragment {
            return items[position]
        }

        override fun getCount(): Int {
            return items.size
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Keeps three pages on each side alive, so nearby analysis fragments are not rebuilt on
        // every swipe.
        view_pager.offscreenPageLimit = 3
    }

    override fun initData(savedInstanceState: Bundle?) {
        cus_layout.setTitle(R.string.lexueexercises_exercise_analysis_analysis)

        val examinationId = intent.getLongExtra("INTENT_EXAMINATIONID", -1L)

        viewModel = ViewModelProviders.of(this).get(ExaminationResultViewModel::class.java)
        // The mode is stored in the ViewModel. renderAnalysis reads it back through showErrorsOnly to
        // choose between error questions and all questions.
        viewModel.showErrorsOnly = intent.getBooleanExtra("INTENT_IS_FAULT_ANALYSIS", false)
        viewModel.resultLiveData.observe(this, Observer { responseResource: ResponseResource<ExaminationResultListBean>? ->

            val resource = responseResource ?: return@Observer

            when (resource.state) {
                // Only SUCCESS clears the loading state and renders. Other states leave the screen
                // as it is.
                State.SUCCESS ->                         // hide loading indicator and render analysis UI
                    {
                        cus_layout.clearState()
                        renderAnalysis(examinationId, resource.data)
                    }
                State.PROGRESSING -> {
                }
                else -> {}
            }
        })

        findViewById<TextView>(R.id.tv_menu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showMenu()
            }
        })

        // Starts loading after the observer is registered, so the observer sees the first result.
        viewModel.loadResult(examinationId)
    }

    override fun getLayoutId(): Int {
        return R.layout.lexueexercises_activity_exercises_analysis
    }

    /** Returns the progress controller. */
    fun getProgressController(): ProgressController {
        return progress
    }

    /** True if swiping forward is possible (not on the last question). */
    override fun canGoForward(): Boolean {
        val currentPosition = view_pager.currentItem
        val count = view_pager.adapter?.count ?: 0
        // With 5 pages, page 3 can go forward and page 4 cannot. An adapter with no pages gives a
        // count of 0 and returns false.
        return currentPosition < count - 1
    }

    override fun goForward() {
        val fm = supportFragmentManager
        // Closes a fragment pushed over the pager before paging, the same as a grid tap.
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
        }
        if (canGoForward()) {
            val currentPosition = view_pager.currentItem
            view_pager.currentItem = currentPosition + 1
        }
    }

    /** True if swiping backward is possible (not on the first question). */
    override fun canGoBack(): Boolean {
        val currentPosition = view_pager.currentItem
        // Page 0 is the first question, so only larger indexes can go back.
        return currentPosition > 0
    }

    override fun goBack() {
        val fm = supportFragmentManager
        // Closes a fragment pushed over the pager before paging back.
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
        }
        if (canGoBack()) {
            val currentPosition = view_pager.currentItem
            view_pager.currentItem = currentPosition - 1
        }
    }

    companion object {
        private fun launch(context: Context, examinationId: Long, courseUnitId: Long, position: Int, isFaultsAnalysis: Boolean) {
            val bundle = Bundle()
            bundle.putLong(
                    "INTENT_EXAMINATIONID", examinationId)
            bundle.putLong(
                    "INTENT_COURSEUNITID", courseUnitId)
            bundle.putInt("INTENT_POSITION", position)
            bundle.putBoolean("INTENT_IS_FAULT_ANALYSIS", isFaultsAnalysis)
            // Clears the shared mixed-question IDs before each launch, so IDs from an earlier
            // session do not carry into this one.
            ExercisesAnalysisFragment.getMixedQuestionIds().clear()
            ActivityUtils.startActivity(context, ExaminationAnalysisActivity::class.java, bundle)
        }

        /** Opens the analysis screen in fault-analysis mode. */
        fun startFaultAnalysis(context: Context, examinationId: Long) {
            // Both entry points pass the same fixed course unit ID. Fault analysis always starts
            // at position 0.
            launch(context, examinationId, -255L, 0, true)
        }

        /** Opens the full analysis screen starting from question [position]. */
        fun startAnalysis(context: Context, examinationId: Long, position: Int) {
            launch(context, examinationId, -255L, position, false)
        }
    }
}
