/*
 * Shows the answer analysis for one exercise question by stacking views in `container`. initData
 * reads ids and optional preloaded data from the arguments and observes the view model's result.
 * It then either posts the preloaded data or asks for a load, and on success bindData appends the
 * views in a fixed order. Mix questions stop after the stem and show a button that swaps in an
 * ExerciseAnalysisMixFragment. Ids of mix questions already opened live in a companion set shared
 * by every instance, so the button's resume text survives re-creation of the fragment. Subclasses
 * can override the view model factory, the top and header views and the two Activity
 * notifications.
 */
package com.talretix.lexueexercises.exercisesanalysis

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.ExercisesBaseFragment
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExercisesType
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexueexercises.item.ExerciseViewFactory
import com.talretix.lexueexercises.item.ExercisesTypeMapper
import com.talretix.lexueexercises.item.LabeledStemConverter
import com.talretix.lexueexercises.item.StemConverter
import com.talretix.lexueexercises.view.AnalysisTagDrawable
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.CenteredImageSpan
import com.talretix.lexueui.vo.exercise.AnalysisQuestionsBean
import com.talretix.lexueui.vo.exercise.ExerciseAnalysisBean
import kotlinx.android.synthetic.main.lexueexercises_fragment_exercises_analysis.*
import kotlinx.android.synthetic.main.lexueexercises_layout_exercise_analysis_answer.view.*
import kotlinx.android.synthetic.main.lexueexercises_layout_exercise_analysis_content.view.*

/**
 * 解析界面基类, 如果碰到特殊解析界面逻辑时, 请继承此类
 *
 */
open class ExercisesAnalysisFragment : ExercisesBaseFragment() {
    override fun getLayoutId(): Int = R.layout.lexueexercises_fragment_exercises_analysis

    // Open so a subclass can supply its own view model; the default one is scoped to this
    // fragment.
    protected open fun createViewModel(): ExercisesAnalysisViewModel {
        return ViewModelProviders.of(this).get(ExercisesAnalysisViewModel::class.java)
    }

    // Assigned in initData before the observer is registered; the retry handlers and
    // onMixButtonClick read it later.
    lateinit var viewModel: ExercisesAnalysisViewModel

    // Built on the first mix button click and reused on later clicks, which is why
    // onMixButtonClick checks isInitialized.
    lateinit var mixFragment: ExerciseAnalysisMixFragment

    override fun initView(view: View, bundle: Bundle?) {

    }

    override fun initData(bundle: Bundle?) {
        // Without arguments nothing is loaded and no observer is registered; missing ids fall back
        // to -1.
        val arguments = arguments ?: return
        val resultId = arguments.getLong("INTENT_RESULTID", -1L)
        val questionId = arguments.getLong("INTENT_QUESTIONID", -1L)
        // 获取 ViewModel
        viewModel = createViewModel()
        // Clearing earlier observers first means a repeated initData call does not add a second
        // observer that would append every view to the container twice.
        viewModel.getResult().removeObservers(this)
        viewModel.getResult().observe(this, Observer { result ->
            when (result?.state ?: return@Observer) {
                State.SUCCESS -> {
                    state_layout.clearState()
                    // Only the question id is known here; bindData fills in the type and the mix
                    // fields before any view is built.
                    val viewState = ExerciseState(-1L, -1L, questionId)
                    val data = result.resp?.data
                    if (data != null) {
                        bindData(viewState, data)
                    } else {
                        // Retry reloads by id, even when the first data came from the arguments.
                        state_layout.showFailed(getString(R.string.data_error), View.OnClickListener {
                            viewModel.loadAnalysis(resultId, questionId)
                        })
                    }
                }

                State.PROGRESSING -> state_layout.showLoading()

                State.FAILED -> {
                    state_layout.showFailed(View.OnClickListener {
                        viewModel.loadAnalysis(resultId, questionId)
                    })
                    LogUtils.error(result.toString())
                }
            }
        })

        // Runs after observe so that the posted or loaded result reaches the observer. A
        // serialized DataBean in the arguments is posted directly and no request is made; anything
        // else triggers a load by resultId and questionId.
        val data = arguments?.getSerializable("INTENT_QUESTIONDATA")
        if (data is ExerciseAnalysisBean.DataBean) {
            viewModel.postAnalysisData(data)
        } else {
            viewModel.loadAnalysis(resultId, questionId)
        }
    }

    /**
     * 通知 Activity 绑定数据, 比如调整标题, 调整按钮Tag等, 方便扩展
     * [context] Activity 上下文
     * [data] 对应数据
     */
    protected open fun notifyActivityOfData(context: Context?, data: ExerciseAnalysisBean.DataBean) {
        // Acts only when hosted by ExercisesAnalysisActivity, and only reports the sub-question
        // count and wrong flag when the question has a non-empty questions list.
        if (context is ExercisesAnalysisActivity) {
            if (data.questions != null && data.questions.isNotEmpty()) {
                val questionId = arguments?.getLong("INTENT_QUESTIONID", -1L) ?: -1L
                // 设置混合题总个数
                context.setMixCount(questionId, data.questions.size)
                context.setWrong(questionId, data.isError)
            }
        }

    }

