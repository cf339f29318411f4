/*
 * Shows the outcome of one examination attempt and lets the learner review or retake it. start
 * packs examinationId and courseUnitId into the launch bundle. initData reads them back, wires
 * placeholder button handlers, observes two ViewModel LiveData streams, then calls loadResult. A
 * successful result reaches bindResult, which sets passed from the accuracy threshold, fills the
 * summary views, builds the question grid and swaps the button handlers for real ones. The passed
 * flag is shared by the tab layout choice, the guide popup and onBackPressed. A confirmed retake
 * calls restartExam and, on success, opens ExercisesActivity and finishes this screen.
 */
package com.talretix.lexueexercises.exercisesresult

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.MenuGrid
import com.talretix.lexueexercises.audio.TipPopup
import com.talretix.lexueexercises.exercises.ExercisesActivity
import com.talretix.lexueexercises.exercisesanalysis.ExercisesAnalysisActivity
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.base.BaseErrorHandler
import com.talretix.lexuelibrary.base.RequestException
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.FlexibleScrollView
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.ui.DialogHelper
import com.talretix.lexueui.ui.StandardAccuracyCache
import com.talretix.lexueui.vo.exercise.ExerciseResultListBean
import kotlinx.android.synthetic.main.lexueexercises_activity_exercises_result.*

class ExercisesResultActivity : BaseLoadingActivity() {

    companion object {
        /**
         * The keys written here must match the ones read in initData; a missing extra reads back
         * there as -1.
         */
        fun start(context: Context, examinationId: Long, courseUnitId: Long) {
            val bundle = Bundle()
            bundle.putLong("INTENT_EXAMINATIONID", examinationId)
            bundle.putLong("INTENT_COURSEUNITID", courseUnitId)
            ActivityUtils.startActivity(context, ExercisesResultActivity::class.java, bundle)
        }
    }

    lateinit var viewModel: ExercisesResultViewModel

    lateinit var titleBarController: TitleBarScrollHelper

    override fun getLayoutId(): Int = R.layout.lexueexercises_activity_exercises_result

    var guide: TipPopup? = null

    override fun initView(savedInstanceState: Bundle?) {
        cus_layout.init()
        // The title bar height is the status bar height plus the title_bar_height dimension, and
        // its top padding equals the status bar height. This keeps title content below the
        // transparent status bar requested by useTransparentStatusBar.
        val titleBarHeight = DisplayUtils.getStatusBarHeight(this) + ResourceUtils.getDimensionPixelOffset(this, R.dimen.title_bar_height)
        cus_layout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, titleBarHeight)
        cus_layout.setPadding(cus_layout.paddingLeft, DisplayUtils.getStatusBarHeight(this), cus_layout.paddingRight, cus_layout.paddingBottom)

        cus_layout.clearTitleBarBackground()
        cus_layout.setLightTitleBar()

