/*
 * Runs a practice session over a course's wrong-answer questions, stepping through them one at a
 * time and ending with a score dialog. initData observes the view model's question list;
 * bindQuestionList then creates the ExerciseChain cursor and the AnswerCounter, and
 * showNextQuestion shows the first question fragment. The next button first asks the question
 * fragment to reveal its answer. onAnswerFetched records the outcome in the counter and swaps in
 * an analysis fragment. The other button sends the current question to setErrorCategory, and a
 * successful result advances the session. The lateinit chain and counter exist only after a
 * successful load, so the click handlers and result paths check chain.isInitialized first.
 */
package com.talretix.lexueexercises.wrongtopicexercise

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.BaseExercisesActivity
import com.talretix.lexueexercises.ExercisesBaseFragment
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.AudioPlayerManager
import com.talretix.lexueexercises.audio.TipPopup
import com.talretix.lexueexercises.exercisesanalysis.ExercisesAnalysisFragment
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.base.BaseErrorHandler
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.KeyboardUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.utils.ValueParser
import com.talretix.lexueui.ui.DialogHelper
import com.talretix.lexueui.ui.StandardAccuracyCache
import com.talretix.lexueui.view.CusFrameLayout
import com.talretix.lexueui.view.PressableImageView
import com.talretix.lexueui.view.ShadowButton
import com.talretix.lexueui.vo.exercise.ExerciseAnalysisBean
import com.talretix.lexueui.vo.exercise.ExerciseFetchAnswerBean
import com.talretix.lexueui.vo.exercise.ExerciseQuestionBean
import com.talretix.lexueui.vo.exercise.ExerciseQuestionListBean
import com.talretix.lexueui.vo.exercise.ExercisesBean
import com.talretix.lexueui.vo.exercise.QuestionsBean
import java.util.HashMap

class WrongTopicExerciseActivity : BaseExercisesActivity() {