    /**
     * 通知 Activity 绑定错题数据
     */
    protected open fun notifyActivityOfError(context: Context?, data: ExerciseAnalysisBean.DataBean) {
        // Called by bindData for every question type, before the mix check, so the Activity always
        // gets the wrong flag.
        if (context is ExercisesAnalysisActivity) {
            val questionId = arguments?.getLong("INTENT_QUESTIONID", -1L) ?: -1L
            context.setWrong(questionId, data.isError)
        }
    }

    // Views are appended, so the call order below is the on-screen order: top, stem, header,
    // answer, analysis, spacer. Without arguments the state stays non-mix with indexInMix 1.
    private fun bindData(exerciseState: ExerciseState, data: ExerciseAnalysisBean.DataBean) {

        val mapper = ExercisesTypeMapper()
        val type = mapper.toExercisesType(data.questionType)

        exerciseState.type = type
        exerciseState.isMixSubQuestion = arguments?.getBoolean("INTENT_ISMIX", false) ?: false
        exerciseState.indexInMix = arguments?.getInt("INTENT_INDEX", 1) ?: 1
        val context = context

        notifyActivityOfError(context, data)

        // 这里做混合题的特殊判断
        if (type == ExercisesType.mix) { // 混合题类型, 则先显示跳转按钮
            layout_mix.visibility = View.VISIBLE
            // A mix question already opened in this process shows the resume text straight away.
            if (mixedQuestionIds.contains(data.id)) {
                btn_mix.text = getString(R.string.lexueexercises_exercise_analysis_see_answer_resume)

            }
            btn_mix.setOnClickListener {
                onMixButtonClick()
            }
            notifyActivityOfData(context, data)
        }
        addViewToContainer(createTopView(exerciseState, data))
        val stemInclude = createStemView(exerciseState, data)
        addViewToContainer(stemInclude)
        // A mix question shows only the mix layout, top view and stem; its answers are shown by
        // the mix fragment.
        if (type == ExercisesType.mix) { // 混合题自此终止
            return
        }
        addViewToContainer(createHeaderView(exerciseState, data))
        addViewToContainer(createAnswerView(exerciseState, data))
        addViewToContainer(createAnalysisView(exerciseState, data))
        addViewToContainer(createSpacerView())
    }

