/*
 * Runs a timed examination. After the user accepts a statement dialog, it loads the question list
 * through ExaminationMainViewModel, builds one ExaminationFragment per question in a ViewPager,
 * and counts down the allowed time in the title bar. Questions arrive in groups and are flattened
 * into pager order, and QuestionProgress maps each pager position to its number within its group.
 * The navigation buttons, a swipe past the last page and a popup answer-card menu all lead to
 * showCommitDialog or showQuestionMenu, which read completion state from the view model's keeper.
 * Submitting stops the timer and sends the elapsed seconds, and a successful submit opens the
 * result screen after a three-second dialog. Closing normally goes through an exit confirmation,
 * while finishSelf and openResult call super.finish directly to skip it.
 */
package com.talretix.lexueexercises.examination

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.talretix.lexueexercises.BaseExercisesActivity
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.ExerciseKeeper
import com.talretix.lexueexercises.audio.FirstEnterChecker
import com.talretix.lexueexercises.audio.MenuGrid
import com.talretix.lexueexercises.audio.PagerSwipeListener
import com.talretix.lexueexercises.examinationresult.ExaminationResultActivity
import com.talretix.lexueexercises.exercises.ExercisesFragment2
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.base.RequestException
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.KeyboardUtils
import com.talretix.lexuelibrary.utils.PopupUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.SlideInAnimator
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexueui.ui.DialogHelper
import com.talretix.lexueui.view.CusFrameLayout
import com.talretix.lexueui.view.ShadowButton
import com.talretix.lexueui.vo.exercise.ExaminationQuestionListBean
import com.talretix.lexueui.vo.exercise.QuestionsBean
import kotlinx.android.synthetic.main.lexueexercises_activity_exercises.*
import kotlin.math.max

/**
 * Implements the PagerSwipeListener callback so the swipe handling attached to the pager can drive
 * page changes through goForward and goBack.
 */
class ExaminationActivity : BaseExercisesActivity(), PagerSwipeListener.SwipeCallback {
    lateinit var viewModel: ExaminationMainViewModel
    lateinit var countTimerRunnable: Runnable
    lateinit var menuWrap: ViewGroup
    lateinit var tvExerciseTime: TextView
    /**
     * Created during construction, so it posts to the main thread. It carries the countdown ticks,
     * the deferred statement dialog and the delayed result launch, and onDestroy clears all of
     * them.
     */
    val timerHandler = Handler()
    /**
     * Seconds left on the countdown. The tick runnable shows this value, then decrements it, and
     * saveProgress clamps it at zero before working out the elapsed time.
     */
    var remainingSeconds = 0L
    /**
     * Allowed time in seconds; the fallback of 2 * 60 * 60 = 7200 is also restored by
     * applyExaminationTime when the response carries no data.
     */
    private var examinationDuration = 2L * 60L * 60L
    /**
     * Holds the progress-label state, and the page listener, the menu and mix updates all write
     * through it.
     */
    val questionInfo = QuestionProgress()

    /**
     * Reads the examination id from the launch extras, defaulting to -1 when it is absent. Results
     * arrive through questionListLiveData, which processBiz observes.
     */
    private fun loadExamination() {
        val examinationId = intent.getLongExtra("INTENT_EXAMINATIONID", -1)
        viewModel.loadQuestions(examinationId)
    }

    /**
     * Shown before anything loads. Confirming starts the question request, and closing ends the
     * activity without the exit confirmation that finish() would show.
     */
    private fun showStatementDialog() {
        val layout = layoutInflater.inflate(
            R.layout.lexueexercise_layout_examination_statement, null
        )
        val dialog = DialogHelper.createDialog(
            this, 2, layout, null,
            null, null, true,
            null, null, true, null
        )
        val confirm = layout.findViewById<ShadowButton>(R.id.btn_examintation_confirm)
        confirm.setOnClickListener {
            dialog.dismiss()
            loadExamination()
        }
        val close = layout.findViewById<ImageView>(R.id.iv_close)
        close.setOnClickListener {
            dialog.dismiss()
            finishSelf()
        }
        dialog.show()
    }

    private fun finishSelf() {
        super.finish()
    }