        // Created after cus_layout is sized; each scroll event forwards only scrollY to it.
        titleBarController = TitleBarScrollHelper(this, cus_layout)
        //上下滑动操作动态展示标题
        scroll_view.setOnFlexibleScrollChangeListener(object : FlexibleScrollView.OnFlexibleScrollChangeListener {
            override fun onScrollChanged(
                v: View?,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                titleBarController.onScrolled(scrollY)
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {

        // Both ids fall back to -1 when absent; every listener below captures them and passes them
        // on unchanged.
        val examinationId = intent.getLongExtra("INTENT_EXAMINATIONID", -1)
        val courseUnitId = intent.getLongExtra("INTENT_COURSEUNITID", -1)

        // Placeholder until bindResult runs: tapping either analysis button only shows a loading
        // toast, and both buttons share the same listener instance.
        val loadingListener = object : ThrottledClickListener() {
            override fun onSingleClick(v: View?) {
                ToastUtils.showToast(this@ExercisesResultActivity, R.string.loading_loading)
            }
        }
        tv_analysis.setOnClickListener(loadingListener)
        tv_analysis_2.setOnClickListener(loadingListener)

        // Both retake buttons open a confirmation dialog whose message includes the pass
        // threshold; confirming calls restartExam, and the restart observer below handles the
        // outcome.
        val retryListener = object : ThrottledClickListener() {
            override fun onSingleClick(v: View?) {
                DialogHelper.showDialog(
                    this@ExercisesResultActivity,
                    1,
                    getString(R.string.tips),
                    getString(
                        R.string.lexueexercises_exercise_result_exercises_do_again_tips,
                        StandardAccuracyCache.getExaminationPass(this@ExercisesResultActivity)
                    ),
                    getString(R.string.lexueexercises_exercise_result_exercises_do_again),
                    View.OnClickListener {
                        viewModel.restartExam(examinationId, courseUnitId)
                    },
                    "",
                    EmptyClickListenerTwo
                )
            }
        }
        tv_exercises.setOnClickListener(retryListener)
        tv_exercises_2.setOnClickListener(retryListener)

        // viewModel is lateinit, but the click listeners above read it only when tapped, after
        // this assignment has run.
        viewModel = ViewModelProviders.of(this).get(
            ExercisesResultViewModel::class.java
        )

        // Null emissions are ignored; PROGRESSING leaves the screen unchanged.
        viewModel.getResultLiveData().observe(this, Observer<ResponseResource<ExerciseResultListBean>> {

            if (it == null) return@Observer

            when (it.state) {
                State.PROGRESSING -> {
                }

                State.SUCCESS -> {
                    cus_layout.clearState()
                    bindResult(it.data, examinationId, courseUnitId)
                }

                State.FAILED -> {
                    // Reports the error with network_error as the fallback message; passed is not
                    // set on this path, so it stays true and back press leaves without the
                    // unpassed dialog.
                    BaseErrorHandler.handleError(this, it.error, R.string.network_error)
                    // Tapping an analysis button after a failed load requests the result again.
                    val reloadListener = object : ThrottledClickListener() {
                        override fun onSingleClick(v: View?) {
                            viewModel.loadResult(examinationId, courseUnitId)
                        }
                    }
                    tv_analysis.setOnClickListener(reloadListener)
                    tv_analysis_2.setOnClickListener(reloadListener)
                }

            }
        })

        // Drives the retake flow: a loading indicator while the request runs, then either a jump
        // back into the exercise or a toast.
        viewModel.getRestartLiveData().observe(this, Observer<ResponseResource<BaseBean>> {

            if (it == null) return@Observer

            when (it.state) {
                State.PROGRESSING -> showLoading()

                State.SUCCESS -> {
                    hideLoading()
                    // finish() after starting ExercisesActivity removes this result screen, so it
                    // is not left beneath the new attempt.
                    ExercisesActivity.launcher.start(this, examinationId, courseUnitId)
                    finish()

                }

                State.FAILED -> {
                    hideLoading()
                    val exception = it.error
                    // A RequestException with a non-empty message shows that message; any other
                    // error, or an empty message, falls back to network_error.
                    if (exception is RequestException && !TextUtils.isEmpty(exception.message)) {
                        ToastUtils.showToast(this, exception.message)
                    } else {
                        ToastUtils.showToast(this, R.string.network_error)
                    }
                }

            }
        })
        // Called last so both observers are registered before the first result emission.
        viewModel.loadResult(examinationId, courseUnitId)
    }

    // Starts true and changes only in bindResult; onBackPressed reads it, so before a successful
    // load, back press never shows the unpassed dialog.
    var passed: Boolean = true

    private fun bindResult(response: ExerciseResultListBean?, examinationId: Long, courseUnitId: Long) {

        response ?: return
        val bean = response.data
        // Passing means accuracy at or above the cached threshold: with a threshold of 60,
        // accuracy 60 passes and 59 fails. The flag then picks the tip type, background, tab row
        // and guide content.
        passed = bean.accuracy >= StandardAccuracyCache.getExaminationPass(this)
        cus_layout.setTitle(bean.examinationName)
        progress.setTipType(if (passed) 0 else 1)
        progress.setProgressWithAnimation(bean.accuracy)
        tv_time.text = formatElapsedTime(bean.elapsedTime)
        tv_correct_percent.text = "${bean.classAccuracy}%"
        tv_exercise_num.text = getString(R.string.lexueexercises_exercise_result_exercises_num, bean.questions.size)
        tv_progress.text = "${bean.accuracy}%"
        iv_background.setBackgroundResource(if (passed) R.drawable.lexueexercise_drawable_exercise_analysis_result_background_green else R.drawable.lexueexercise_drawable_exercise_analysis_result_background_orange)

        // One flag per question, all false, handed to MenuGrid together with the three position
        // arrays.
        val statusArray = BooleanArray(bean.questions.size)
        for (index in statusArray.indices) {
            statusArray[index] = false
        }

        val correctPositionArray = ArrayList<Int>()
        val errorPositionArray = ArrayList<Int>()
        val unAnswerPositionArray = ArrayList<Int>()

        // Each index lands in exactly one list, checked in order: a question flagged both correct
        // and error counts as correct, and one flagged neither counts as unanswered. Example:
        // flags correct, error, neither give the lists [0], [1], [2].
        for ((index, question) in bean.questions.withIndex()) {
            if (question.isCorrect) {
                correctPositionArray.add(index)
            } else if (question.isError) {
                errorPositionArray.add(index)
            } else {
                unAnswerPositionArray.add(index)
            }
        }

        // Grid width is the screen width minus the dp30 dimension, split into 6 columns; tapping a
        // cell opens the analysis at that question index through QuestionClickListener.
        val menuGrid = MenuGrid().setMaxWidth(DisplayUtils.getScreenWidth(this) - ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp30))
            .setColumns(6).buildView(
                this,
                statusArray,
                null,
                null,
                correctPositionArray.toIntArray(),
                errorPositionArray.toIntArray(),
                unAnswerPositionArray.toIntArray(),
                QuestionClickListener(this, examinationId, courseUnitId)
            )
        menuGrid.setPadding(
            menuGrid.paddingLeft,
            ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15),
            menuGrid.paddingRight,
            ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp15)
        )

        // A full-width 0.5dp divider is appended to layout_card, then the grid below it; both go
        // after whatever layout_card already holds.
        val line = View(this)
        line.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp0_5)
        )
        layout_card.addView(line)
        layout_card.addView(menuGrid)
        // Replaces the placeholder or reload handlers on both analysis buttons. Analysis opens
        // only when at least one question is marked as an error; unanswered questions alone lead
        // to the no-fault toast.
        val clickListener = object : ThrottledClickListener() {
            override fun onSingleClick(v: View?) {
                val hasError = bean.questions.any { it.isError }
                if (hasError) {
                    ExercisesAnalysisActivity.start(this@ExercisesResultActivity, examinationId, courseUnitId)
                } else {
                    ToastUtils.showToast(
                        this@ExercisesResultActivity,
                        R.string.lexueexercises_exercise_result_exercises_no_fault
                    )
                }
            }
        }
        tv_analysis.setOnClickListener(clickListener)
        tv_analysis_2.setOnClickListener(clickListener)

        // Exactly one of the two button rows is visible: layout_tab_2 when passed, layout_tab
        // otherwise.
        if (passed) {
            layout_tab.visibility = View.GONE
            layout_tab_2.visibility = View.VISIBLE
        } else {
            layout_tab.visibility = View.VISIBLE
            layout_tab_2.visibility = View.GONE
        }
        // The first showing makes iv_guide visible; later taps on it show the guide again with
        // first set to false.
        showGuide(passed, true)
        iv_guide.setOnClickListener {
            showGuide(passed, false)
        }
    }

    // Shows the tip popup anchored to iv_guide. With first true, it also reveals and colors
    // iv_guide and calls createOnce keyed by the pass-state id; a null result there ends the call.
    // Later calls reuse the stored guide or create one without a key.
    private fun showGuide(passed: Boolean, first: Boolean) {
        if (first) {
            iv_guide.visibility = View.VISIBLE
            iv_guide.setImageResource(if (passed) R.drawable.lexueexercise_drawable_exercise_analysis_result_guide_button_green else R.drawable.lexueexercise_drawable_exercise_analysis_result_guide_button_red)
        }
        // Nothing pops up until the window has reported a focus change; if bindResult runs before
        // that, only the icon appears and the tip waits for a tap.
        if (windowFocused) {
            val id = if (passed) "Xianshijieguopass" else "Xianshijieguounpass"
            val contentResId = if (passed) R.string.lexueexercises_exercise_result_exercises_cat_tips_green else R.string.lexueexercises_exercise_result_exercises_cat_tips_red
            val content = if (passed) {
                getString(contentResId)
            } else {
                // Only the unpassed message is formatted with the pass threshold.
                getString(contentResId, StandardAccuracyCache.getExaminationPass(this))
            }
            if (first) {
                guide = TipPopup.factory.createOnce(this, id, iv_guide, content, Gravity.TOP, 0.95f)
                if (guide == null) return
            }

            if (guide == null) {
                guide = TipPopup.factory.create(this, iv_guide, content, Gravity.TOP, 0.95f)
            }
            val tip = guide ?: return
            // The automatic first showing is not touchable and auto-dismisses; a tap-triggered
            // showing is touchable and does not auto-dismiss.
            tip.setTouchable(!first)
            tip.setAutoDismiss(first)
            tip.setOnTipClickListener {
                guide?.dismiss()
            }
            // After any dismissal, the icon's click handler is restored 500 ms later; the null
            // checks cover the view being gone at either point.
            tip.setOnDismissListener {
                if (iv_guide == null) return@setOnDismissListener
                handler.postDelayed({
                    if (iv_guide == null) return@postDelayed
                    iv_guide.setOnClickListener {
                        showGuide(passed, false)
                    }
                }, 500)
            }
            // The icon ignores taps while the tip is up, so repeated taps cannot stack showings;
            // the dismiss listener above re-enables it.
            iv_guide.setOnClickListener(null)
            // A tip that is already showing is not shown again.
            if (!tip.isShowing()) {
                tip.showBelowAnchor()
            }
        }
    }

    override fun useTransparentStatusBar(): Boolean {
        return true
    }

    // Set to true on any focus change, gain or loss, and never reset, so it records only that the
    // window has reported focus once.
    private var windowFocused = false

    // Treats elapsedTime as seconds: 125 gives 02:05, and 3725 gives 62 minutes, split into hour 1
    // and minute 2, so 01:02:05. The hour field appears only when it is nonzero.
    private fun formatElapsedTime(elapsedTime: Long): String {
        val secondPart = elapsedTime % 60
        val minuteTotal = elapsedTime / 60
        val minutePart = minuteTotal % 60
        val hour = minuteTotal / 60
        return if (hour == 0L) {
            String.format("%02d:%02d", minutePart, secondPart)
        } else {
            String.format("%02d:%02d:%02d", hour, minutePart, secondPart)
        }
    }

    override fun onBackPressed() {
        // An unpassed result asks for confirmation first. Only the dialog's first listener calls
        // super.onBackPressed; the other is EmptyClickListener, and the early return skips the
        // default back action.
        if (!passed) {
            DialogHelper.showDialog(
                this,
                1,
                getString(R.string.tips),
                getString(
                    R.string.lexueexercises_exercise_result_exercises_unpass_tips,
                    StandardAccuracyCache.getExaminationPass(this)
                ),
                "",
                View.OnClickListener {
                    super.onBackPressed()
                },
                "",
                EmptyClickListener
            )
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the guide popup, if one was created, as part of teardown.
        guide?.dismissImmediately()
    }

    // Bound to the looper of the thread constructing the activity; used only for the 500 ms delay
    // that re-enables the guide icon.
    val handler = Handler()

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        windowFocused = true
    }
}