    /**
     * 创建题目
     */
    private fun createStemView(converterContext: ExerciseState, data: ExerciseAnalysisBean.DataBean): View? {
        // Returning null makes addViewToContainer skip the stem when the fragment is detached, the
        // container is missing or there is no stem.
        val context = context ?:return null
        container ?: return null
        if (data.stemName == null) {
            return null
        }

        // All paddings and sizes are resolved from dimension resources into pixels before the stem
        // is converted.
        val stemConverter = LabeledStemConverter()
        stemConverter.setTextPadding(
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp10),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp10))
        stemConverter.setAudioPadding(
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15),
                0,
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp70),
                0)
        stemConverter.setVideoSize(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.video_view_height),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp46))
        return stemConverter.convert(context, converterContext, data.stemName)
    }

    // Hook that returns null by default, so no top view is added unless a subclass overrides it.
    protected open fun createTopView(converterContext: ExerciseState, resp: ExerciseAnalysisBean.DataBean):View? {
        return null
    }

    /**
     * 创建头
     * @param data 解析数据
     * @param converterContext 上下文
     */
    protected open fun createHeaderView(converterContext: ExerciseState, data: ExerciseAnalysisBean.DataBean): View? {
        // The factory builds the question-type view from the state and data; the dp30 top padding
        // separates it from the stem.
        val context = context?: return null
        container ?: return null
        val viewFactory = ExerciseViewFactory()
        val header = viewFactory.createView(context, converterContext, data)
        header.setPadding(
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp30),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15),
                0)
        return header
    }

    private fun createAnswerView(converterContext: ExerciseState, data: ExerciseAnalysisBean.DataBean): View? {
        val context = context ?: return null
        container ?: return null
        // The divider is the returned root. Answer layouts are inflated into it with attachToRoot
        // true, so inflate returns the divider itself and the synthetic ids are looked up within
        // it. With no reference answer, only the divider is shown.
        val parent = layoutInflater.inflate(R.layout.lexueexercises_layout_exercise_analysis_divider, null) as ViewGroup
        val referenceAnswer = data.referenceAnswer
        if (referenceAnswer == null) {
            return parent
        }

        referenceAnswer.let {
            // Option-type questions show the correct labels and the user's labels, each joined
            // with a full-width comma, for example ["A","C"] becomes "A，C". A null label list
            // leaves its text view unchanged.
            if (converterContext.type == ExercisesType.single_select || converterContext.type == ExercisesType.mutiple_select || converterContext.type == ExercisesType.judge) {

                val answerView = layoutInflater.inflate(R.layout.lexueexercises_layout_exercise_analysis_answer, parent, true)


                answerView.tv_answer.text = context.getString(R.string.lexueexercises_analysis_answer)
                answerView.layout_answer_option.visibility = View.VISIBLE

                if (referenceAnswer.optionAnswerLabel != null) {
                    val stringBuilder = StringBuilder()
                    val size = referenceAnswer.optionAnswerLabel.size
                    for ((index, option) in referenceAnswer.optionAnswerLabel.withIndex()) {
                        stringBuilder.append(option)
                        if (index < (size - 1)) {
                            stringBuilder.append("，")
                        }
                    }
                    answerView.tv_answer_option_correct.text = stringBuilder.toString()
                }

                if (data.answer != null) {
                    val answer = data.answer
                    if (answer.optionAnswerLabel != null) {
                        val stringBuilder = StringBuilder()
                        val size = answer.optionAnswerLabel.size
                        for ((index, option) in answer.optionAnswerLabel.withIndex()) {
                            stringBuilder.append(option)
                            if (index < (size - 1)) {
                                stringBuilder.append("，")
                            }
                        }
                        answerView.tv_answer_option_mine.text = stringBuilder.toString()
                    }
                }
            }

            // Fill-in answers are numbered per blank from 1. Alternatives inside a blank are
            // joined with "；", blanks are separated by a newline and nothing follows the last one,
            // so [["a","b"],["c"]] becomes "(1) a；b\n(2) c". An empty blank list contributes only
            // its "(n) " prefix. Types matched by neither branch get just the divider.
            if (converterContext.type == ExercisesType.fill_in) {
                if (it.fillAnswer == null) {
                    return parent
                }

                val answerView = layoutInflater.inflate(R.layout.lexueexercises_layout_exercise_analysis_answer, parent, true)

                answerView.tv_answer.text = context.getString(R.string.lexueexercises_analysis_reference_right_answer)
                answerView.tv_answer_fillin.visibility = View.VISIBLE

                val stringBuilder = StringBuilder()
                val size = it.fillAnswer.size
                for ((tmpIndex, options) in it.fillAnswer.withIndex()) {
                    stringBuilder.append("(${tmpIndex+1}) ")
                    val answerCount = options.size
                    for((innnerIndex, item) in options.withIndex()) {
                        stringBuilder.append(item)
                        stringBuilder.append(if(innnerIndex == (answerCount -1)) if(size == tmpIndex+1){""} else{"\n"} else "；")
                    }
                }
                answerView.tv_answer_fillin.text = stringBuilder.toString()
            }
        }

        return parent
    }

    private fun createAnalysisView(converterContext: ExerciseState, data: ExerciseAnalysisBean.DataBean) : View? {
        val context = context ?: return null
        container ?: return null
        if (data.analysis == null) {
            return null
        }

        val analysisView = layoutInflater.inflate(R.layout.lexueexercises_layout_exercise_analysis_content, null)

        val contentConverter = StemConverter()
        // This local `container` shadows the fragment's container. Each direct TextView child of
        // the converted analysis is restyled to 14sp text with dp10 of extra line spacing.
        val container = contentConverter.convert(context, converterContext ,data.analysis)
        for (i in 0 until container.childCount) {
            val childView = container.getChildAt(i)
            if (childView is TextView) {
                childView.textSize = 14f
                childView.setTextColor(ResourceUtils.getColor(context.resources, R.color._465247))
                childView.setLineSpacing(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp10).toFloat(), 1f)
            }
        }

        analysisView.layout_analysis.addView(container)

        val ratings = arrayListOf(
                analysisView.rating1,
                analysisView.rating2,
                analysisView.rating3,
                analysisView.rating4,
                analysisView.rating5
        )

        // The difficulty is clamped to 0..5 and the trailing stars are hidden. For example, 3
        // hides rating5 and rating4, 7 hides none and -1 hides all five.
        var showRatings = data.degreeOfDifficulty
        if (showRatings > ratings.size) {
            showRatings = ratings.size
        } else if (showRatings < 0){
            showRatings = 0
        }

        val hideRatings = ratings.size - showRatings
        for (i in 0 until hideRatings) {
            ratings[ratings.size - 1 - i].visibility = View.GONE
        }

        // Each section is preceded by its index text ("0", "1", ...) covered by a
        // CenteredImageSpan holding an AnalysisTagDrawable. Sections ["x","y"] give the text
        // "0x1y" with both digits spanned.
        if (data.courseSections != null) {

            val sb = SpannableStringBuilder()
            for((index, s) in data.courseSections.withIndex()) {
                val tagDrawable = AnalysisTagDrawable(context)
                val spannableTag = SpannableString(index.toString())
                spannableTag.setSpan(CenteredImageSpan(tagDrawable), 0, index.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                sb.append(spannableTag)
                sb.append(s)
            }

            analysisView.tv_course_sections_content.text = sb
        }

        // Only the top padding is cleared; the left, right and bottom padding from the layout are
        // kept.
        analysisView.setPadding(analysisView.paddingLeft, 0, analysisView.paddingRight, analysisView.paddingBottom)
        return analysisView
    }

    private fun createSpacerView() : View? {
        val context = context ?: return null
        container ?:return null
        val spacerView = View(context)
        // An empty view dp30 high that leaves space below the analysis.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp30))
        spacerView.layoutParams = layoutParams
        return spacerView
    }

    // Builder methods return null for absent parts, and those are skipped so only present sections
    // are stacked.
    private fun addViewToContainer(view: View?) {
        if (view == null) {
            return
        }
        container.addView(view)

    }

    // Opens the mix fragment only if the current result holds data flagged isMixType; in every
    // other case a toast is shown. The question id is recorded so later bindings show the resume
    // text. The replacement of sub_container goes on the back stack, so Back returns to this view.
    fun onMixButtonClick() {
        val currentResult = viewModel.getResult().value
        if (currentResult != null && currentResult.resp != null) {
            val question = currentResult.resp?.data
            if (question?.isMixType == true) {
                btn_mix.text = getString(R.string.lexueexercises_exercise_analysis_see_answer_resume)
                mixedQuestionIds.add(question.id)
                arguments?.run {
                    val resultId = getLong("INTENT_RESULTID", -1L)
                    val questionId = getLong("INTENT_QUESTIONID", -1L)
                    // The fragment is created with the response present at the first click; later
                    // clicks reuse it unchanged.
                    if (!::mixFragment.isInitialized) {
                        mixFragment = ExerciseAnalysisMixFragment.Factory.newInstance(resultId, questionId, currentResult.resp)
                    }
                    fragmentManager?.beginTransaction()?.replace(R.id.sub_container, mixFragment)?.addToBackStack("mix_analysis_exercise")?.show(mixFragment)?.commit()

                }
                return
            }
        }

        context?.run {
            ToastUtils.showToast(this, R.string.lexueexercises_mix_enter_failed)
        }

    }

    companion object {

        /**
         * Process-wide set shared by all instances and not cleared in this class;
         * getMixedQuestionIds exposes the same set.
         */
        private val mixedQuestionIds = HashSet<Long>()

        fun getMixedQuestionIds() = mixedQuestionIds

        /**
         * 创建一个解析类实例
         * [resultId] 练习id
         * [questionId] 题目Id
         * [data] 解析数据, 如果试题的解析数据有效, 则'APP接口'将不再请求 [questionId] 的解析数据
         */
        fun newInstance(resultId: Long, questionId: Long, index: Int, data: AnalysisQuestionsBean?): ExercisesAnalysisFragment {
            // Used for sub-questions of a mix question: the fragment is marked as mix with the
            // given index. Null data means the analysis is loaded by id.
            return createInstance(resultId, questionId, index, true, data?.toExerciseAnalysisData())
        }


        /**
         * 创建一个解析类实例
         * [resultId] 练习id
         * [questionId] 题目Id
         * [data] 解析数据, 如果试题的解析数据有效, 则'APP接口'将不再请求 [questionId] 的解析数据
         */
        fun newInstance(resultId: Long, questionId: Long, data: ExerciseAnalysisBean.DataBean?): ExercisesAnalysisFragment {
            // Used for a standalone question: not mix, index 1.
            return createInstance(resultId, questionId, 1, false, data)
        }

        /**
         * Always creates the base class, never a subclass. These keys are the ones read back by
         * initData, bindData, the notify methods and onMixButtonClick.
         */
        private fun createInstance(resultId: Long, questionId: Long, index: Int, ismix: Boolean,
                                   data: ExerciseAnalysisBean.DataBean?): ExercisesAnalysisFragment {
            val fragment = ExercisesAnalysisFragment()
            val bundle = Bundle()
            bundle.putLong("INTENT_RESULTID", resultId)
            bundle.putLong("INTENT_QUESTIONID", questionId)
            bundle.putInt("INTENT_INDEX", index)
            bundle.putBoolean("INTENT_ISMIX", ismix)
            bundle.putSerializable("INTENT_QUESTIONDATA", data)
            fragment.arguments = bundle
            return fragment
        }
    }
}
