/*
 * Shows the result of one examination, whose id arrives in the launch bundle. initData registers
 * an observer on the ViewModel's result LiveData and then starts the load. On success,
 * populateResult fills in the score, rank, elapsed time and one answer card per question group,
 * and decides whether the pass mark was reached. The analysis button shows a loading toast until
 * the result arrives. After that it opens fault analysis, or shows a toast when the ViewModel
 * holds no error questions. The pass flag also controls whether the back press goes through a
 * confirmation dialog.
 */
package com.talretix.lexueexercises.examinationresult

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.MenuGrid
import com.talretix.lexueexercises.audio.TipPopup
import com.talretix.lexueexercises.examinationanalysis.ExaminationAnalysisActivity
import com.talretix.lexueexercises.exercisesresult.TitleBarScrollHelper
import com.talretix.lexueexercises.view.ExercisesResultProgress
import com.talretix.lexuelibrary.base.BaseErrorHandler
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
import com.talretix.lexueui.view.CusFrameLayout
import com.talretix.lexueui.vo.exercise.ExaminationResultListBean
import kotlinx.android.synthetic.main.lexueexercises_activity_examination_result.*

class ExaminationResultActivity : BaseLoadingActivity() {

    // Assigned in initData; the analysis click handler set in populateResult reads its
    // errorQuestions list.
    lateinit var viewModel: ExaminationResultViewModel
    private var tipPopup: TipPopup? = null

    lateinit var titleBarController: TitleBarScrollHelper

    // Starts true so that back works normally before any result arrives; populateResult overwrites
    // it.
    private var passed = true