    /**
     * Click handler that does nothing; its single shared instance is passed as the result dialog's
     * second button listener.
     */
    private class NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }

        companion object {
            val instance = NoOpClickListener()
        }
    }

    companion object {
        /**
         * Puts the course id under "INTENT_COURSE_ID", which initData reads back, defaulting to -1
         * when it is absent.
         */
        fun launch(context: Context, courseId: Long) {
            val args = Bundle()
            args.putLong("INTENT_COURSE_ID", courseId)
            ActivityUtils.startActivity(context, WrongTopicExerciseActivity::class.java, args)
        }
    }

    /**
     * Forward-only cursor over the question list, where index -1 means no question has been shown
     * yet.
     */
    class ExerciseChain(private val courseId: Long, private val questions: List<QuestionsBean>) {
        var index: Int = -1
            private set

        // return null if no next question
        operator fun next(): QuestionsBean? {
            // With 3 questions and index 2, next is 3, which is not below the size, so index stays
            // 2.
            val next = index + 1
            if (questions.size > next) {
                index = next
                return questions[index]
            }
            return null
        }

        fun getCourseId(): Long {
            return courseId
        }

        fun getQuestions(): List<QuestionsBean> {
            return questions
        }

    }

    /**
     * Holds three arrays in step with chain.index: correct and grasp start true and answered
     * starts false, so showResult only counts entries whose answered flag was set.
     */
    class AnswerCounter(courseId: Long, questions: List<QuestionsBean>) {
        private val correct: Array<Boolean> = Array(questions.size, { true })
        private val grasp: Array<Boolean> = Array(questions.size, { true })
        private val answered: Array<Boolean> = Array(questions.size, { false })

        fun markAnswered(index: Int) {
            answered[index] = true
        }

        fun setCorrect(index: Int, correct: Boolean) {
            this.correct[index] = correct
        }

        fun getCorrect(): Array<Boolean> {
            return correct
        }

        fun setGrasp(index: Int, grasp: Boolean) {
            this.grasp[index] = grasp
        }

        fun getGrasp(): Array<Boolean> {
            return grasp
        }

        fun getAnswered(): Array<Boolean> {
            return answered
        }

    }


    /**
     * Drives the once-per-second timer ticks through countTimerRunnable.
     */
    val handler = Handler()
    private lateinit var viewModel: WrongTopicExerciseMainViewModel
    private var currentFragment: ExercisesBaseFragment? = null
    private lateinit var chain: ExerciseChain
    private var tipPopup: TipPopup? = null
    lateinit var countTimerRunnable: Runnable
    /**
     * Seeded from the server's elapsedTime in resetTimer and raised by one on each tick.
     */
    var elapsedSeconds: Long = 0
    private lateinit var counter: AnswerCounter
    /**
     * Created lazily on the first findCachedView call.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * A null answer is ignored. Otherwise the fields are copied into an analysis bean.
     * Correctness, grasp and the answered flag are stored at chain.index, the question on screen,
     * before the analysis fragment replaces the question fragment.
     */
    fun onAnswerFetched(analysis: ExerciseFetchAnswerBean.DataBean?) {
        if (analysis == null) {
            return
        }
        val bean = ExerciseAnalysisBean.DataBean()
        bean.id = analysis.id
        bean.stemName = analysis.stemName
        bean.questionType = analysis.questionType
        bean.answer = analysis.answer
        bean.options = analysis.options
        bean.questions = analysis.questions
        bean.courseSections = analysis.courseSections
        bean.analysis = analysis.analysis
        bean.degreeOfDifficulty = analysis.degreeOfDifficulty
        bean.rank = analysis.rank
        bean.referenceAnswer = analysis.referenceAnswer
        bean.fillAnswerIsRightList = analysis.fillAnswerIsRightList
        val fragment = ExercisesAnalysisFragment.newInstance(-1L, analysis.id, bean)
        counter.setCorrect(chain.index, analysis.isCorrect)
        counter.setGrasp(chain.index, analysis.isGrasp)
        counter.markAnswered(chain.index)
        switchFragment(fragment)
    }

    override fun getLayoutId(): Int {
        return R.layout.lexueexercises_activity_exercises_wrong_topic
    }

    /**
     * Once the scroll passes the CusFrameLayout threshold, the tab layout is hidden and every
     * registered state listener gets the same flag.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val preBtn = findViewById<TextView>(R.id.tv_pre)
        preBtn.text = getString(R.string.lexueexercises_exercise_add_to_wrong_topic_history)
        val cusFrameLayout = findViewById<CusFrameLayout>(R.id.cus_layout)
        cusFrameLayout.setTitle(R.string.lexueexercises_exercise_wrong_topic_pratice)

        cusFrameLayout.addScrollListener(object : CusFrameLayout.ScrollListener {
            override fun onScrollThresholdChanged(scrollOver: Boolean) {
                val tabLayout = findViewById<LinearLayout>(R.id.layout_tab)
                tabLayout.visibility = if (scrollOver) View.GONE else View.VISIBLE
                for (l in getStateListeners()) {
                    l.onStateChanged(scrollOver)
                }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        val courseId = intent.getLongExtra("INTENT_COURSE_ID", -1L)
        viewModel = createViewModel(-1L, courseId)
        // A null resource or state is ignored. A successful but empty list is treated as an error:
        // it shows a toast and closes the screen. FAILED shows a retry action that reloads the
        // same course.
        viewModel.questionsLiveData.observe(this, Observer<ResponseResource<ExerciseQuestionListBean>> {
            val state = it?.state ?: return@Observer
            when (state) {
                State.PROGRESSING -> findViewById<CusFrameLayout>(R.id.cus_layout).showLoading()
                State.SUCCESS -> {
                    // 空数据，认为错误
                    if (it.resp == null || it.resp!!.data == null || it.resp!!.data.questions == null || it.resp!!.data.questions.isEmpty()) {
                        ToastUtils.showToast(this, R.string.lexueexercises_exercise_wrong_topic_list_empty)
                        finish()
                        return@Observer
                    }
                    findViewById<CusFrameLayout>(R.id.cus_layout).clearState()
                    // The timer is reset before binding, so the clock starts from the server's
                    // elapsed time when the first question appears.
                    this.resetTimer(it.resp)
                    this.bindQuestionList(courseId, it.resp)
                }
                State.FAILED -> findViewById<CusFrameLayout>(R.id.cus_layout).showFailed {
                    viewModel.loadQuestions(-1L, courseId)
                }
            }
        })
        // Reports the result of setErrorCategory. On success the current question counts as
        // answered and the session moves on. On failure the error handler shows the error with a
        // network-error fallback text.
        viewModel.resultLiveData.observe(this, Observer<ResponseResource<BaseBean>> {
            val state = it?.state ?: return@Observer
            when (state) {
                State.PROGRESSING -> showLoading()
                State.SUCCESS -> {
                    hideLoading()
                    counter.markAnswered(chain.index)
                    ToastUtils.showToast(this@WrongTopicExerciseActivity, R.string.lexueexercises_exercise_analysis_exercise_next_completed)
                    showNextQuestion()
                }
                State.FAILED -> {
                    hideLoading()
                    BaseErrorHandler.handle(this@WrongTopicExerciseActivity, it.error, R.string.network_error)
                }
            }
        })
        // The runnable re-posts itself every 1000 ms. Once started, it keeps ticking until
        // resetTimer, showResult or onDestroy removes it.
        countTimerRunnable = object : Runnable {
            override fun run() {
                val timeView = findViewById<TextView>(R.id.tv_exercise_time)
                elapsedSeconds += 1
                timeView.text = formatTime(elapsedSeconds)
                handler.postDelayed(this, 1000)
            }
        }

        // The advance does not happen here. It happens in the resultLiveData observer after the
        // server accepts the request.
        findViewById<TextView>(R.id.tv_pre).setOnClickListener(View.OnClickListener click@{
            val numTips = findViewById<TextView>(R.id.tv_exercise_num)
            KeyboardUtils.hideKeyboard(this, numTips.windowToken)
            if (!this@WrongTopicExerciseActivity::chain.isInitialized) { // 题目还没加载
                return@click
            }
            AudioPlayerManager.releaseAll()
            // chain.index is at least 0 here, because bindQuestionList always calls
            // showNextQuestion on a non-empty list right after creating the chain.
            val qid = chain.getQuestions()[chain.index].id
            viewModel.setErrorCategory(qid)
        })
        findViewById<ShadowButton>(R.id.tv_next).setOnClickListener {
            if (!this@WrongTopicExerciseActivity::chain.isInitialized) { // 题目还没加载
                return@setOnClickListener
            }
            val numTips = findViewById<TextView>(R.id.tv_exercise_num)
            KeyboardUtils.hideKeyboard(this@WrongTopicExerciseActivity, numTips.windowToken)
            AudioPlayerManager.releaseAll()
            // When the question fragment accepts the commit, the screen stays on this question. It
            // advances only when `revealAnswer` returns false.
            if (currentFragment is WrongTopicExerciseFragment && (currentFragment as WrongTopicExerciseFragment).revealAnswer()) {
                return@setOnClickListener
            }
            showNextQuestion()
        }

        // Loading starts last, so the observers and click listeners are already in place when the
        // first state arrives.
        viewModel.loadQuestions(-1L, courseId)
    }

    private fun createViewModel(examinationId: Long, courseId: Long): WrongTopicExerciseMainViewModel {
        // ViewModelProviders keeps one instance per activity across configuration changes, but
        // initModel still runs on every call.
        val viewModel = ViewModelProviders.of(this)
                .get(WrongTopicExerciseMainViewModel::class.java)
        viewModel.initModel(WrongTopicExerciseModel::class.java, examinationId, courseId)
        return viewModel
    }

    /**
     * Without a question bean, both ids become -1 and the fragment gets no data. Otherwise the
     * bean is wrapped with only the id, stem, type and options.
     */
    private fun createQuestionFragment(examinationId: Long, courseId: Long, questionId: Long, questionBean: QuestionsBean?): ExercisesBaseFragment {
        var cId = courseId
        var qId = questionId
        var bean: ExerciseQuestionBean? = null
        if (questionBean != null) {
            bean = ExerciseQuestionBean()
            val e = ExercisesBean()
            e.id = questionBean.id
            e.stemName = questionBean.stemName
            e.questionType = questionBean.questionType
            e.options = questionBean.options
            bean.data = e
        } else {
            cId = -1L
            qId = -1L
        }
        return WrongTopicExerciseFragment.newInstance(cId, qId, bean, WrongTopicExerciseModel::class.java)
    }

    private fun bindQuestionList(courseId: Long, bean: ExerciseQuestionListBean?) {
        if (bean == null || bean.data == null || bean.data.questions == null
                || bean.data.questions.isEmpty()) {
            return
        }
        // Chain and counter are built from the same list, so every chain.index is a valid index
        // into the counter arrays.
        chain = ExerciseChain(courseId, bean.data.questions)
        counter = AnswerCounter(courseId, bean.data.questions)
        showNextQuestion()
    }


    /**
     * The old fragment is removed and the new one added in a single transaction. currentFragment
     * is set first, so updateNextButtonText labels the button for the new fragment even though
     * commit runs asynchronously.
     */
    private fun switchFragment(newFragment: ExercisesBaseFragment) {
        val oldFragment = currentFragment
        currentFragment = newFragment
        val t = supportFragmentManager.beginTransaction()
        if (oldFragment != null) {
            t.hide(oldFragment)
            t.remove(oldFragment)
        }
        t.add(R.id.container, newFragment).show(newFragment).commit()
        updateNextButtonText()
    }

    /**
     * A question fragment gets the commit-answer label. An analysis fragment gets the finish label
     * on the last question and the next label otherwise: with 5 questions and index 4, 4 + 1 == 5,
     * so it gets the finish label. Any other fragment type leaves the text unchanged.
     */
    fun updateNextButtonText() {
        val fragment = currentFragment
        if (fragment is WrongTopicExerciseFragment) {
            val next = findViewById<ShadowButton>(R.id.tv_next)
            next.text = getString(
                    R.string.lexueexercises_exercise_wrong_topic_exercise_commit)
        } else if (fragment is ExercisesAnalysisFragment) {
            val next = findViewById<ShadowButton>(R.id.tv_next)
            next.text = getString(
                    if (this::chain.isInitialized && chain.index + 1 == chain.getQuestions().size) {
                        R.string.lexueexercises_exercise_question_commit
                    } else {
                        R.string.lexueexercises_exercise_question_next
                    })
        }
    }

    private fun resetTimer(analysis: ExerciseQuestionListBean?) {
        elapsedSeconds = if (analysis != null && analysis.data != null) analysis.data.elapsedTime else 0
        // Removing pending callbacks first keeps a second successful load from running two tick
        // loops, which would count twice per second.
        handler.removeCallbacks(countTimerRunnable)
        handler.postDelayed(countTimerRunnable, 1000)
    }

    /**
     * Returns false before any questions are loaded, so onBackPressed falls back to the default
     * behaviour.
     */
    private fun tryShowResult(targetContext: Context): Boolean {
        if (!this::chain.isInitialized) {
            return false
        }
        showResult(targetContext)
        return true
    }

    /**
     * 125 seconds gives "02:05", and 3725 gives sec 5, minutes 62, min 2, hours 1, so "01:02:05".
     * Hours are not wrapped.
     */
    private fun formatTime(elapsedSeconds: Long): String {
        val sec = elapsedSeconds % 60
        val minutes = elapsedSeconds / 60
        val min = minutes % 60
        val hours = minutes / 60
        return if (hours == 0L) String.format("%02d:%02d", min, sec) else String.format("%02d:%02d:%02d", hours, min, sec)
    }

    private fun showResult(targetContext: Context) {
        // Starts from the number of questions reached and drops the current one if its fragment
        // reports it unanswered. For example, index 2 with an unanswered question fragment gives
        // count 2, and the loop then checks only entries 0 and 1.
        var count = chain.index + 1
        val fragment = currentFragment
        if (fragment != null && fragment is WrongTopicExerciseFragment) {
            if (!fragment.isAnswered) {
                count -= 1
                if (count < 0) {
                    count = 0
                }
            }
        }
        var correctCount = 0
        var graspCount = 0
        for (i in 0 until count) {
            if (counter.getAnswered()[i]) {
                if (counter.getCorrect()[i]) {
                    correctCount += 1
                }
                if (counter.getGrasp()[i]) {
                    graspCount += 1
                }
            }
        }
        // Minutes are not reduced modulo 60 here, so 3725 seconds shows as 62 minutes 5 seconds.
        val minutes = (elapsedSeconds / 60).toInt()
        val seconds = (elapsedSeconds % 60).toInt()
        // The percentage is computed as a float. toInt below truncates it, so 2 of 3 gives 66.66
        // and shows "66%".
        val accuracy = (correctCount.toFloat() / count * 100)
        val dialogView = layoutInflater.inflate(R.layout.lexueexercises_layout_exercise_wrong_topic_result, null)
        val tvAccuracy = dialogView.findViewById<TextView>(R.id.tv_accuracy)
        tvAccuracy.text = "${accuracy.toInt()}%"
        val tvTime = dialogView.findViewById<TextView>(R.id.tv_time)
        // Under one minute shows zero-padded seconds only, whole minutes show minutes only, and
        // anything else shows both.
        if (minutes == 0) {
            tvTime.text = String.format("%02d", seconds) + getString(R.string.lexueexercises_exercise_second)
        } else if (seconds == 0) {
            tvTime.text = minutes.toString() + getString(R.string.lexueexercises_exercise_minute)
        } else {
            tvTime.text = minutes.toString() + getString(R.string.lexueexercises_exercise_minute) + String.format("%02d", seconds) + getString(R.string.lexueexercises_exercise_second)
        }
        val tvCount = dialogView.findViewById<TextView>(R.id.tv_count)
        tvCount.text = count.toString()
        val ivClose = dialogView.findViewById<PressableImageView>(R.id.iv_close)
        ivClose.setOnClickListener { _ ->
            finish()
        }
        val s: String
        val title: String
        // Passing needs accuracy strictly above the cached pass threshold. Both branches build the
        // same content string from graspCount and differ only in the cover image and title.
        if (accuracy > StandardAccuracyCache.getExaminationPass(targetContext)) {
            val ivCover = dialogView.findViewById<ImageView>(R.id.iv_cover)
            ivCover.setImageResource(R.drawable.lexueexercises_icon_exercise_wrong_topic_result_pass)
            title = getString(R.string.lexueexercises_exercise_result_pass)
            s = getString(R.string.lexueexercises_exercise_result_content, graspCount)
        } else {
            val ivCover = dialogView.findViewById<ImageView>(R.id.iv_cover)
            ivCover.setImageResource(R.drawable.lexueexercises_icon_exercise_wrong_topic_result_unpass)
            title = getString(R.string.lexueexercises_exercise_result_unpass)
            s = getString(R.string.lexueexercises_exercise_result_content, graspCount)
        }
        val content = SpannableString(s)
        // Colours the characters from offset 12 for as many characters as graspCount has digits:
        // graspCount 15 covers offsets 12 and 13.
        content.setSpan(ForegroundColorSpan(ValueParser.parseColor("#FD6461", Color.RED)), 12, 12 + graspCount.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The continue button relaunches this screen for the same course and finishes the current
        // one. The second button does nothing, and the close icon only finishes. The timer stops
        // once the dialog is shown.
        DialogHelper.createDialog(targetContext, 2, dialogView, title, content, getString(R.string.lexueexercises_exercise_result_goon), true, object : View.OnClickListener {
            override fun onClick(v: View) {
                launch(targetContext, chain.getCourseId())
                finish()
            }
        }, "", true, NoOpClickListener.instance).show()
        handler.removeCallbacks(countTimerRunnable)
    }

    /**
     * Runs on every window focus gain. It asks TipPopup.factory.createOnce for a popup anchored to
     * the tv_pre button and shows it above the anchor, offset by the tab layout's measured height.
     */
    private fun refreshTabLayout() {
        val preBtn = findViewById<TextView>(R.id.tv_pre)
        tipPopup = TipPopup.factory.createOnce(this, "Wodongle", preBtn,
                getString(R.string.lexueexercises_exercise_wrong_topic_tips_move_to_history), 80, -1f)
        val layoutTab = findViewById<LinearLayout>(R.id.layout_tab)
        tipPopup?.showAboveAnchor(layoutTab.measuredHeight)
    }

    /**
     * Does nothing before loading. Moving past the last question shows the result instead of a
     * fragment.
     */
    private fun showNextQuestion() {
        if (!this::chain.isInitialized) {
            return
        }
        val index = chain.index + 1
        if (index >= chain.getQuestions().size) {
            tryShowResult(this@WrongTopicExerciseActivity)
            return
        }
        val question = chain.next()
        if (question != null) {
            val fragment = createQuestionFragment(-1L, chain.getCourseId(), question.id, question)
            switchFragment(fragment)
        }
        val total = chain.getQuestions().size
        // Math.max keeps the counter from dropping below 1 if index is still -1. With index 0 and
        // 4 questions, the counter reads 1 of 4.
        val num = Math.max(chain.index, 0) + 1
        val view = findViewById<TextView>(R.id.tv_exercise_num)
        view.text = getString(R.string.lexueexercises_task_num, num, total)
    }

    override fun findCachedView(id: Int): View? {
        // A lookup that returns null is stored as null, which the next call treats as a miss, so
        // missing views are searched again on each call.
        viewCache = if (viewCache != null) viewCache else HashMap()
        var cachedView: View? = viewCache!![id]
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    /**
     * Once questions are loaded, back shows the result dialog instead of leaving the screen.
     */
    override fun onBackPressed() {
        val processed = tryShowResult(this)
        if (!processed) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the self-reposting timer and closes any tip popup, so neither outlives the
        // activity.
        handler.removeCallbacks(countTimerRunnable)
        tipPopup?.dismissImmediately()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The popup is refreshed only when focus is gained, after layout, so layout_tab has a
        // measured height to offset by.
        if (hasFocus) {
            refreshTabLayout()
        }
    }
}
