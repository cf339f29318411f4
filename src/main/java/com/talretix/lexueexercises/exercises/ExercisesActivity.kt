/*
 * Runs a paged exercise session. Questions loaded through ExercisesMainViewModel arrive on
 * questionsLiveData, and bindQuestionList builds one ExercisesFragment2 per question inside a
 * ViewPager. A Handler drives a one-second elapsed-time ticker and a one-minute status report.
 * Both read the shared elapsedTime, which is also sent on submit and on back. The view model's
 * answer store decides whether committing opens a confirmation dialog or the question menu popup.
 * A successful submit shows a dialog for three seconds and then opens ExercisesResultActivity
 * through super.finish, skipping the exit confirmation that the overridden finish shows.
 */
package com.talretix.lexueexercises.exercises

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.talretix.lexueexercises.BaseExercisesActivity
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.ExerciseKeeper
import com.talretix.lexueexercises.audio.FirstEnterChecker
import com.talretix.lexueexercises.audio.MenuGrid
import com.talretix.lexueexercises.audio.PagerSwipeListener
import com.talretix.lexueexercises.exercisesresult.ExercisesResultActivity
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
import com.talretix.lexueui.ui.StandardAccuracyCache
import com.talretix.lexueui.view.CusFrameLayout
import com.talretix.lexueui.vo.exercise.ExerciseQuestionListBean
import com.talretix.lexueui.vo.exercise.QuestionsBean
import java.util.HashMap
import kotlinx.android.synthetic.main.lexueexercises_activity_exercises.*
import kotlinx.android.synthetic.main.lexueexercises_layout_exercise_menu.view.*

class ExercisesActivity : BaseExercisesActivity(), PagerSwipeListener.SwipeCallback {
  // Created in processBiz before any observer or click handler can use it.
  lateinit var viewModel: ExercisesMainViewModel

  // Shared by the second ticker, the minute report and the delayed opening of the result screen;
  // onDestroy clears all of its pending work.
  val handler = Handler()

  lateinit var tvExerciseTime: TextView
  lateinit var menuWrap: ViewGroup

  // Both are assigned in processBiz before the first load is triggered; startTimers throws if
  // either is still unset.
  lateinit var countTimerRunnable: Runnable
  lateinit var countTimerReportRunnable: Runnable

  // Seconds spent on the exercise, seeded from the loaded data on each successful load and
  // advanced once per tick.
  var elapsedTime: Long = 0L

  // Shared by the page listener, the menu popup and setMixCount to draw the progress header.
  val counter = QuestionCounter()

  // Shows a dialog with two swipe-hint hands, only when FirstEnterChecker.consumeFirstEnter
  // returns true.
  private fun showSwipeGuide() {
    if (FirstEnterChecker.consumeFirstEnter(this)) {
      val layout = LinearLayout(this)
      layout.orientation = LinearLayout.VERTICAL
      layout.gravity = Gravity.CENTER_VERTICAL

      val leftHander = ImageView(this)
      leftHander.setImageResource(R.drawable.lexueexercise_icon_exercise_guide_swipe_to_right)
      val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      lp.gravity = Gravity.LEFT
      lp.setMargins(ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp40), ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp40), 0, 0)
      leftHander.layoutParams = lp
      layout.addView(leftHander)