    /**
     * Called on every window focus change, so the guard keeps the overlay from reappearing each
     * time focus returns. The overlay holds two arrows, one pinned left and one pinned right, with
     * dp40 margins, and a tap anywhere on it dismisses the dialog.
     */
    private fun showSwipeGuide() {
        if (!FirstEnterChecker.consumeFirstEnter(this)) {
            return
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_VERTICAL
        val imageLeft = ImageView(this)
        imageLeft.setImageResource(R.drawable.lexueexercise_icon_exercise_guide_swipe_to_right)
        val imageLeftParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        imageLeftParams.gravity = Gravity.LEFT
        imageLeftParams.setMargins(
            ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp40),
            ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp40),
            0, 0
        )
        imageLeft.layoutParams = imageLeftParams
        layout.addView(imageLeft)
        val imageRight = ImageView(this)
        imageRight.setImageResource(R.drawable.lexueexercise_icon_exercise_guide_swipe_to_left)
        val imageRightParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        imageRightParams.gravity = Gravity.RIGHT
        imageRightParams.setMargins(
            0,
            ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp40),
            ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp40),
            0
        )
        imageRight.layoutParams = imageRightParams
        layout.addView(imageRight)
        val dialog = DialogHelper.createDialog(
            this, 4, layout, "",
            "", "", false, null, "", false, null
        )
        layout.setOnClickListener {
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Builds and shows the answer-card popup, with one labelled grid per question group that marks
     * answered questions and highlights the current one. While it is open, the back view stops
     * taking clicks, the menu button switches to its expanded icon and colour and closes the popup
     * on tap, and the progress label shows only the total. The dismiss listener restores all of
     * this and reinstalls the opening listener. The menu returns silently when there are no groups
     * or the keeper has no questions.
     */
    private fun showQuestionMenu() {
        val examinationId = intent.getLongExtra("INTENT_EXAMINATIONID", -1)
        val keeper = viewModel.getKeeper(examinationId)
        val examination = viewModel.examinationData
        if (examination == null || examination.examinationGroups == null
            || examination.examinationGroups.isEmpty()
        ) {
            return
        }
        if (keeper.questions.isEmpty()) {
            return
        }
        val backView = cus_layout.getBackView()
        backView.isClickable = false
        tv_menu.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.lexueexercise_icon_exercise_menu_expand, 0, 0, 0
        )
        tv_menu.setTextColor(ResourceUtils.getColor(resources, R.color._26B575))
        tv_menu.setOnClickListener(null)
        questionInfo.resetProgressView()
        // answers is indexed by the flat question position across all groups, so it must cover
        // every question in every group.
        val answers = keeper.getFinishedStates()
        val cardView = layoutInflater.inflate(R.layout.lexueexercises_layout_examination_menu, null)
        val popupWindow = PopupUtils.createPopup(cardView)
        popupWindow.isOutsideTouchable = false
        val gridHeightOut = IntArray(1)
        val groupStates = arrayListOf<BooleanArray>()
        var currentGroup: ExaminationQuestionListBean.DataBean.ExaminationGroupsBean? = null
        var currentChecked = 0
        // Flattens the groups in the same order as the pager. For example, with groups of 3 and 2
        // questions and the pager on item 4, the second group is found as currentGroup with
        // currentChecked 1, and its state array takes answers[3] and answers[4].
        val currentIndex = view_pager.currentItem
        var index = 0
        for (group in examination.examinationGroups) {
            val states = BooleanArray(group.questions.size)
            groupStates.add(states)
            var sub = 0
            for (question in group.questions) {
                if (index == currentIndex) {
                    currentChecked = sub
                    currentGroup = group
                }
                states[sub] = answers[index]
                index++
                sub++
            }
        }
        for ((i, group) in examination.examinationGroups.withIndex()) {
            val gridPadding = ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15)
            // Each grid may be as wide as the screen minus half of the dp15 padding.
            val gridWidth = DisplayUtils.getScreenWidth(this) - gridPadding / 2
            val grid = MenuGrid().setMaxWidth(gridWidth)
            val itemStates = groupStates[i]
            var checks: IntArray? = null
            // Only the group that holds the current page gets a checked cell, so exactly one cell
            // is highlighted across the whole card.
            if (currentGroup == group) {
                checks = intArrayOf(currentChecked)
            }
            val listener = object : MenuGrid.MenuItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    // A fragment pushed on the back stack over the pager is popped first, so the
                    // jump lands on a plain question page.
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        supportFragmentManager.popBackStack()
                    }
                    popupWindow.dismiss()
                    val questionsBean = group.questions.get(position)
                    // rank is treated as the question's 1-based position across the whole
                    // examination; rank 4 selects pager item 3, with no scroll animation.
                    view_pager.setCurrentItem(questionsBean.rank - 1, false)
                }
            }
            val gridView = grid.buildView(
                this, itemStates, gridHeightOut, null, checks,
                null, null, listener
            )
            gridView.setPadding(
                gridView.paddingLeft,
                ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15),
                gridView.paddingRight,
                ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp8)
            )
            // gridHeightOut is filled in by buildView. Once it passes dp330, the card height is
            // fixed at dp330.
            val maxCardHeight = ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp330)
            if (gridHeightOut[0] > maxCardHeight) {
                val cardParams = cardView.findViewById<LinearLayout>(R.id.layout_card)
                    .layoutParams
                if (cardParams != null) {
                    cardParams.height = maxCardHeight
                    cardView.findViewById<LinearLayout>(R.id.layout_card).layoutParams =
                            cardParams
                }
            }
            val tv = TextView(this)
            tv.text = group.groupName
            tv.textSize = 14f
            tv.setTextColor(ResourceUtils.getColor(resources, R.color._B3B3B3))
            tv.setPadding(
                ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15),
                ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp24),
                ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15),
                0
            )
            cardView.findViewById<LinearLayout>(R.id.layout_card).addView(tv)
            cardView.findViewById<LinearLayout>(R.id.layout_card).addView(gridView)
        }
        val location = IntArray(2)
        layout_exercise_task.getLocationInWindow(location)
        // A measure spec of 0 means UNSPECIFIED, so measuredHeight is the card's natural height
        // with every group added.
        cardView.measure(0, 0)
        val screenHeight = DisplayUtils.getScreenHeight(this)
        // Space left between the bottom of the card and the bottom of the screen. For example, a
        // 1920 screen, a 900 card and a task bar at y 300 leave 720. When this is more than dp46,
        // the filler grows to fill that gap so the card reaches the screen bottom, and the scroll
        // bar is hidden. Otherwise the filler stays dp46 tall.
        val diff = screenHeight - cardView.measuredHeight - location[1]
        var spaceHeight = ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp46)
        if (diff > 0 && diff > spaceHeight) {
            val scrollView = cardView.findViewById<ScrollView>(R.id.layout_scroll)
            scrollView.isVerticalScrollBarEnabled = false
            spaceHeight = diff
        }
        val space = View(this)
        space.minimumHeight = spaceHeight
        cardView.findViewById<LinearLayout>(R.id.layout_card).addView(space)
        var unfinishedCount = 0
        // The unfinished count is only computed when the keeper reports the examination as
        // incomplete, and a count of zero still shows the confirm button.
        if (!keeper.isComplete()) {
            unfinishedCount = keeper.countUnfinished()
        }
        if (keeper.isComplete() || unfinishedCount == 0) {
            cardView.findViewById<ShadowButton>(R.id.btn_confirm).visibility = View.VISIBLE
            cardView.findViewById<TextView>(R.id.tv_commit).visibility = View.GONE
        } else {
            cardView.findViewById<ShadowButton>(R.id.btn_confirm).visibility = View.GONE
            cardView.findViewById<TextView>(R.id.tv_commit).visibility = View.VISIBLE
            val prefix = getString(
                R.string.lexueexercises_exercise_examination_question_menu_commit_undone,
                unfinishedCount
            )
            val content = SpannableString(prefix)
            val absSize = AbsoluteSizeSpan(
                ResourceUtils.getDimensionPixelOffset(this, R.dimen.sp22)
            )
            // The number is styled from character 5 to 5 plus its digit count; for example, 12
            // unfinished gives the range 5 to 7. The formatted resource string must put the count
            // at that offset.
            content.setSpan(
                absSize, 5, 5 + unfinishedCount.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val foregroundColorSpan = ForegroundColorSpan(
                ResourceUtils.getColor(resources, R.color._E87A58)
            )
            content.setSpan(
                foregroundColorSpan, 5, 5 + unfinishedCount.toString().length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            cardView.findViewById<TextView>(R.id.tv_commit).text = content
        }
        // Both submit controls close the popup after opening the commit flow. The dismiss then
        // restores the menu button and the progress label.
        cardView.findViewById<ShadowButton>(R.id.btn_confirm).setOnClickListener {
            showCommitDialog(this, examinationId)
            popupWindow.dismiss()
        }
        cardView.findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            showCommitDialog(this, examinationId)
            popupWindow.dismiss()
        }
        tv_menu.setOnClickListener(View.OnClickListener { popupWindow.dismiss() })
        popupWindow.setOnDismissListener {
            questionInfo.refresh()
            val backView = cus_layout.getBackView()
            backView.isClickable = true
            tv_menu.setOnClickListener { showQuestionMenu() }
            tv_menu.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.lexueexercise_icon_exercise_menu, 0, 0, 0
            )
            tv_menu.setTextColor(ResourceUtils.getColor(resources, R.color._465247))
        }
        // The popup is anchored below the task bar whose window position was used for the filler
        // height above.
        PopupUtils.showAsDropDown(popupWindow, layout_exercise_task)
        SlideInAnimator.slideInFromTop(cardView)
    }

    override fun getLayoutId(): Int {
        return R.layout.lexueexercises_activity_exercises
    }

    /**
     * Builds the timer view before configuring the pager.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initViews()
        // Keeps three pages on each side of the current one alive, so nearby question fragments
        // keep their state while the user moves between them.
        view_pager.offscreenPageLimit = 3
        cus_layout.addScrollListener(object : CusFrameLayout.ScrollListener {
            // Hides the tab bar once the scroll threshold is reached, and forwards the same flag
            // to every listener that getStateListeners returns.
            override fun onScrollThresholdChanged(reached: Boolean) {
                layout_tab.visibility = if (reached) View.GONE else View.VISIBLE
                for (listener in getStateListeners()) {
                    listener.onStateChanged(reached)
                }
            }
        })
    }

    /**
     * Wires up everything before any data exists. Questions are requested only when the statement
     * dialog is confirmed, and that dialog is posted at the end of this method. The countdown
     * starts only when the question list succeeds.
     */
    override fun processBiz(savedInstanceState: Bundle?) {
        cus_layout.setTitle(R.string.lexueexercises_title)
        cus_layout.getBackView()
            .setOnClickListener { onBackPressed() }
        val examinationId = intent.getLongExtra("INTENT_EXAMINATIONID", -1)
        cus_layout.showLoading()
        // The same courseUnitId value is used again in createFragment calls and in
        // prefetchAnswers, so all of them refer to the same model scope.
        viewModel = createViewModel(examinationId, -0xffL)
        viewModel.questionListLiveData.observe(this, Observer { dataResponseResource ->
            if (dataResponseResource == null) {
                return@Observer
            }
            val status = dataResponseResource.state ?: return@Observer
            when (status) {
                State.PROGRESSING -> cus_layout.showLoading()
                State.SUCCESS -> {
                    cus_layout.clearState()
                    // The timer is reset and started before the pages are built, so each
                    // successful reload restarts the countdown from the full duration.
                    applyExaminationTime(dataResponseResource.data)
                    handleQuestionList(examinationId, dataResponseResource.data)
                }
                State.FAILED ->
                    cus_layout.showFailed(View.OnClickListener { viewModel.loadQuestions(examinationId) })
                else -> {
                }
            }
        })
        viewModel.commitLiveData.observe(this, Observer<ResponseResource<BaseBean>> {
            if (it == null) return@Observer
            val status = it.state ?: return@Observer
            when (status) {
                State.PROGRESSING -> showLoading()
                State.SUCCESS -> {
                    hideLoading()
                    showSubmitResult(this, examinationId)
                }
                State.FAILED -> {
                    hideLoading()
                    // A server message is shown when the error is a RequestException with text,
                    // otherwise the generic network error. Because saveProgress has already
                    // removed the tick, the countdown stays stopped while the retry dialog is up.
                    if (it.error is RequestException && !TextUtils.isEmpty(it.error.message)) {
                        ToastUtils.showToast(this, it.error.message)
                    } else {
                        ToastUtils.showToast(this, R.string.network_error)
                    }
                    DialogHelper.showDialog(
                        this,
                        2,
                        getString(R.string.tips),
                        getString(R.string.lexueexercises_exercise_examination_commit_failed_retry),
                        getString(R.string.retry),
                        View.OnClickListener { saveProgress(examinationId) },
                        null,
                        null
                    )
                }
                else -> {
                }
            }
        })

        // Runs once per second on timerHandler. It shows the current value first and then
        // decrements it, so a 90-second examination shows 01:30 right away and shows 00:00 on the
        // 91st run. That run submits automatically, and the runnable does not repost itself after
        // the submit.
        countTimerRunnable = Runnable {
            // The text view is created in initViews; the check covers a tick that runs before
            // that.
            if (this::tvExerciseTime.isInitialized) {
                tvExerciseTime.text = formatTime(max(remainingSeconds, 0L))
            }
            if (remainingSeconds <= 0) {
                ToastUtils.showToast(
                    this,
                    R.string.lexueexercises_exercise_examination_commit_timeout
                )
                saveProgress(examinationId)
                return@Runnable
            }
            remainingSeconds--
            timerHandler.postDelayed(countTimerRunnable, 1000)
        }

        tv_pre.setOnClickListener(View.OnClickListener { goBack() })
        tv_next.setOnClickListener(View.OnClickListener { goForward() })
        tv_commit.setOnClickListener(View.OnClickListener {
            showCommitDialog(this@ExaminationActivity, examinationId)
        })
        tv_menu.setOnClickListener(View.OnClickListener { showQuestionMenu() })
        view_pager.setOnTouchListener(object : PagerSwipeListener(this, view_pager) {
            override fun onFirstPageSwipe() {
                //do nothing
            }

            // A swipe past the last page behaves like pressing next on the last page.
            override fun onLastPageSwipe() {
                handleCommit(this@ExaminationActivity, examinationId)
            }
        })
        val keeper = viewModel.getKeeper(examinationId)
        keeper.setListener(object : ExerciseKeeper.KeeperListener {
            // Only the commit button's background follows completion, and only while that button
            // is showing, which is the last page. updateNavigation sets the same background when
            // the last page is reached.
            override fun onFinishedChanged(isCompleted: Boolean) {
                if (tv_commit.visibility != View.VISIBLE) {
                    //no need to change drawable
                    return
                }
                if (isCompleted) {
                    tv_commit.setBackgroundResource(R.drawable.lexueexercise_selector_exercise_switcher_commit)
                } else {
                    tv_commit.setBackgroundResource(R.drawable.lexueexercise_selector_exercise_switcher_commit_gray)
                }
            }
        })
        // Posting defers the dialog until the current setup pass has finished.
        timerHandler.post(Runnable { showStatementDialog() })
    }

    /**
     * Only the id, position and model class reach the fragment; the question bean itself is not
     * passed on.
     */
    private fun createFragment(
        examinationId: Long, courseUnitId: Long, questionId: Long, question: QuestionsBean,
        position: Int
    ): ExaminationFragment {
        return ExaminationFragment.newInstance(
            examinationId,
            courseUnitId,
            questionId,
            position,
            null,
            ExaminationModel::class.java
        )
    }

    /**
     * ViewModelProviders scopes the view model to this activity, and initModel binds it to the
     * examination before any observers are attached.
     */
    private fun createViewModel(examinationId: Long, courseUnitId: Long):
            ExaminationMainViewModel {
        val viewModel: ExaminationMainViewModel = ViewModelProviders.of(
            this
        )
            .get(ExaminationMainViewModel::class.java)
        viewModel.initModel(ExaminationModel::class.java, examinationId, courseUnitId)
        return viewModel
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        showSwipeGuide()
    }

    /**
     * Rebuilds the pager from a fresh response: it refreshes the labels and title, removes the old
     * pages, flattens the groups into one question list and installs a new adapter with a page
     * listener. An empty flattened list leaves the new labels in place but keeps the pager
     * unchanged.
     */
    private fun handleQuestionList(
        examinationId: Long,
        response: ExaminationQuestionListBean?
    ) {
        if (response == null) {
            return
        }
        questionInfo.buildLabels(response)
        if (!TextUtils.isEmpty(response.data.examinationName)) {
            cus_layout.setTitle(response.data.examinationName)
        }
        // FragmentPagerAdapter reuses a fragment already in the FragmentManager under its position
        // tag instead of calling getItem. The old pages are therefore removed, and the removal is
        // executed at once so that the new adapter gets fresh fragments.
        if (view_pager.adapter != null && view_pager.adapter is Adapter) {
            val fragmentManager = supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            val questionPagerAdapter = view_pager.adapter as Adapter
            val fragments = questionPagerAdapter.fragments
            if (!fragments.isEmpty()) {
                for (fragment in fragments) {
                    transaction.remove(fragment)
                }
            }
            transaction.commit()
            fragmentManager.executePendingTransactions()
        }

        val questionList = arrayListOf<QuestionsBean>()
        if (response.data != null && response.data.examinationGroups != null) {
            for (group in response.data.examinationGroups) {
                if (group.questions != null) {
                    for (questionBean in group.questions) {
                        questionList.add(questionBean)
                    }
                }
            }
        }
        if (questionList.isEmpty()) {
            return
        }
        val fragmentList = arrayListOf<ExaminationFragment>()
        val pageCount = questionList.size
        for ((i, question) in questionList.withIndex()) {
            fragmentList.add(
                createFragment(
                    examinationId,
                    -0xffL,
                    question.questionId,
                    question,
                    i
                )
            )
        }
        view_pager.adapter = Adapter(fragmentList, supportFragmentManager)
        view_pager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            var currentFragment = fragmentList[0]

            override fun onPageScrollStateChanged(state: Int) {
                //do nothing
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                //do nothing
            }

            override fun onPageSelected(position: Int) {
                // Answers are prefetched on every page selection, not just the first.
                viewModel.prefetchAnswers(examinationId, -0xffL)
                currentFragment = fragmentList[position]
                val selectedQuestion = questionList.get(position)
                // The keyboard is hidden when leaving for a non-fill-in question. Fill-in
                // questions keep it, so typing can continue.
                if (!selectedQuestion.isFillinType) {
                    KeyboardUtils.hideKeyboard(
                        this@ExaminationActivity,
                        tv_exercise_num.windowToken
                    )
                }
                // The pager position is 0-based and updateQuestion expects a 1-based index, so
                // page 0 reports question 1.
                questionInfo.updateQuestion(
                    position + 1,
                    pageCount,
                    questionList[position].questionId
                )
                updateNavigation(examinationId, fragmentList[position], questionList[position])
            }
        })
        // onPageSelected does not fire for the initial page, so the first question's label and
        // buttons are set here.
        questionInfo.updateQuestion(1, pageCount, questionList[0].questionId)
        if (fragmentList.isNotEmpty() && questionList.isNotEmpty()) {
            updateNavigation(examinationId, fragmentList[0], questionList[0])
        }
    }

    /**
     * Updates the mix exercise count shown for the given question.
     */
    fun updateMixCount(questionId: Long, mixCount: Int) {
        questionInfo.setMixCount(questionId, mixCount)
    }

    /**
     * Sets the bottom bar for the page now current in the pager. Previous goes INVISIBLE on the
     * first page, so it keeps its space. Next gives way to commit on the last page, and the commit
     * background is grey until the keeper reports completion. The mix entry shows only for
     * mix-type questions, and its click starts the mix exercise of the given fragment.
     */
    fun updateNavigation(
        examinationId: Long, fragment: ExaminationFragment, question: QuestionsBean
    ) {
        val currentIndex = view_pager.currentItem
        val totalCount = if (view_pager.adapter != null) view_pager.adapter!!.count else 0
        if (currentIndex == 0) {
            tv_pre.visibility = View.INVISIBLE
        } else {
            tv_pre.visibility = View.VISIBLE
        }
        if (currentIndex < totalCount - 1) {
            tv_commit.visibility = View.GONE
            tv_next.visibility = View.VISIBLE
        } else {
            if (viewModel.getKeeper(examinationId).isComplete()) {
                tv_commit.setBackgroundResource(R.drawable.lexueexercise_selector_exercise_switcher_commit)
            } else {
                tv_commit.setBackgroundResource(R.drawable.lexueexercise_selector_exercise_switcher_commit_gray)
            }
            tv_commit.visibility = View.VISIBLE
            tv_next.visibility = View.GONE
        }
        var clickListener: View.OnClickListener? = null
        if (question.isMixType) {
            layout_mix.visibility = View.VISIBLE
            clickListener = View.OnClickListener { fragment.startMixExercise() }
        } else {
            layout_mix.visibility = View.GONE
        }
        // A null listener clears any click handler left from the previous mix question.
        tv_mix.setOnClickListener(clickListener)
    }

    override fun canGoForward(): Boolean {
        return true
    }

    /**
     * Moves one page forward after popping any fragment pushed over the pager. On the last page it
     * starts the commit flow instead. When there is no adapter, totalCount is 0, so this also goes
     * to the commit flow.
     */
    override fun goForward() {
        val currentIndex = view_pager.currentItem
        val totalCount = if (view_pager.adapter != null) view_pager.adapter!!.count else 0
        if (currentIndex < totalCount - 1) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            }
            view_pager.currentItem = currentIndex + 1
        } else {
            val examinationId = intent.getLongExtra("INTENT_EXAMINATIONID", -1)
            handleCommit(this, examinationId)
        }
    }

    override fun canGoBack(): Boolean {
        return view_pager.currentItem > 0
    }

    /**
     * Pops any pushed fragment before stepping back, and on the first page only the pop happens.
     */
    override fun goBack() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
        if (canGoBack()) {
            view_pager.currentItem = view_pager.currentItem - 1
        }
    }

    /**
     * When the keeper marks everything as finished, this goes straight to the submit confirmation.
     * Otherwise it opens the answer card so the unanswered questions can be seen.
     */
    private fun handleCommit(context: Context, examinationId: Long) {
        val keeper = viewModel.getKeeper(examinationId)
        if (keeper.finished) {
            showCommitDialog(context, examinationId)
            return
        }
        showQuestionMenu()
    }

    /**
     * Takes the duration from the response, or 7200 seconds without data. It removes any pending
     * tick before posting a new one, so a reload never runs two countdowns at once.
     */
    private fun applyExaminationTime(response: ExaminationQuestionListBean?) {
        remainingSeconds = 0
        if (response != null && response.data != null) {
            examinationDuration = response.data.examinationTime
        } else {
            examinationDuration = 2L * 60L * 60L
        }
        remainingSeconds = examinationDuration
        timerHandler.removeCallbacks(countTimerRunnable)
        timerHandler.post(countTimerRunnable)
    }

    /**
     * Stops the countdown before submitting. The elapsed time is duration minus the remaining time
     * clamped at zero; for example, 7200 with 1800 left sends 5400, and a timeout sends the full
     * 7200.
     */
    private fun saveProgress(examinationId: Long) {
        timerHandler.removeCallbacks(countTimerRunnable)
        val remainingSeconds2 = max(0L, remainingSeconds)
        viewModel.commitAnswers(examinationId, examinationDuration - remainingSeconds2)
    }

    /**
     * Refuses to submit while the keeper reports that it is still loading. The unfinished count
     * comes from finishedMap's values, and an empty map counts as zero. Only a zero count leads to
     * the confirmation dialog, whose confirm button submits.
     */
    private fun showCommitDialog(context: Context, examinationId: Long) {
        val keeper = viewModel.getKeeper(examinationId)
        if (!keeper.isNotLoading()) {
            ToastUtils.showToast(
                context,
                R.string.lexueexercises_exercise_commit_image_uploading_tips
            )
            return
        }
        val finishedMap = keeper.finishedMap
        var unfinishedCount = 0
        for (value in finishedMap.values) {
            if (!value) {
                unfinishedCount++
            }
        }
        if (unfinishedCount == 0) {
            val message = getString(R.string.lexueexercises_exercise_examination_commit_completed)
            val positiveText = getString(R.string.confirm)
            val negativeText = getString(R.string.cancel)
            DialogHelper.showDialog(context, 1, "",
                message, positiveText, View.OnClickListener {
                    saveProgress(examinationId)
                }, negativeText, View.OnClickListener {
                })
        } else {
            ToastUtils.showToast(this, R.string.lexueexercises_exercise_examination_commit_uncompleted)
        }
    }

    /**
     * Minutes are not wrapped into hours; for example, 3725 seconds formats as 62:05.
     */
    private fun formatTime(remainingSeconds: Long): String {
        val sec = remainingSeconds % 60
        val min = remainingSeconds / 60
        return String.format("%02d:%02d", min, sec)
    }

    /**
     * Every finish request, including one reached through back handling, shows this confirmation
     * instead of closing. The activity closes only from the listener on the second button, which
     * calls the superclass finish.
     */
    override fun finish() {
        val leaveMessage = getString(R.string.lexueexercises_exercise_examination_exit_confirm)
        DialogHelper.showDialog(
            this,
            1,
            getString(R.string.tips),
            leaveMessage,
            getString(R.string.lexueexercises_exercise_examination_exit_confirm_ok),
            View.OnClickListener { },
            getString(R.string.lexueexercises_exercise_examination_exit_confirm_cancel),
            View.OnClickListener { super@ExaminationActivity.finish() })
    }

    /**
     * The dismiss and launch are posted on timerHandler, so they are dropped if the activity is
     * destroyed within the three seconds.
     */
    private fun showSubmitResult(context: Context, examinationId: Long) {
        val dialog = DialogHelper.createConfirmDialog(
            context,
            4,
            getString(R.string.lexueexercises_exercise_commit_succeed),
            getString(R.string.lexueexercises_exercise_commit_generating_result),
            "",
            View.OnClickListener { },
            "",
            View.OnClickListener { }
        )
        dialog.show()
        timerHandler.postDelayed({ dialog.dismiss()
            openResult(context, examinationId) }, 3000)

    }

    /**
     * Calls the superclass finish so the exit confirmation is skipped once the examination is
     * submitted.
     */
    private fun openResult(context: Context, examinationId: Long) {
        ExaminationResultActivity.launch(context, examinationId)
        super.finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Clears every pending tick, deferred dialog and delayed result launch queued on the handler.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Puts the countdown text, with its timer icons above and below, into a wrapper that is added
     * to the title bar. It reads 00:00 until the first tick.
     */
    protected open fun initViews() {
        menuWrap = FrameLayout(this)
        tvExerciseTime = TextView(this)
        tvExerciseTime.textSize = 12f
        tvExerciseTime.text = "00:00"
        tvExerciseTime
                .setTextColor(ResourceUtils.getColor(resources, R.color._B4B5B6))
        tvExerciseTime.setCompoundDrawablesWithIntrinsicBounds(
            0, R.drawable.lexueexercise_icon_exercise_timer_top, 0,
            R.drawable.lexueexercise_icon_exercise_timer_bottom
        )
        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_VERTICAL
        )
        lp.setMargins(
            ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp10), 0,
            ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15), 0
        )
        tvExerciseTime.layoutParams = lp
        menuWrap.addView(tvExerciseTime)
        cus_layout.addToTitleBar(
            menuWrap, FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL
        )
    }

    /**
     * Keeps the progress label in line with the current page and any mix-exercise counts. Labels
     * are looked up by 0-based pager position, and they are replaced in full whenever a new
     * question list arrives.
     */
    inner class QuestionProgress {
        private var currentIndex = 1
        private var totalCount = 1
        private var currentQuestionId = -1L
        /**
         * Mix counts are keyed by question id, so they survive page changes and are shown again
         * whenever that question becomes current.
         */
        private val mixCounts = HashMap<Long, Int?>()
        private var numberLabels = HashMap<Int, String>()
        private var totalLabels = HashMap<Int, String>()
        var groupNames = HashMap<Int, String>()

        /**
         * currentIndex is 1-based, so the labels are read at currentIndex - 1. The extra mix label
         * shows only for a stored count above zero, and a missing total label leaves just the
         * slash.
         */
        fun updateQuestion(currentIndex: Int, totalCount: Int, currentQuestionId: Long) {
            this.currentIndex = currentIndex
            this.totalCount = totalCount
            this.currentQuestionId = currentQuestionId
            val mixCount = mixCounts[currentQuestionId]
            if (mixCount != null && mixCount > 0) {
                tv_exercise_append.visibility = View.VISIBLE
                tv_exercise_append.text = getString(
                    R.string.lexueexercises_exercise_result_exercises_mix_num, mixCount
                )
            } else {
                tv_exercise_append.visibility = View.GONE
            }
            tv_exercise_num.visibility = View.VISIBLE
            tv_exercise_num.text = numberLabels[currentIndex - 1]
            tv_exercise_total.text = "/" + (totalLabels[currentIndex - 1] ?: "")
        }

        /**
         * The label is redrawn at once only when the count belongs to the question now on screen;
         * other counts wait until their page is selected.
         */
        fun setMixCount(questionId: Long, mixCount: Int) {
            mixCounts[questionId] = mixCount
            if (this.currentQuestionId == questionId) {
                updateQuestion(currentIndex, totalCount, questionId)
            }
        }

        /**
         * position advances once per question, so keys are flat pager positions. Each label is
         * the number within its group, and each total is the group size. For example, groups of 3
         * and 2 give labels 1,2,3,1,2 and totals 3,3,3,2,2. Group names are keyed by the position
         * of the group's first question, giving 0 and 3.
         */
        fun buildLabels(resp: ExaminationQuestionListBean) {
            if (resp.data == null || resp.data.examinationGroups == null) {
                return
            }
            val labels = HashMap<Int, String>()
            val totals = HashMap<Int, String>()
            val groupNamesTemp = HashMap<Int, String>()
            var position = 0
            for (group in resp.data.examinationGroups) {
                // A group with no questions still records its name but does not advance position,
                // so the next group's name replaces it under the same key. For example, an empty
                // first group and a second group both map to 0, and the second name is kept.
                groupNamesTemp[position] = group.groupName
                if (group.questions == null) {
                    continue
                }
                val groupCount = group.questions.size
                var questionIndex = 0
                for (question in group.questions) {
                    labels[position] = (++questionIndex).toString()
                    totals[position] = groupCount.toString()
                    ++position
                }
            }
            this.numberLabels = labels
            this.totalLabels = totals
            this.groupNames = groupNamesTemp
        }

        /**
         * Used while the answer card is open: it hides the per-question number and puts the
         * examination total in place of the group total.
         */
        fun resetProgressView() {
            tv_exercise_num.visibility = View.GONE
            tv_exercise_total.text = getString(
                R.string.lexueexercises_exercise_exercises_num,
                totalCount
            )
            tv_exercise_append.visibility = View.GONE
        }

        /**
         * Restores the per-question label from the stored state once the answer card closes.
         */
        fun refresh() {
            updateQuestion(currentIndex, totalCount, currentQuestionId)
        }
    }

    /**
     * The fragments are all built before the adapter is created, and getItem returns those
     * prebuilt instances by position.
     */
    class Adapter(
        list: List<ExaminationFragment>,
        fm: FragmentManager
    ) : FragmentPagerAdapter(fm) {
        val fragments: List<ExaminationFragment> = list

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

    }

    companion object {

        fun start(context: Context, examinationId: Long) {
            launchActivity(context, examinationId)
        }

        /**
         * Stores the id under the extra key that the activity reads back, and empties
         * ExercisesFragment2's resumed mix ids before each launch.
         */
        private fun launchActivity(context: Context, examinationId: Long) {
            val args = Bundle()
            args.putLong("INTENT_EXAMINATIONID", examinationId)
            ExercisesFragment2.getResumedMixIds().clear()
            ActivityUtils.startActivity(context, ExaminationActivity::class.java, args)
        }
    }
}
