/*
 * Shows the analysis of a finished exercise set as a swipeable pager with one
 * ExercisesAnalysisFragment per question, above a header card with the current position, the
 * total, a mixed-in count and a wrong marker. start and startAt pass ids, a start page and a
 * show-errors flag as extras; initData reads them, asks ExercisesResultViewModel to load the
 * result, and on SUCCESS bindResult rebuilds the pages and the card. CardController keeps the last
 * shown position, total and question id, so markWrong, setMixCount and refresh can redraw the card
 * when data for the visible question arrives later. showMenu opens a popup grid of every question
 * sorted into correct, wrong and ungraded, where a tap jumps the pager; dismissing it restores the
 * card and the menu button.
 */
package com.talretix.lexueexercises.exercisesanalysis

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.talretix.lexueexercises.BaseExercisesActivity
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.MenuGrid
import com.talretix.lexueexercises.audio.PagerSwipeListener
import com.talretix.lexueexercises.exercisesresult.ExercisesResultViewModel
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.PopupUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.SlideInAnimator
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.view.CusFrameLayout
import com.talretix.lexueui.vo.exercise.ExerciseResultListBean
import com.talretix.lexueui.vo.exercise.QuestionsResultBean

class ExercisesAnalysisActivity : BaseExercisesActivity(), PagerSwipeListener.SwipeCallback {
    private val cardController = CardController()