      val rightHander = ImageView(this)
      rightHander.setImageResource(R.drawable.lexueexercise_icon_exercise_guide_swipe_to_left)
      val lp2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
      lp2.gravity = Gravity.RIGHT
      lp2.setMargins(0, ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp40), ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp40), 0)
      rightHander.layoutParams = lp2
      layout.addView(rightHander)

      val dialog = DialogHelper.createDialog(this,
        4, layout, "", "", "", false, null,"",false, null)
      // The listener needs the dialog instance, so it can only be attached after createDialog
      // returns.
      layout.setOnClickListener(DialogDismissListener(dialog))
      dialog.show()
    }
  }

  // Opens the question grid popup below layout_exercise_task, or does nothing when the answer
  // store has no questions; missing ids in the intent default to -1.
  private fun showQuestionMenu() {
    val examinationId = intent.getLongExtra(INTENT_EXAMINATIONID, -1)
    val courseUnitId = intent.getLongExtra(INTENT_COURSEUNITID, -1)
    val keeper = viewModel.getAnswerStore(examinationId, courseUnitId)
    if (keeper.questions.isEmpty()) {
      return
    }

    // While the popup is open, the back view is disabled and tv_menu closes the popup instead of
    // reopening it; the dismiss listener below restores both.
    val backView = cus_layout.getBackView()
    backView.isClickable = false

    tv_menu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lexueexercise_icon_exercise_menu_expand, 0, 0, 0)
    tv_menu.setTextColor(ResourceUtils.getColor(resources, R.color._26B575))
    tv_menu.setOnClickListener(null)

    // 重置进度显示
    counter.resetDisplay()

    val finishedList = keeper.getFinishedStates()

    val layout = layoutInflater.inflate(R.layout.lexueexercises_layout_exercise_menu, null)
    val window = PopupUtils.createPopup(layout)
    window.isOutsideTouchable = false
    // One-element array that is read after buildView; its value decides below whether the scroll
    // area is capped.
    val height = intArrayOf(0)

    val view = MenuGrid()
      .setMaxWidth(DisplayUtils.getScreenWidth(this) - ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15) / 2)
      .buildView(this, finishedList, height, null, intArrayOf(view_pager.currentItem), null, null, object : MenuGrid.MenuItemClickListener {
        // Pops any fragment stacked over the pager, closes the menu, then jumps to the tapped
        // question without animation.
        override fun onItemClick(v: View, position: Int) {
          if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
          }
          window.dismiss()
          view_pager.setCurrentItem(position, false)
        }
      })
    view.setPadding(view.paddingLeft, ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15), view.paddingRight, ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15))
    // A grid taller than dp330 gets a fixed dp330 scroll container, so the popup stays bounded and
    // its content scrolls.
    if (height[0] > ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp330)) {
      val params = layout.scroll.layoutParams
      if (params != null) {
        params.height = ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp330)
        layout.scroll.layoutParams = params
      }
    }
    layout.layout_card.addView(view)

    // When the store is incomplete and some questions are unfinished, the commit text replaces the
    // confirm button; in every other case the plain confirm button shows.
    val unfinishedCount = if (!keeper.isComplete()) keeper.countUnfinished() else 0
    if (!keeper.isComplete() && unfinishedCount != 0) {
      layout.btn_confirm.visibility = View.GONE
      layout.tv_commit.visibility = View.VISIBLE
      val text = getString(R.string.lexueexercises_exercise_question_menu_commit_undone, unfinishedCount)
      val spannableString = SpannableString(text)
      // Enlarges and recolors the characters from offset 6 up to 6 plus the number of digits; for
      // 12 unfinished questions that is the range [6, 8).
      spannableString.setSpan(AbsoluteSizeSpan(ResourceUtils.getDimensionPixelOffset(this, R.dimen.sp22)), 6, 6 + unfinishedCount.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      spannableString.setSpan(ForegroundColorSpan(ResourceUtils.getColor(resources, R.color._E87A58)), 6, 6 + unfinishedCount.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      layout.tv_commit.text = spannableString
    } else {
      layout.btn_confirm.visibility = View.VISIBLE
      layout.tv_commit.visibility = View.GONE
    }
    // Both buttons open the same commit confirmation, then close the popup.
    layout.btn_confirm.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        showCommitConfirmDialog(this@ExercisesActivity, examinationId, courseUnitId)
        window.dismiss()
      }
    })
    layout.tv_commit.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        showCommitConfirmDialog(this@ExercisesActivity, examinationId, courseUnitId)
        window.dismiss()
      }
    })
    tv_menu.setOnClickListener(PopupDismissListener(window))
    window.setOnDismissListener(object : PopupWindow.OnDismissListener {
      override fun onDismiss() {
        // Redraws the index and mix count that resetDisplay hid when the menu opened.
        counter.refresh()

        val backView = cus_layout.getBackView()
        backView.isClickable = true
        tv_menu.setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View?) {
            showQuestionMenu()
          }
        })
        tv_menu.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lexueexercise_icon_exercise_menu, 0, 0, 0)
        tv_menu.setTextColor(ResourceUtils.getColor(resources, R.color._465247))
      }
    })
    // Anchors the popup below layout_exercise_task, then slides its content in from the top.
    PopupUtils.showAsDropDown(window, layout_exercise_task)
    SlideInAnimator.slideInFromTop(layout)
  }

  // ViewModelProviders returns the activity-scoped instance, which survives configuration changes;
  // initModel runs on it on every call, with ExerciseApi as the API type.
  private fun createViewModel(examinationId: Long, courseUnitId: Long): ExercisesMainViewModel {
    return ViewModelProviders
      .of(this)
      .get(ExercisesMainViewModel::class.java).apply {
        initModel(ExerciseApi::class.java, examinationId, courseUnitId)
      }
  }

  // Runs on each successful load. It sets the title when non-empty, replaces any earlier question
  // fragments, installs a new adapter and page listener, then may jump to the first unfinished
  // question.
  private fun bindQuestionList(examinationId: Long, courseUnitId: Long, bean: ExerciseQuestionListBean?) {
    if (bean == null) {
      return
    }
    if (!TextUtils.isEmpty(bean.data.examinationName)) {
      cus_layout.setTitle(bean.data.examinationName)
    }
    // 移除旧的题目 Fragment
    if (view_pager.adapter != null && view_pager.adapter is Adapter) {
      val manager = supportFragmentManager
      manager.beginTransaction().apply {
        val fragmentList = (view_pager.adapter as Adapter).fragments
        if (!fragmentList.isEmpty()) {
          for (i in fragmentList.indices) {
            remove(fragmentList[i])
          }
        }
        commit()
      }
      manager.executePendingTransactions()
    }
    // A null or empty list stops here, after the old fragments have already been removed.
    val questions = bean.data.questions ?: return
    if (questions.isEmpty()) {
      return
    }
    val fragments = arrayListOf<ExercisesFragment2>()
    for (question in questions) {
      fragments.add(createFragment(examinationId, courseUnitId, question.questionId, question))
    }
    val total = fragments.size
    view_pager.adapter = Adapter(fragments, supportFragmentManager)

    view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

      private var currentFragment: ExercisesFragment2 = fragments[0]

      override fun onPageScrollStateChanged(state: Int) {
      }

      override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

      }

      // Runs on every page change. It prefetches answers, hides the keyboard unless the new
      // question is fill-in, and shows a 1-based index; position 2 of 10 shows 3/10.
      override fun onPageSelected(position: Int) {
        viewModel.prefetchAnswers(examinationId, courseUnitId)
        currentFragment = fragments[position]
        val question = questions[position]
        if (!question.isFillinType) {
          val view = tv_exercise_num
          KeyboardUtils.hideKeyboard(this@ExercisesActivity, view.windowToken)
        }
        counter.updateProgress(position + 1, total, questions[position].questionId)
        updatePageControls(examinationId, courseUnitId, fragments[position], questions[position])
      }
    })

    // ViewPager does not report the initial page 0 through onPageSelected, so its progress and
    // controls are set here directly.
    counter.updateProgress(1, total, questions[0].questionId)

    if (!fragments.isEmpty() && !questions.isEmpty()) {
      updatePageControls(examinationId, courseUnitId, fragments[0], questions[0])
    }

    // Auto-locate goes only to the first unfinished question. Because forEachIndexed is inline,
    // the return leaves bindQuestionList itself, not just the lambda.
    if (intent.getBooleanExtra(INTENT_AUTO_LOCATE, false)) {
      bean.data.questions.forEachIndexed { index, question ->
        if (!question.isFinish()) {
          view_pager.setCurrentItem(index)
          // From the list entry point, landing on index 0 shows a toast formatted with
          // StandardAccuracyCache.getExaminationPass; any later index shows the auto-locate toast.
          if (TextUtils.equals(intent.getStringExtra(INTENT_SOURCE), "list")) {
            if (index == 0) {
              ToastUtils.showToast(this@ExercisesActivity, getString(R.string.lexueexercises_exercise_question_inter_from_list, StandardAccuracyCache.getExaminationPass(this)))
            } else {
              ToastUtils.showToast(this@ExercisesActivity, R.string.lexueexercises_exercise_question_auto_locate)
            }
          }
          return
        }
      }
    }
  }

  // 提交
  private fun handleCommit(context: Context, examinationId: Long, courseUnitId: Long) {
    // A complete answer store goes straight to confirmation; otherwise the menu opens so an
    // unfinished question can be picked.
    if (viewModel.getAnswerStore(examinationId, courseUnitId).isComplete()) {
      showCommitConfirmDialog(context, examinationId, courseUnitId)
    } else {
      showQuestionMenu()
    }
  }

  // Seeds elapsedTime from the loaded data, using 0 when the bean, its data or the value is null.
  private fun startTimers(bean: ExerciseQuestionListBean?) {
    // 开始计时
    elapsedTime = bean?.data?.elapsedTime ?: 0
    // Removing before posting keeps a repeated successful load from running two tickers or two
    // reporters at once.
    handler.removeCallbacks(countTimerRunnable)
    handler.postDelayed(countTimerRunnable, 1000)
    // 每分钟上报用时
    handler.removeCallbacks(countTimerReportRunnable)
    handler.postDelayed(countTimerReportRunnable, 60 * 1000)
  }

  // 00:00:00
  private fun formatTime(elapsedTime: Long): String {
    // Example: 3725 seconds gives hour 1, minute 2, second 5, shown as "01:02:05"; 125 seconds has
    // no hour and shows "02:05".
    val second = elapsedTime % 60
    val minute = (elapsedTime / 60) % 60
    val hour = (elapsedTime / 60 / 60)
    if (hour == 0.toLong()) {
      return String.format("%02d:%02d", minute, second)
    } else {
      return String.format("%02d:%02d:%02d", hour, minute, second)
    }
  }

  // Blocks the commit with a toast while the answer store reports loading. Otherwise it counts the
  // false entries in finishedMap to choose the message and both button texts.
  private fun showCommitConfirmDialog(context: Context, examinationId: Long, courseUnitId: Long) {
    val keeper = viewModel.getAnswerStore(examinationId, courseUnitId)
    if (!keeper.isNotLoading()) {
      ToastUtils.showToast(context, R.string.lexueexercises_exercise_commit_image_uploading_tips)
      return
    }
    var unfinishedCount = 0
    for ((_, isFinish) in keeper.finishedMap) {
      if (!isFinish) {
        unfinishedCount ++
      }
    }
    val msg = if (unfinishedCount == 0) getString(R.string.lexueexercises_exercise_commit_completed) else getString(R.string.lexueexercises_exercise_commit_uncompleted, unfinishedCount)
    val ok = if (unfinishedCount == 0) getString(R.string.confirm) else getString(R.string.lexueexercises_exercise_commit_go_to_commit)
    val cancel = if (unfinishedCount == 0) getString(R.string.cancel) else getString(R.string.lexueexercises_exercise_commit_go_to_complete)
    // Only the first button submits, sending the current elapsedTime; the second button's listener
    // does nothing.
    DialogHelper.showDialog(context, 1, "", msg, ok, View.OnClickListener { viewModel.submitExercise(examinationId, courseUnitId, elapsedTime) }, cancel, ConfirmDialogNoOpListener)
  }

  // Shows the success dialog with empty-text buttons and no-op listeners. After three seconds it
  // dismisses the dialog and opens the result screen; onDestroy cancels this if the activity is
  // destroyed first.
  private fun showCommitSucceededDialog(context: Context, examinationId: Long, courseUnitId: Long) {
    val dlg = DialogHelper.createConfirmDialog(context, 4, getString(R.string.lexueexercises_exercise_commit_succeed), getString(R.string.lexueexercises_exercise_commit_generating_result), "", CommitSucceedNoOpListener, "", CommitSucceedCancelListener)
    dlg.show()

    handler.postDelayed(object : Runnable {

      override fun run() {
        dlg.dismiss()
        openResult(context, examinationId, courseUnitId)
      }
    }, 3 * 1000)
  }

  // super.finish skips the overridden finish, which would otherwise ask for exit confirmation.
  private fun openResult(context: Context, examinationId: Long, courseUnitId: Long) {
    ExercisesResultActivity.start(context, examinationId, courseUnitId)
    super.finish()
  }

  // Builds the elapsed-time label that countTimerRunnable writes, wraps it in a FrameLayout and
  // adds it to the title bar.
  protected open fun initTimerView() {
    menuWrap = FrameLayout(this)
    tvExerciseTime = TextView(this)
    tvExerciseTime.textSize = 12f
    tvExerciseTime.text = "00:00"
    tvExerciseTime.setTextColor(ResourceUtils.getColor(resources, R.color._B4B5B6))
    tvExerciseTime.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.lexueexercise_icon_exercise_timer_top, 0, R.drawable.lexueexercise_icon_exercise_timer_bottom)
    val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL)
    lp.setMargins(ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp10), 0, ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15), 0)
    tvExerciseTime.layoutParams = lp
    menuWrap.addView(tvExerciseTime)
    cus_layout.addToTitleBar(menuWrap, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL)
  }

  // Keeps the last shown index, total and question id, plus mix counts per question. With these,
  // the header can be redrawn after the menu hides it or when a mix count arrives later.
  inner class QuestionCounter {

    private var currentIndex: Int = 1
    private var totalCount: Int = 1
    private var currentQuestionId: Long = -1
    private val mixCounts = HashMap<Long, Int>()

    /**
     * Hides the index and mix line and shows only the total; used while the question menu is open.
     */
    fun resetDisplay() {
      tv_exercise_num.visibility = View.GONE
      tv_exercise_total.text = getString(R.string.lexueexercises_exercise_exercises_num, totalCount)
      tv_exercise_append.visibility = View.GONE
    }

    fun updateProgress(index: Int, total: Int, questionId: Long) {
      currentIndex = index
      totalCount = total
      currentQuestionId = questionId

      // A missing or zero count hides the mix line.
      val mixCount = mixCounts[questionId]
      if (mixCount != null && mixCount > 0) {
        tv_exercise_append.visibility = View.VISIBLE
        tv_exercise_append.text = getString(R.string.lexueexercises_exercise_result_exercises_mix_num, mixCount)
      } else {
        tv_exercise_append.visibility = View.GONE
      }

      tv_exercise_num.visibility = View.VISIBLE
      tv_exercise_num.text = "$index"
      tv_exercise_total.text = "/$total"
    }

    /**
     * Stores the count for any question, but redraws only when it is the question on screen; other
     * questions show it on their next updateProgress.
     */
    fun setMixCount(questionId: Long, count: Int) {
      mixCounts[questionId] = count
      if (currentQuestionId == questionId) {
        updateProgress(currentIndex, totalCount, questionId)
      }
    }

    fun refresh() {
      updateProgress(currentIndex, totalCount, currentQuestionId)
    }
  }

  // Lets other code report a question's mix count to the header.
  fun setMixCount(questionId: Long, count: Int) {
    counter.setMixCount(questionId, count)
  }

  // Turns every finish call into a confirmation dialog, and only its confirm button really
  // finishes. Paths that must close without asking call super.finish, as openResult does.
  override fun finish() {
    DialogHelper.showDialog(this, 1, getString(R.string.tips), getString(R.string.lexueexercises_exercise_exit_confirm), "", View.OnClickListener { super@ExercisesActivity.finish() }, "", ExitDialogNoOpListener)
  }

  override fun getLayoutId(): Int {
    return R.layout.lexueexercises_activity_exercises
  }

  override fun initView(savedInstanceState: Bundle?) {
    // Runs first so the timer label exists before any tick tries to write to it.
    initTimerView()

    // Keeps up to three pages on each side of the current one alive, so nearby question fragments
    // keep their state.
    view_pager.offscreenPageLimit = 3

    // Past the scroll threshold, the tab layout hides and each listener from getStateListeners is
    // told the new state.
    cus_layout.addScrollListener(object : CusFrameLayout.ScrollListener {
      override fun onScrollThresholdChanged(reach: Boolean) {
        layout_tab.visibility = if (reach) View.GONE else View.VISIBLE
        for (visibilityListener in getStateListeners()) {
          visibilityListener.onStateChanged(reach)
        }
      }
    })
  }

  override fun onBackPressed() {
    val examinationId = intent.getLongExtra(INTENT_EXAMINATIONID, -1)
    val courseUnitId = intent.getLongExtra(INTENT_COURSEUNITID, -1)
    // Reports elapsed time before leaving, so time since the last minute report is also sent.
    viewModel.reportStatus(examinationId, courseUnitId, elapsedTime)
    super.onBackPressed()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Removes both runnables, then every pending callback, which also cancels a scheduled opening
    // of the result screen.
    handler.removeCallbacks(countTimerRunnable)
    handler.removeCallbacks(countTimerReportRunnable)
    handler.removeCallbacksAndMessages(null)
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    // Called on each focus change; whether the guide appears is left to FirstEnterChecker.
    showSwipeGuide()
  }

  // Wires everything in this order: view model, observers, timer runnables, click handlers and
  // answer-store listener, and only then the load calls.
  override fun processBiz(savedInstanceState: Bundle?) {
    cus_layout.setTitle(R.string.lexueexercises_title)
    cus_layout.getBackView().setOnClickListener { onBackPressed() }

    val examinationId = intent.getLongExtra(INTENT_EXAMINATIONID, -1)
    val courseUnitId = intent.getLongExtra(INTENT_COURSEUNITID, -1)

    viewModel = createViewModel(examinationId, courseUnitId)
    viewModel.questionsLiveData.observe(this, Observer<ResponseResource<ExerciseQuestionListBean>> {
      // Success clears the loading state, restarts the timers from the loaded time and rebinds the
      // pager; failure shows a retry view that reloads.
      when (it?.state) {
        State.PROGRESSING -> {
          cus_layout.showLoading()
        }
        State.SUCCESS -> {
          cus_layout.clearState()
          startTimers(it.content)
          bindQuestionList(examinationId, courseUnitId, it.content)
        }

        State.FAILED -> {
          cus_layout.showFailed(View.OnClickListener { viewModel.loadQuestions(examinationId, courseUnitId) })
        }
        else -> {}
      }
    })
    viewModel.submitResultLiveData.observe(this, Observer<ResponseResource<BaseBean>> {
      when (it?.state) {
        State.PROGRESSING -> {
          showLoading()
        }
        State.SUCCESS -> {
          hideLoading()
          showCommitSucceededDialog(this, examinationId, courseUnitId)
        }
        State.FAILED -> {
          hideLoading()
          // A RequestException with a non-empty message shows that message; any other failure
          // shows the generic network error.
          if (it.exception is RequestException && !TextUtils.isEmpty(it.exception.message)) {
            ToastUtils.showToast(this, it.exception.message)
          } else {
            ToastUtils.showToast(this, R.string.network_error)
          }
        }
        else -> {}
      }
    })

    countTimerRunnable = object : Runnable {
      override fun run() {
        // elapsedTime advances only inside this check, so seconds are counted only once the label
        // exists.
        if (this@ExercisesActivity::tvExerciseTime.isInitialized) {
          tvExerciseTime.text = formatTime(++elapsedTime)
        }
        // Reposts itself, so ticking continues until the handler's callbacks are removed.
        handler.postDelayed(this, 1000)
      }
    }
    countTimerReportRunnable = object : Runnable {
      override fun run() {
        // Sends elapsedTime once a minute and reposts itself.
        viewModel.reportStatus(examinationId, courseUnitId, elapsedTime)
        handler.postDelayed(this, 60 * 1000)
      }
    }

    tv_pre.setOnClickListener { goBack() }
    tv_next.setOnClickListener { goForward() }
    tv_commit.setOnClickListener { showCommitConfirmDialog(this, examinationId, courseUnitId) }
    tv_menu.setOnClickListener { showQuestionMenu() }
    // A swipe past the last page tries to commit; a swipe before the first page does nothing.
    view_pager.setOnTouchListener(object: PagerSwipeListener(this, view_pager) {
      override fun onFirstPageSwipe() {
      }

      override fun onLastPageSwipe() {
        handleCommit(this@ExercisesActivity, examinationId, courseUnitId)
      }
    })

    // Updates the commit button's background when the finished state changes, but only while the
    // button is visible on the last page.
    viewModel.getAnswerStore(examinationId, courseUnitId).setListener(object : ExerciseKeeper.KeeperListener {
      override fun onFinishedChanged(finished: Boolean) {
        if (tv_commit.visibility != View.VISIBLE) {
          return
        }
        tv_commit.setBackgroundResource(if (finished) R.drawable.lexueexercise_selector_exercise_switcher_commit else R.drawable.lexueexercise_selector_exercise_switcher_commit_gray)
      }

    })
    // Results of this load arrive on questionsLiveData, observed above.
    viewModel.loadQuestions(examinationId, courseUnitId)
    viewModel.warmUpQuestions(examinationId, courseUnitId)
  }

  // Creates the fragment for one question, passing ExerciseApi as the API type.
  protected open fun createFragment(examinationId: Long, courseUnitId: Long, questionId: Long, question: QuestionsBean): ExercisesFragment2 {
    return ExercisesFragment2.newInstance(examinationId, courseUnitId, questionId, null, ExerciseApi::class.java)
  }

  // Sets the previous, next, commit and mix controls from the pager's current item. With 5 pages,
  // positions 0 to 3 show next and position 4 shows commit, grayed while the store is incomplete;
  // with no adapter, the count is 0 and commit shows.
  fun updatePageControls(examinationId: Long, courseUnitId: Long, fragment: ExercisesFragment2, question: QuestionsBean) {
    val position = view_pager.currentItem
    val count = if (view_pager.adapter == null) 0 else view_pager.adapter!!.count
    if (position == 0) {
      // INVISIBLE keeps the button's space, so the other controls do not shift.
      tv_pre.visibility = View.INVISIBLE
    } else {
      tv_pre.visibility = View.VISIBLE
    }
    if (position < count - 1) {
      tv_commit.visibility = View.GONE
      tv_next.visibility = View.VISIBLE
    } else {
      val keeper = viewModel.getAnswerStore(examinationId, courseUnitId)
      tv_commit.setBackgroundResource(if (keeper.isComplete()) R.drawable.lexueexercise_selector_exercise_switcher_commit else R.drawable.lexueexercise_selector_exercise_switcher_commit_gray)
      tv_commit.visibility = View.VISIBLE
      tv_next.visibility = View.GONE
    }

    // Mix questions show the mix row bound to this page's fragment; other questions clear the
    // listener so an earlier fragment is not started.
    if (question.isMixType()) {
      layout_mix.visibility = View.VISIBLE
      tv_mix.setOnClickListener(MixFragmentClickListener(fragment))
    } else {
      layout_mix.visibility = View.GONE
      tv_mix.setOnClickListener(null)
    }
  }

  override fun canGoForward(): Boolean {
    return true
  }

  // Before the last page, pops any stacked fragment and advances; on the last page, goes to the
  // commit flow instead.
  override fun goForward() {
    val current = view_pager.currentItem
    val total = if (view_pager.adapter == null) 0 else view_pager.adapter!!.count
    if (current < total - 1) {
      if (supportFragmentManager.backStackEntryCount > 0) {
        supportFragmentManager.popBackStack()
      }
      view_pager.currentItem = current + 1
    } else {
      val examinationId = intent.getLongExtra(INTENT_EXAMINATIONID, -1)
      val courseUnitId = intent.getLongExtra(INTENT_COURSEUNITID, -1)
      handleCommit(this, examinationId, courseUnitId)
    }
  }

  override fun canGoBack(): Boolean {
    return view_pager.currentItem > 0
  }

  override fun goBack() {
    // Pops any stacked fragment even on the first page, where the page itself stays put.
    if (supportFragmentManager.backStackEntryCount > 0) {
      supportFragmentManager.popBackStack()
    }
    if (canGoBack()) {
      view_pager.currentItem = view_pager.currentItem - 1
    }
  }

  // Serves a fixed fragment list; a new load replaces the whole adapter instead of changing this
  // list.
  class Adapter(val fragments: List<ExercisesFragment2>, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
      return fragments[position]
    }

    override fun getCount(): Int {
      return fragments.size
    }
  }

  companion object launcher {

    private const val INTENT_EXAMINATIONID = "INTENT_EXAMINATIONID"
    private const val INTENT_COURSEUNITID = "INTENT_COURSEUNITID"
    private const val INTENT_AUTO_LOCATE = "INTENT_AUTO_LOCATE"
    private const val INTENT_SOURCE = "INTENT_SOURCE"

    /**
     * Clears ExercisesFragment2's resumed mix ids before each launch, so every session starts with
     * an empty set.
     */
    private fun launch(context: Context, examinationId: Long, courseUnitId: Long, autoLocate: Boolean, source: String?) {
      val bundle = Bundle().apply {
        putLong(INTENT_EXAMINATIONID, examinationId)
        putLong(INTENT_COURSEUNITID, courseUnitId)
        putBoolean(INTENT_AUTO_LOCATE, autoLocate)
        putString(INTENT_SOURCE, source)
      }
      ExercisesFragment2.getResumedMixIds().clear()
      ActivityUtils.startActivity(context, ExercisesActivity::class.java, bundle)
    }

    /**
     * Plain entry, with no auto-locate and no source.
     */
    fun start(context: Context, examinationId: Long, courseUnitId: Long) {
      launch(context, examinationId, courseUnitId, false, null)
    }

    /**
     * Jumps to the first unfinished question once the questions load.
     */
    fun startAutoLocate(context: Context, examinationId: Long, courseUnitId: Long) {
      launch(context, examinationId, courseUnitId, true, null)
    }

    /**
     * Like startAutoLocate, but the "list" source also makes bindQuestionList show a toast after
     * locating.
     */
    fun startFromList(context: Context, examinationId: Long, courseUnitId: Long) {
      launch(context, examinationId, courseUnitId, true, "list")
    }
  }
}