    companion object Launcher {
        fun launch(context: Context, examinationId: Long) {
            // The key must match the one initData reads.
            val bundle = Bundle().apply { putLong("INTENT_EXAMINATIONID", examinationId) }
            ActivityUtils.startActivity(context, ExaminationResultActivity::class.java, bundle)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        cus_layout.init()
        val context = this
        // The bar height is the status bar plus the title bar, e.g. 24px + 48px = 72px. The top
        // padding then pushes the title content below the status bar, which is transparent because
        // useTransparentStatusBar returns true.
        val statusHeight = DisplayUtils.getStatusBarHeight(context)
        val height = statusHeight + ResourceUtils.getDimensionPixelOffset(context, R.dimen.title_bar_height)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height)
        cus_layout.layoutParams = params
        cus_layout.setPadding(cus_layout.paddingLeft, statusHeight, cus_layout.paddingRight, cus_layout.paddingBottom)

        cus_layout.clearTitleBarBackground()
        cus_layout.setLightTitleBar()

        iv_undone.visibility = View.GONE
        tv_undone.visibility = View.GONE

        iv_background.setBackgroundResource(R.drawable.lexueexercise_drawable_exercise_analysis_result_background_green)
        titleBarController = TitleBarScrollHelper(this,cus_layout)

        // Each scroll change hands the vertical offset y to the helper, which adjusts the title
        // bar for that position.
        scroll_view.setOnFlexibleScrollChangeListener(object :FlexibleScrollView.OnFlexibleScrollChangeListener{
            override fun onScrollChanged(scrollView: View?, x: Int, y: Int, oldx: Int, oldy: Int) {
                titleBarController.onScrolled(y)
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Falls back to -1 when the extra is absent; that value is then passed on unchanged to
        // loading and analysis.
        val examinationId = this.intent.getLongExtra("INTENT_EXAMINATIONID", -1)

        // This is a placeholder until data arrives: tapping analysis only shows a loading toast,
        // and populateResult replaces it with the real handler.
        val listener = object:ThrottledClickListener(){
            override fun onSingleClick(v: View?) {
                ToastUtils.showToast(this@ExaminationResultActivity, R.string.loading_loading)
            }
        }

        //再初始化的时候就把点击事件先拦截一次
        tv_analysis.setOnClickListener(listener)
        // Opens analysis at question index 0 whether or not the result has loaded yet.
        tv_exercises.setOnClickListener(object:ThrottledClickListener(){
            override fun onSingleClick(v: View?) {
                ExaminationAnalysisActivity.startAnalysis(this@ExaminationResultActivity,examinationId,0)
            }
        })
        viewModel = ViewModelProviders.of(this).get(ExaminationResultViewModel::class.java)
        // PROGRESSING, null and any other state change nothing; only SUCCESS clears the layout's
        // state and renders the data.
        viewModel.resultLiveData.observe(this, Observer {
            when (it?.state) {
                State.PROGRESSING -> {
                }
                State.SUCCESS -> {
                    cus_layout.clearState()
                    populateResult(it.data, examinationId)
                }
                State.FAILED -> BaseErrorHandler.handleError(this, it?.error, R.string.network_error)
                else -> {}
            }
        })
        // Triggers the load whose states the observer above handles.
        viewModel.loadResult(examinationId)
    }

    private fun populateResult(bean: ExaminationResultListBean?, examinationId: Long) {
        // A null result leaves the screen as it is.
        bean?:return
        val context = this
        // Passed when the score, as a percentage of objectiveScore, is at least the cached pass
        // value. For example, score 72, total 120 and pass 60 gives 7200 >= 7200, so it counts as
        // passed.
        passed = bean.data.score * 100 >= StandardAccuracyCache.getExaminationPass(context) * bean.data.objectiveScore
        cus_layout.setTitle(bean.data.examinationName)
        // passed means the pass mark was reached: tip type 0 when passed, 1 when not.
        progress.setTipType((if(passed) ExercisesResultProgress.TIP_TYPE_CORRECT else ExercisesResultProgress.TIP_TYPE_WRONG))
        // Integer percentage, truncated: 72 / 120 * 100 gives 60.
        progress.setProgressWithAnimation((bean.data.score.toFloat() / bean.data.objectiveScore * 100).toInt())
        tv_time.text = formatElapsedTime(bean.data.elapsedTime)
        // Rank over number, e.g. "3/40"; the span from the end of the rank digits to the end
        // shrinks "/40" to 12sp.
        val correctStr = String.format("%s/%s", bean.data.rank, bean.data.number)
        val rankText = SpannableString(correctStr)
        val smallTextSize = ResourceUtils.getDimensionPixelOffset(context, R.dimen.sp12)
        val smallSizeSpan = AbsoluteSizeSpan(smallTextSize, false)
        rankText.setSpan(smallSizeSpan, bean.data.rank.toString().length, rankText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_correct_percent.text = rankText

        // One flag array per group, each sized to that group's questions and left all false by the
        // loop below.
        val groupStates = ArrayList<BooleanArray>()

        // These maps are keyed by group index and hold question positions within the group.
        val correctIndexMap = HashMap<Int,ArrayList<Int>>()
        val errorIndexMap = HashMap<Int,ArrayList<Int>>()
        val unansweredIndexMap = HashMap<Int,ArrayList<Int>>()


        var questionsNum = 0
        var groupIndex = 0

        //构造题目
        for (group in bean.data.examinationGroups) {
            val indexFlags = BooleanArray(group.questions.size)
            groupStates.add(indexFlags)

            val correctQuestions = ArrayList<Int>()
            correctIndexMap[groupIndex] = correctQuestions
            val errorQuestions = ArrayList<Int>()
            errorIndexMap[groupIndex] = errorQuestions
            val unansweredQuestions = ArrayList<Int>()
            unansweredIndexMap[groupIndex] = unansweredQuestions

            var questionIndex = 0
            for (question in group.questions) {
                //如果答对了就添加进去
                when {
                    question.isCorrect -> {
                        correctQuestions.add(questionIndex)
                    }
                    question.isError -> {
                        errorQuestions.add(questionIndex)
                    }
                    else -> {   //如果没有做过
                        errorQuestions.add(questionIndex)
                    }
                }
                indexFlags[questionIndex] = false
                // Counts questions across all groups for the total shown in tv_exercise_num.
                questionsNum++
                questionIndex++
            }
            groupIndex++
        }

        // Walks the groups in the same order as the loop above, so index matches the keys of
        // groupStates and the maps.
        var index = 0
        //试题答题卡
        for (group in bean.data.examinationGroups) {
            val grid = MenuGrid()
                    .setMaxWidth(DisplayUtils.getScreenWidth(context) - ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp30))
                    .setColumns(6)

            // Each card receives its own group, so a clicked cell position is looked up in that
            // group's questions.
            val view = grid.buildView(context, groupStates[index], null, null, correctIndexMap[index]?.toIntArray(),errorIndexMap[index]?.toIntArray(),unansweredIndexMap[index]?.toIntArray(), QuestionClickListener(this, examinationId, group))
            view.setPadding(view.paddingLeft, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15), view.paddingRight, 0)
            // The group-name header is added right before its grid, so layout_card alternates
            // header and card.
            val textView = TextView(context)
            textView.text = group.groupName
            textView.textSize = 14f
            textView.setTextColor(ResourceUtils.getColor(resources, R.color._B3B3B3))
            val dp15 = ResourceUtils.getDimensionPixelOffset(context,R.dimen.dp15)
            textView.setPadding(dp15, dp15, dp15,0)
            layout_card.addView(textView)
            layout_card.addView(view)
            index++
        }
        tv_exercise_num.text = getString(R.string.lexueexercises_exercise_result_exercises_num,questionsNum)
        //显示分数
        val progressStr = bean.data.score.toString() + "分"
        val ss = SpannableString(progressStr)
        val size = ResourceUtils.getDimensionPixelOffset(context, R.dimen.sp12)
        val sizeSpan = AbsoluteSizeSpan(size, false)
        ss.setSpan(sizeSpan, bean.data.score.toString().length, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_progress.text = ss
        tv_accuracy.text = String.format("总分%d分", bean.data.objectiveScore)
        // Replaces the placeholder listener. The empty check uses viewModel.errorQuestions, not
        // the local errorIndexMap lists.
        tv_analysis.setOnClickListener(object :ThrottledClickListener(){
            override fun onSingleClick(v: View?) {
                if (viewModel.errorQuestions.isEmpty()) {
                    ToastUtils.showToast(context, R.string.lexueexercises_exercise_result_exercises_no_fault)
                } else {
                    ExaminationAnalysisActivity.startFaultAnalysis(this@ExaminationResultActivity, examinationId)
                }
            }
        })
        // The tab row becomes visible only once a result has been rendered.
        layout_tab.visibility = View.VISIBLE
    }

    override fun useTransparentStatusBar(): Boolean {
        return true
    }

    override fun onBackPressed() {
        // When not passed, the confirm button performs the normal back action and the other
        // button does nothing.
        if (passed) {
            // Passed, or no result yet, leaves the screen without a dialog.
            super.onBackPressed()
        } else {
            val context = this
            // The dialog message formats the cached pass value into the not-passed tip string.
            DialogHelper
                    .showDialog(context, 1, getString(R.string.tips),
                            getString(R.string.lexueexercises_exercise_result_exercises_unpass_tips,
                                    StandardAccuracyCache.getExaminationPass(context)), "", View.OnClickListener{ super.onBackPressed() }, "", EmptyClickListener)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.lexueexercises_activity_examination_result
    }


    override fun onDestroy() {
        super.onDestroy()
        // Dismissed after super.onDestroy; a null popup is skipped.
        tipPopup?.dismissImmediately()
    }

    private var focusGained = false

    // The flag is set to true on every focus change, including when focus is lost.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        focusGained = true
    }

    // The hour part appears only when the time is non-zero: 125 seconds gives "02:05", and 3725
    // seconds gives 1h 2m 5s, shown as "01:02:05".
    private fun formatElapsedTime(elapsedSeconds: Long): String {
        val second = elapsedSeconds % 60L
        val minutes = elapsedSeconds / 60L % 60L
        val hours = elapsedSeconds / 60L / 60L
        return if (hours == 0L) {
            String.format("%02d:%02d", minutes, second)
        } else {
            String.format("%02d:%02d:%02d", hours, minutes, second)
        }
    }

    private val handler = Handler()

    // Bound to one question group; the grid reports the clicked cell position within that group.
    class QuestionClickListener(private val activity: ExaminationResultActivity, private val examinationId: Long,private  val group: ExaminationResultListBean.DataBean.ExaminationGroupsBean) : MenuGrid.MenuItemClickListener {

        override fun onItemClick(v: View, position: Int) {

            // The cells were built in the order of group.questions, so position indexes that list
            // directly.
            val bean = group.questions[position]

            // The start index comes from the question's rank rather than its cell position.
            ExaminationAnalysisActivity.startAnalysis(activity, examinationId,bean.rank - 1)  //传递的是从0开始的

        }
    }

    // A shared listener that ignores the click; it serves as the dialog's second button.
    object EmptyClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
        }
    }
}