    /**
     * Draws the header card; it is an inner class so it can reach the activity's views, and it may
     * only be used after the layout is set.
     */
    inner class CardController {


        // position and total start at 1 and currentId at -1 until the first updateCard; refresh
        // and reset reuse whatever was stored last.
        private var position = 1
        private var total = 1
        private var currentId = -1L
        // Keyed by question id and kept across page changes, so a count reappears when the user
        // returns to that question.
        private val mixCounts = HashMap<Long, Int>()
        // Ids are only ever added here, so a question once marked wrong stays marked for the life
        // of the activity.
        private val wrongIds = HashSet<Long>()


        // Hides the per-question labels while the menu is open and shows the stored total as a
        // count string; the stored fields are left alone, so refresh can bring the card back.
        fun reset() {

            findViewById<TextView>(R.id.tv_exercise_num).visibility = View.GONE
            findViewById<TextView>(R.id.tv_exercise_total).text = getString(R.string.lexueexercises_exercise_exercises_num,total)
            findViewById<TextView>(R.id.tv_exercise_append).visibility = View.GONE
            findViewById<TextView>(R.id.tv_exercise_state).visibility = View.GONE
        }

        // pos is 1-based and count is the page count; for page index 2 of 10 the card reads "3"
        // and "/10".
        fun updateCard(pos: Int,
                       count: Int,
                       id: Long) {
            position = pos
            total = count
            currentId = id

            val mixCount = mixCounts[id]
            // A missing entry or a count of 0 hides the label.
            if (mixCount != null && mixCount > 0) {

                findViewById<TextView>(R.id.tv_exercise_append).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_exercise_append).text = getString(R.string.lexueexercises_exercise_result_exercises_mix_num, mixCount)
            } else {

                findViewById<TextView>(R.id.tv_exercise_append).visibility = View.GONE
            }

            if (wrongIds.contains(id)) {

                findViewById<TextView>(R.id.tv_exercise_state).visibility = View.VISIBLE
            } else {

                findViewById<TextView>(R.id.tv_exercise_state).visibility = View.GONE
            }

            findViewById<TextView>(R.id.tv_exercise_num).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_exercise_num).text = "$pos"
            findViewById<TextView>(R.id.tv_exercise_total).text = "/$count"
        }

        // The id is recorded even when another question is on screen; the card only redraws now if
        // it is the visible one, otherwise the mark shows when that page is selected.
        fun markWrong(id: Long) {
            wrongIds.add(id)
            if (currentId == id) {
                updateCard(position, total, currentId)
            }
        }

        fun setMixCount(id: Long,
                        count: Int) {
            mixCounts[id] = count
            if (currentId == id) {
                updateCard(position, total, id)
            }
        }

        fun refresh() {
            updateCard(position, total,currentId)
        }
    }

    /**
     * items stays public so bindResult can remove these fragments from the fragment manager before
     * a new adapter replaces this one.
     */
    class QuestionPagerAdapter(val items: List<BaseLoadingFragment>,
                               fm: FragmentManager) : android.support.v4.app.FragmentPagerAdapter(fm) {

        override fun getItem(index: Int): Fragment = items[index]

        override fun getCount(): Int = items.size
    }

    companion object {

        fun start(context: Context,
                  examinationId: Long,
                  courseUnitId: Long) {
            // start opens on the first page with showErrorsOnly true; startAt opens on the given
            // page with it false.
            launch(context, examinationId, courseUnitId, 0,true)
        }
        fun startAt(context: Context,
                  examinationId: Long,
                  courseUnitId: Long,position:Int) {
            launch(context, examinationId, courseUnitId, position,false)
        }

        private fun launch(context: Context,
                           examinationId: Long,
                           courseUnitId: Long,position:Int,showErrorsOnly:Boolean) {
            // The position and flag travel as extras. initData reads the flag into
            // showErrorsOnly, and bindResult reads the position.
            val bundle = Bundle()
            bundle.putLong("INTENT_EXAMINATIONID", examinationId)
            bundle.putLong("INTENT_COURSEUNITID", courseUnitId)

            bundle.putInt("INTENT_POSITION", position)
            bundle.putBoolean("INTENT_IS_FAULT_ANALYSIS", showErrorsOnly)
            //清除旧的混入的题
            ExercisesAnalysisFragment.getMixedQuestionIds().clear()
            ActivityUtils.startActivity(context, ExercisesAnalysisActivity::class.java, bundle)
        }

    }

    lateinit var viewModel: ExercisesResultViewModel

    override fun getLayoutId(): Int = R.layout.lexueexercises_activity_exercises_analysis

    override fun initView(savedInstanceState: Bundle?) {
        // Keeps three pages on each side of the current one alive.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<CusFrameLayout>(R.id.cus_layout).setTitle(R.string.lexueexercises_exercise_analysis_analysis)

        // Both ids fall back to -1 when the extras are missing.
        val examinationId = intent.getLongExtra("INTENT_EXAMINATIONID", -1L)
        val courseUnitId = intent.getLongExtra("INTENT_COURSEUNITID", -1L)
        viewModel = ViewModelProviders.of(this).get(ExercisesResultViewModel::class.java)
        // Set before loadResult; showMenu later reads it to choose whether grid items carry rank
        // labels.
        viewModel.showErrorsOnly = intent.getBooleanExtra("INTENT_IS_FAULT_ANALYSIS",false)
        viewModel.getResultLiveData().observe(this, Observer {
            // A null emission returns at once; PROGRESSING and any other state leave the screen as
            // it is.
            when (it?.state ?: return@Observer) {
                State.PROGRESSING -> {
                }
                State.SUCCESS -> {
                    findViewById<CusFrameLayout>(R.id.cus_layout).clearState()
                    // Every SUCCESS emission rebuilds the pager from scratch.
                    bindResult(examinationId, courseUnitId, it.data)
                }
                else -> {
                }
            }
        })
        findViewById<TextView>(R.id.tv_menu).setOnClickListener {

            showMenu()
        }
        // Called after the observer is attached so the first result is not missed.
        viewModel.loadResult(examinationId, courseUnitId)
    }

    private fun bindResult(examinationId: Long,
                           courseUnitId: Long,
                           result: ExerciseResultListBean?) {

        // A null result leaves the current pages in place.
        result ?: return

        //移除旧的题目页面
        if (findViewById<ViewPager>(R.id.view_pager).adapter != null && findViewById<ViewPager>(R.id.view_pager).adapter is QuestionPagerAdapter) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        val oldFragments = (findViewById<ViewPager>(R.id.view_pager).adapter as QuestionPagerAdapter).items
        if (oldFragments.isNotEmpty()) {
            for (fragment in oldFragments) {
                transaction.remove(fragment)
            }
        }
        // FragmentPagerAdapter finds existing fragments by a tag built from the pager id and item
        // position, so the old pages must be removed, and the removal run at once, or the new
        // adapter would reattach the old fragments instead of the new ones.
        transaction.commit()
        manager.executePendingTransactions()
    }

        val questions:List<QuestionsResultBean> = result.data.questions

        val questionFragments: MutableList<ExercisesAnalysisFragment> = mutableListOf()
        // One page per question, in the same order, so pager index i always matches
        // questions[i].
        for (question in questions) {
            questionFragments.add(ExercisesAnalysisFragment.newInstance(result.data.id, question.questionId,null))
        }

        // Fixed here and captured by the page listener below.
        val total = questionFragments.size



        findViewById<ViewPager>(R.id.view_pager).adapter = QuestionPagerAdapter(questionFragments, supportFragmentManager)

        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int,
                           positionOffset: Float,
                           positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Converts the 0-based page index to the 1-based card position.
                cardController.updateCard(position + 1, total, questions[position].questionId);
            }

        })
        val startPosition = intent.getIntExtra("INTENT_POSITION",0)
        // The card starts on page 1; for startPosition 4, setCurrentItem fires onPageSelected(4)
        // and the card then reads "5/total".
        cardController.updateCard(1, total,questions.firstOrNull()?.questionId ?: -1L)
        // A start position of 0 or below stays on the first page.
        if (startPosition>0){

            findViewById<ViewPager>(R.id.view_pager).setCurrentItem(startPosition,false)
        }
    }

    private fun showMenu() {
        // Does nothing until a result has been loaded.
        val result = viewModel.result ?: return

        findViewById<TextView>(R.id.tv_menu).setCompoundDrawablesWithIntrinsicBounds(R.drawable.lexueexercise_icon_exercise_menu_expand, 0, 0, 0)
        findViewById<TextView>(R.id.tv_menu).setTextColor(
                ResourceUtils.getColor(resources, R.color._26B575))//设置字体颜色
        // Clearing the listener stops a second tap from opening another popup; the dismiss
        // listener puts it back.
        findViewById<TextView>(R.id.tv_menu).setOnClickListener(null)


        cardController.reset()



        val contentView =
            layoutInflater.inflate(R.layout.lexueexercises_layout_exercise_analysis_menu, null)
        contentView.setBackgroundColor(Color.WHITE)
        val popup = PopupUtils.createPopup(contentView)

        // One flag per question, all false.
        val hasFlags = BooleanArray(result.data.questions.size)
        for (index in hasFlags.indices) {
            hasFlags[index] = false
        }

        val correctIndexs = mutableListOf<Int>()
        val wrongIndexs = mutableListOf<Int>()
        val ungradedIndexes = mutableListOf<Int>()
        // Each question lands in exactly one list. isCorrect wins over isError, and a question
        // with neither goes to the ungraded list.
        for ((index, questionWithAnswer) in result.data.questions.withIndex()) {
            if (questionWithAnswer.isCorrect) {
                correctIndexs.add(index)
            } else if (questionWithAnswer.isError) {
                wrongIndexs.add(index)
            } else {
                ungradedIndexes.add(index)
            }
        }

        // buildView is given this one-element array, and its first value is read after the call as
        // the grid height to decide whether to cap the scroll view.
        val gridHeightOut = IntArray(1)
        val gridView = MenuGrid().buildView(this, hasFlags, gridHeightOut,
                (if (viewModel.showErrorsOnly) Array(result.data.questions.size) {
                    result.data.questions[it].rank.toString()
                } else null),
                correctIndexs.toIntArray(),
                wrongIndexs.toIntArray(),
                ungradedIndexes.toIntArray(), object : MenuGrid.MenuItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // Any fragment pushed over the pager is popped first, so the jump lands on a
                // visible page.
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                }
                // The grid is built from the questions in order, so its index is used directly as
                // the page index.
                findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position, false)
                popup.dismiss()
            }
        })


        gridView.setPadding(gridView.paddingLeft,
                ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15),
                gridView.paddingRight,
                ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15))
        val scrollView = ScrollView(this)
        // Caps the visible grid at dp330 and lets it scroll; a shorter grid keeps the scroll
        // view's default size.
        if (gridHeightOut[0] > ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp330)) {
            scrollView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp330)
            )
        }
        scrollView.addView(gridView)
        contentView.findViewById<LinearLayout>(R.id.layout_card).addView(scrollView)
        // Undoes everything showMenu changed: card labels, click listener, icon and text colour.
        popup.setOnDismissListener {
            // getCardController returns the card controller. refresh() brings back the labels hidden
            // by reset().
            this@ExercisesAnalysisActivity.getCardController().refresh()
            findViewById<TextView>(R.id.tv_menu).setOnClickListener {
                showMenu()
            }
            findViewById<TextView>(R.id.tv_menu).setCompoundDrawablesWithIntrinsicBounds(R.drawable.lexueexercise_icon_exercise_menu, 0, 0, 0)
            findViewById<TextView>(R.id.tv_menu).setTextColor(
                    ResourceUtils.getColor(resources, R.color._465247))//设置字体颜色
        }

        // The popup drops down below the task header.
        PopupUtils.showAsDropDown(popup, findViewById<RelativeLayout>(R.id.layout_exercise_task))

        SlideInAnimator.slideInFromTop(contentView)
    }

    /**
     * True while a page follows the current one: with 10 pages, index 8 gives 9 > 8 true and index
     * 9 gives false; with no adapter, -1 is never greater than the index.
     */
    override fun canGoForward(): Boolean {
        val currentIndex = findViewById<ViewPager>(R.id.view_pager).currentItem
        val adapter = findViewById<ViewPager>(R.id.view_pager).adapter

        return (adapter?.count ?: 0) - 1 > currentIndex
    }

    override fun goForward() {
        // Pops a pushed fragment first, as the menu does, before moving one page on.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
        if (canGoForward()) {
            val currentIndex = findViewById<ViewPager>(R.id.view_pager).currentItem
            findViewById<ViewPager>(R.id.view_pager).currentItem = currentIndex + 1
        }
    }

    /**
     * False on the first page.
     */
    override fun canGoBack(): Boolean {
        val currentIndex = findViewById<ViewPager>(R.id.view_pager).currentItem
        return currentIndex > 0
    }

    override fun goBack() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
        if (canGoBack()) {
            findViewById<ViewPager>(R.id.view_pager).currentItem = findViewById<ViewPager>(R.id.view_pager).currentItem - 1
        }
    }

    fun getCardController(): CardController {
        return cardController
    }

    /**
     * Forwards to the card, which redraws only if questionId is the question on screen.
     */
    fun setMixCount(questionId: Long,
                    count: Int) {
        cardController.setMixCount(questionId, count)
    }

    fun setWrong(questionId: Long,
                 isWrong: Boolean) {
        // A false value is ignored, so a question cannot be unmarked through this method.
        if (isWrong) {
            cardController.markWrong(questionId)
        }
    }
}
