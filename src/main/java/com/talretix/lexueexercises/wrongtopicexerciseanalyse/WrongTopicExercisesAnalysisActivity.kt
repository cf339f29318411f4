/*
 * Steps through a learner's wrong questions one at a time, showing each analysis in a fragment and
 * counting against a total given by the launcher. Three view-model streams (answer, report,
 * analysis) share one render path, showAnalysisFragment, which moves the counter forward and
 * stores the shown question's id in pendingId. The buttons move pendingId into currentId before
 * they call the view model, so a second tap while a request is running does nothing. A null
 * result, or tapping next on the last position, shows a toast and closes the screen after a delay.
 */
package com.talretix.lexueexercises.wrongtopicexerciseanalyse

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.BaseExercisesActivity
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.FlagStore
import com.talretix.lexueexercises.audio.TipPopup
import com.talretix.lexueexercises.exercisesanalysis.ExercisesAnalysisFragment
import com.talretix.lexuelibrary.base.BaseErrorHandler
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.view.CusFrameLayout
import com.talretix.lexueui.vo.exercise.ExerciseAnalysisBean
import com.talretix.lexueui.vo.exercise.ExerciseFetchAnswerBean

class WrongTopicExercisesAnalysisActivity : BaseExercisesActivity() {
    lateinit var viewModel: WrongTopicExerciseAnalysisViewModel
    /**
     * Counts the questions shown so far. It starts from the launcher's value and goes up by one
     * for each rendered question.
     */
    private var position = 0
    private var currentFragment: BaseLoadingFragment? = null
    private var tipsPopup: TipPopup? = null
    /**
     * Set on the first exit so that the toast and the delayed finish happen only once.
     */
    private var exitShown = false

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_pre).text = getString(R.string.lexueexercises_exercise_add_to_wrong_topic_book)
        isHistory = intent.getBooleanExtra(INTENT_IS_HISTORY, false)
        // The left button's label depends on the mode and replaces the text set just above.
        findViewById<TextView>(R.id.tv_pre).text = getString(if (isHistory) R.string.lexueexercises_exercise_add_to_wrong_topic_book else R.string.lexueexercises_exercise_add_to_wrong_topic_history)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending delayed finish so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
        tipsPopup?.dismissImmediately()
    }

    private var isHistory = false
    override fun getLayoutId(): Int {
        return R.layout.lexueexercises_activity_exercises_analysis_wrong_topic
    }

    /**
     * Holds the id that the next button action will use; -1 means no id is ready, because nothing
     * has loaded yet or a tap has already taken it.
     */
    private var pendingId = -1L
    /**
     * Holds the id of the last request sent, which the retry listeners reload because pendingId
     * has been cleared by then.
     */
    private var currentId = -1L
    private var totalCount = 1
    private val handler = Handler()
    override fun initData(savedInstanceState: Bundle?) {
        findViewById<CusFrameLayout>(R.id.cus_layout).setTitle(R.string.lexueexercises_exercise_wrong_topic_history_detail)
        val id = intent.getLongExtra(INTENT_QUESTION_ERROR_ID, -1)
        val position = intent.getIntExtra(INTENT_POSITION, 0)
        val count = intent.getIntExtra(INTENT_TOTAL_COUNT, 1)
        viewModel = ViewModelProviders.of(this).get(WrongTopicExerciseAnalysisViewModel::class.java)
        viewModel.answer.observe(this, Observer {
            // A null resource returns from the callback early through the elvis operator.
            when (it?.state ?: return@Observer) {
                State.PROGRESSING -> showLoading()
                State.SUCCESS -> {
                    hideLoading()
                    findViewById<CusFrameLayout>(R.id.cus_layout).clearState()
                    showAnalysisFragment(it.data?.data)
                }
                State.FAILED -> {
                    hideLoading()
                    findViewById<CusFrameLayout>(R.id.cus_layout).showFailed(View.OnClickListener { viewModel.loadAnswer(currentId) })
                }
            }
        })
        viewModel.report.observe(this, Observer {
            when (it?.state ?: return@Observer) {
                State.PROGRESSING -> showLoading()
                State.SUCCESS -> {
                    hideLoading()
                    findViewById<CusFrameLayout>(R.id.cus_layout).clearState()
                    showAnalysisFragment(it.data?.data)
                }
                State.FAILED -> {
                    hideLoading()
                    findViewById<CusFrameLayout>(R.id.cus_layout).showFailed(View.OnClickListener { viewModel.loadReport(currentId) })
                }
            }
        })
        viewModel.analysis.observe(this, Observer {
            when (it?.state ?: return@Observer) {
                State.PROGRESSING -> showLoading()
                State.SUCCESS -> {
                    hideLoading()
                    findViewById<CusFrameLayout>(R.id.cus_layout).clearState()
                    // This check runs before showAnalysisFragment raises position, so at position
                    // 4 of 5 the toast still appears and the new question shows as 5/5.
                    if (!isLastQuestion) {
                        ToastUtils.showToast(this@WrongTopicExercisesAnalysisActivity, if (isHistory) R.string.lexueexercises_exercise_analysis_next_completed else R.string.lexueexercises_exercise_analysis_exercise_next_completed)
                    }
                    showAnalysisFragment(it.data?.data)
                }
                State.FAILED -> {
                    hideLoading()
                    BaseErrorHandler.handleError(this@WrongTopicExercisesAnalysisActivity, it.message, R.string.network_error)
                    // Puts the id back so that tapping the button again retries; the answer and
                    // report streams offer a retry through the failure view instead.
                    pendingId = currentId
                }
            }
        })
        findViewById<TextView>(R.id.tv_pre).setOnClickListener(View.OnClickListener { submitCurrent(isHistory) })
        findViewById<TextView>(R.id.tv_next).setOnClickListener(View.OnClickListener { requestNext() })
        // pendingId has to be set before loadCurrent, which takes it and clears it.
        pendingId = id
        this.position = position
        totalCount = count
        loadCurrent()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // updateTips runs on every focus gain, so tipsPopup is replaced each time and
            // onDestroy dismisses only the newest one.
            updateTips()
        }
    }

    private fun addStateListener(fragment: BaseLoadingFragment) {
        val lastFragment = currentFragment
        currentFragment = fragment
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        // Removes the previous fragment so the container holds only one analysis fragment.
        if (lastFragment != null) {
            ft.hide(lastFragment)
            ft.remove(lastFragment)
        }
        ft.add(R.id.container, fragment).show(fragment).commit()
        // Nothing here makes the next button visible again once it has been hidden.
        hideNextIfLast()
    }

    fun hideNextIfLast() {
        if (isLastQuestion) {
            findViewById<TextView>(R.id.tv_next).visibility = View.INVISIBLE
        }
    }

    private fun showAnalysisFragment(bean: ExerciseFetchAnswerBean.DataBean?) {
        // No data is treated as the end of the list, and the screen closes.
        if (bean == null) {
            finishWithDelay()
            return
        }
        // Example: launched with position 0 and count 5, the first question shows as 1/5.
        val num = ++position
        findViewById<TextView>(R.id.tv_exercise_num).text = getString(R.string.lexueexercises_task_num, num, totalCount)
        // The id of the shown question becomes the target of the next button tap.
        pendingId = bean.id
        // Copies the fetched fields into the bean type that ExercisesAnalysisFragment takes.
        val d = ExerciseAnalysisBean.DataBean()
        d.id = bean.id
        d.stemName = bean.stemName
        d.questionType = bean.questionType
        d.answer = bean.answer
        d.options = bean.options
        d.questions = bean.questions
        d.courseSections = bean.courseSections
        d.analysis = bean.analysis
        d.degreeOfDifficulty = bean.degreeOfDifficulty
        d.rank = bean.rank
        d.referenceAnswer = bean.referenceAnswer
        d.fillAnswerIsRightList = bean.fillAnswerIsRightList
        addStateListener(ExercisesAnalysisFragment.newInstance(-1, bean.id, d))
    }

    private fun submitCurrent(isHistory: Boolean) {
        // No id is ready, either because a request is running or nothing has loaded, so the tap
        // only clears the loading state.
        if (pendingId == -1L) {
            hideLoading()
            return
        }
        currentId = pendingId
        pendingId = -1L
        FlagStore.resetAll()
        if (isHistory) {
            viewModel.loadAnalysis(currentId)
        } else {
            viewModel.loadAnalysisByMode(currentId)
        }
    }

    private fun updateTips() {
        val msg = getString(if (isHistory) R.string.lexueexercises_exercise_wrong_topic_tips_train_again else R.string.lexueexercises_exercise_wrong_topic_tips_move_to_history)
        val once = if (isHistory) "Jiarucuotiben" else "Wodongle"
        tipsPopup = TipPopup.factory
                .createOnce(this, once, findViewById(R.id.tv_pre), msg, Gravity.BOTTOM, -1f)
        // Shifts the popup up by the tab bar's measured height, which is only non-zero after
        // layout.
        tipsPopup?.showAboveAnchor(findViewById<LinearLayout>(R.id.layout_tab).measuredHeight)
    }

    private fun loadCurrent() {
        // If the intent had no id (default -1), nothing is ever loaded.
        if (pendingId == -1L) {
            return
        }
        currentId = pendingId
        pendingId = -1L
        viewModel.loadAnswer(currentId)
    }

    private fun requestNext() {
        if (pendingId == -1L) {
            hideLoading()
            return
        }
        // On the last question the button closes the screen instead of loading a report.
        if (isLastQuestion) {
            hideLoading()
            finishWithDelay()
        } else {
            currentId = pendingId
            pendingId = -1L
            viewModel.loadReport(currentId)
        }
    }

    private fun finishWithDelay() {
        if (exitShown) {
            return
        }
        exitShown = true
        ToastUtils.showToast(this@WrongTopicExercisesAnalysisActivity, if (isHistory) R.string.lexueexercises_exercise_analysis_next_completed_and_exit else R.string.lexueexercises_exercise_analysis_exercise_next_completed_and_exit)
        // The 2000 ms delay leaves the toast visible before the screen closes, and isFinishing
        // skips a second finish.
        handler.postDelayed(Runnable {
            if (isFinishing) {
                return@Runnable
            }
            finish()
        }, 2000)
    }

    /**
     * Example: with totalCount 3, this becomes true after the third render, when position is 3.
     */
    private val isLastQuestion: Boolean
        get() = position == totalCount

    companion object {
        private const val INTENT_QUESTION_ERROR_ID = "INTENT_QUESTION_ERROR_ID"
        private const val INTENT_POSITION = "INTENT_POSITION"
        private const val INTENT_TOTAL_COUNT = "INTENT_TOTAL_COUNT"
        private const val INTENT_IS_HISTORY = "INTENT_IS_HISTORY"
        /**
         * Opens the screen in the non-history mode.
         */
        fun start(context: Context, id: Long, position: Int, count: Int) {
            start(context, id, position, count, false)
        }

        /**
         * Opens the screen in history mode, which changes the button label, the tips, the toasts
         * and the view-model call used on submit.
         */
        fun startHistory(context: Context, id: Long, position: Int, count: Int) {
            start(context, id, position, count, true)
        }

        private fun start(context: Context, id: Long, position: Int, count: Int, isHistory: Boolean) {
            val bundle = Bundle()
            bundle.putLong(INTENT_QUESTION_ERROR_ID, id)
            bundle.putInt(INTENT_POSITION, position)
            bundle.putInt(INTENT_TOTAL_COUNT, count)
            bundle.putBoolean(INTENT_IS_HISTORY, isHistory)
            ActivityUtils.startActivity(context, WrongTopicExercisesAnalysisActivity::class.java, bundle)
        }
    }
}
