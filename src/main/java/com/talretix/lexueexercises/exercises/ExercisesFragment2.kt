/*
 * Shows one exercise question and, for a mix question, a button that opens its sub-questions in a
 * child ExercisesFragment. A question comes either from the bean stored in the arguments or from
 * the view model's questionLiveData. Views are built into container through a shared
 * ExerciseState. initData must run first, because it sets viewModel and then either binds the
 * stored bean at once or observes the LiveData and fetches. A set of entered mix ids is shared by
 * all instances: startMixExercise adds to it, and bindQuestion and onResume read it to choose the
 * button text.
 */
package com.talretix.lexueexercises.exercises

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import com.talretix.lexueexercises.ExercisesBaseFragment
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExercisesType
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexueexercises.item.ExercisesTypeMapper
import com.talretix.lexueexercises.item.ExerciseViewFactory2
import com.talretix.lexueexercises.item.LabeledStemConverter
import com.talretix.lexuelibrary.base.RequestException
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexueui.vo.exercise.ExerciseQuestionBean
import kotlinx.android.synthetic.main.lexueexercises_fragment_exercises.*

open class ExercisesFragment2 : ExercisesBaseFragment() {
    // Holds the set shared by every instance and the factories that pack all fragment state into
    // arguments.
    companion object {

        //处于选择演练题状态的 mixID(题目id)集合
        private val resumedMixIds: HashSet<Long> = HashSet()

        /**
         * Returns the set itself, so a caller's additions or removals change the button text that
         * every instance shows.
         */
        fun getResumedMixIds(): HashSet<Long> = resumedMixIds

        /**
         * For a standalone question the index is fixed at 1 and isMix is false. The bean may be
         * null, and then initData fetches the question instead.
         */
        fun <Model: ExerciseApi> newInstance(examinationId: Long, courseUnitId: Long, questionId: Long, bean: ExerciseQuestionBean?, model: Class<Model>): ExercisesFragment2 {
            return createInstance(examinationId, courseUnitId, questionId, 1, false, bean, model)
        }

        /**
         * For a mix sub-question the bean must be present, because initData casts it as non-null
         * and passes it to ExercisesMixViewModel.loadExercise.
         */
        fun <Model : ExerciseApi> newMixInstance(examinationId: Long, courseUnitId: Long, questionId: Long, index: Int, mixQuestions: ExerciseQuestionBean, model: Class<Model>): ExercisesFragment2 {
            return createInstance(examinationId, courseUnitId, questionId, index, true, mixQuestions, model)
        }

        /**
         * The keys written here must match the ones read in initData, bindQuestion,
         * startMixExercise, notifyQuestionCount and onResume. The bean and the model class travel
         * as Serializable values.
         */
        private fun <Model : ExerciseApi> createInstance(examinationId: Long, courseUnitId: Long, questionId: Long, index: Int, isMix: Boolean, bean: ExerciseQuestionBean?, model: Class<Model>): ExercisesFragment2 {
            val fragment = ExercisesFragment2()
            val bundle = Bundle()
            bundle.putLong("INTENT_EXAMINATIONID", examinationId)
            bundle.putLong("INTENT_COURSEUNITID", courseUnitId)
            bundle.putLong("INTENT_QUESTIONID", questionId)
            bundle.putInt("INTENT_INDEX", index)
            bundle.putBoolean("INTENT_ISMIX", isMix)
            bundle.putSerializable("INTENT_QUESTIONBEAN", bean)
            bundle.putSerializable("INTENT_MODEL_TYPE", model)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Assigned only in initData. onResume checks isInitialized before it relies on it.
    lateinit var viewModel: ExercisesViewModel

    //演练题的fragment
    lateinit var mixFragment: ExercisesFragment

    // Adds a fixed dp30-high gap after the question. It returns null when detached or when
    // container is absent, and addToContainer skips null.
    private fun createSpacerView(): View? {
        val context  = context?: return null
        container ?: return null
        val view = View(context)
        val height = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp30)
        view.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, height)
        return view
    }

    // Lets each create* method return null, which simply leaves that part out.
    private fun addToContainer(view: View?) {
        if (null == view) return
        container.addView(view)
    }

    // Fills in the state (type, view model, mix flag, index) before any view is built, since every
    // converter reads it. Views are then appended in a fixed order: extra, stem, question, spacer.
    // When the arguments are missing, isMix defaults to false and the index to 1.
    private fun bindQuestion(converterContext: ExerciseState, resp: ExerciseQuestionBean?) {
        if (null == resp) return
        val question  = resp.data
        // Expects the response to carry data. A null data throws here.
        val type = ExercisesTypeMapper().toExercisesType(question!!.questionType)
        converterContext.type = type
        converterContext.viewModel = viewModel

        val isMix = arguments?.getBoolean("INTENT_ISMIX", false)?: false
        val index = arguments?.getInt("INTENT_INDEX", 1)?: 1
        converterContext.isMixSubQuestion = isMix
        converterContext.indexInMix = index

        addToContainer(createExtraView(converterContext, resp))
        addToContainer(createStemView(converterContext, resp))
        addToContainer(createQuestionView(converterContext, resp))
        addToContainer(createSpacerView())

        // Only a mix question reveals layout_mix, wires btn_mix and reports its sub-question
        // count.
        if (type == ExercisesType.mix) {
            layout_mix.visibility = View.VISIBLE

            // Looks up the question's own id, so a mix entered earlier opens with the resume text.
            if (resumedMixIds.contains(question.id)) {  //已选择继续演练
                btn_mix.text = getString(R.string.lexueexercises_exercise_question_mix_resume)
            }
            btn_mix.setOnClickListener {
                startMixExercise()
            }
            notifyQuestionCount(context, resp)
        }
    }

    // The default returns null, so nothing is added above the stem. Subclasses can supply a header
    // view.
    protected open fun createExtraView(converterContext: ExerciseState, resp: ExerciseQuestionBean): View? {
        return null
    }

    // Returns null when the question has no stemName, so the stem is skipped. Text gets dp10
    // padding on every side, and audio gets dp10 on the left and dp70 on the right.
    private fun createStemView(converterContext: ExerciseState, resp: ExerciseQuestionBean): View? {
        val context = context?: return null
        container ?: return null
        val stemName = resp.data?.stemName ?: return null

        val stemSpan = LabeledStemConverter()
        stemSpan.setTextPadding(
                ResourceUtils.getDimensionPixelOffset(context,  R.dimen.dp10),
                ResourceUtils.getDimensionPixelOffset(context,  R.dimen.dp10),
                ResourceUtils.getDimensionPixelOffset(context,  R.dimen.dp10),
                ResourceUtils.getDimensionPixelOffset(context,  R.dimen.dp10))
        stemSpan.setAudioPadding(ResourceUtils.getDimensionPixelOffset(context,  R.dimen.dp10), 0,ResourceUtils.getDimensionPixelOffset(context,  R.dimen.dp70), 0)
        stemSpan.setVideoSize(MATCH_PARENT,
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.video_view_height),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp46))

        return stemSpan.convert(context, converterContext, stemName)
    }

    // ExerciseViewFactory2 picks the view from the data and the state. The result gets a dp30 top
    // margin to separate it from the stem.
    private fun createQuestionView( converterContext: ExerciseState, resp: ExerciseQuestionBean): View? {
        val context = context?: return null
        container ?: return null

        val data = resp.data?: return null

        //创建对应的view
        val converter = ExerciseViewFactory2()
        val exerciseView = converter.createExerciseView(context, converterContext, data)

        //设置布局参数
        val llParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        llParams.setMargins(0,
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp30),
                0, 0)

        // Uses a safe call because the factory may return no view, and then nothing is added.
        exerciseView?.layoutParams = llParams
        return exerciseView
    }

    //view model
    protected open fun createViewModel(isMix: Boolean, examinationId: Long, courseUnitId: Long): ExercisesViewModel {
        val model = arguments?.getSerializable("INTENT_MODEL_TYPE")
        // The providers are scoped to this fragment. The mix branch must yield an
        // ExercisesMixViewModel, because initData casts to that type when isMix is true.
        val vm:ExercisesViewModel =   if (isMix) ViewModelProviders.of(this@ExercisesFragment2).get(ExercisesMixViewModel::class.java) else ViewModelProviders.of(this@ExercisesFragment2).get(ExercisesViewModel::class.java)
        vm.initModel(model, examinationId, courseUnitId)
        return vm
    }

    //mix fragment
    protected open fun createMixFragment(examinationId: Long, courseUnitId: Long, bean: ExerciseQuestionBean, modelType: Class<ExerciseApi>): ExercisesFragment
            = ExercisesFragment.newInstance(examinationId, courseUnitId, bean, modelType!!)

    // Acts only when the host is ExercisesActivity and the question has a non-empty questions
    // list. For example, three sub-questions call setMixCount(questionId, 3). The questionId is -1
    // when the argument is missing.
    protected open fun notifyQuestionCount(context:Context?, resp:ExerciseQuestionBean) {
        val data = resp.data
        if (context !is ExercisesActivity|| data==null) return
        val mixQuestions = data!!.questions
        if (mixQuestions == null || mixQuestions!!.isEmpty()) return
        val questionId = arguments?.getLong("INTENT_QUESTIONID", -1L)?: -1L
        (context as?  ExercisesActivity)?.setMixCount(questionId, mixQuestions!!.size)
    }

    // Uses the last value in questionLiveData, or the stored bean when nothing was fetched. A
    // missing response or a non-mix question shows the failure toast.
    fun startMixExercise() {     //进入或继续演练题
        val resp = viewModel.questionLiveData.value?.resp ?: arguments?.getSerializable("INTENT_QUESTIONBEAN") as ExerciseQuestionBean?
        if (resp != null) {
            val question = resp.data
            // Records the id and switches the text before the transaction, so returning from the
            // child fragment already shows the resume label.
            if (question!!.isMixType) {
                btn_mix.text = getString(R.string.lexueexercises_exercise_question_mix_resume)
                resumedMixIds.add(question!!.id)
                val bundle = arguments?: return
                val examinationId = bundle.getLong("INTENT_EXAMINATIONID", -1)
                val courseUnitId = bundle.getLong("INTENT_COURSEUNITID", -1)
                // The child fragment is built once per instance and reused when the user enters
                // again.
                if (!this::mixFragment.isInitialized) {
                    mixFragment = createMixFragment(examinationId,  courseUnitId, resp, bundle.getSerializable("INTENT_MODEL_TYPE") as Class<ExerciseApi>)
                }
                // Replacing sub_container and adding to the back stack lets Back return here. With
                // no fragmentManager, nothing opens, yet the id stays recorded.
                val transaction = fragmentManager?.beginTransaction()
                transaction?.replace(R.id.sub_container, mixFragment)
                        ?.addToBackStack("mix_exercise")
                        ?.show(mixFragment)?.commit()
                return
            }
        }
        // Reached when there is no response or the question is not a mix. Missing arguments return
        // earlier without a toast.
        context?.let { ToastUtils.showToast(it, R.string.lexueexercises_mix_enter_failed) }
    }

    override fun initView(root: View, savedInstanceState: Bundle?) {}

    override fun initData(savedInstanceState: Bundle?) {
        // Without arguments nothing loads. Missing ids default to -1.
        val args = arguments?: return
        val examinationId = args.getLong("INTENT_EXAMINATIONID", -1)
        val courseUnitId = args.getLong("INTENT_COURSEUNITID", -1)
        val questionId = args.getLong("INTENT_QUESTIONID", -1)
        val isMix = args.getBoolean("INTENT_ISMIX", false)  //是否是演练题

        // Must precede binding, because bindQuestion copies viewModel into the ExerciseState.
        viewModel = createViewModel(isMix, examinationId, courseUnitId)

        // A mix sub-question hands its bean to the mix view model, then still falls through to
        // observe and fetch.
        if (isMix) {
            val resp = args.getSerializable("INTENT_QUESTIONBEAN")  as ExerciseQuestionBean
            (viewModel as ExercisesMixViewModel).loadExercise(examinationId, courseUnitId, resp)
        } else {
            // A standalone question with a stored bean is bound at once and skips the LiveData
            // observation and the fetch.
            val resp = args.getSerializable("INTENT_QUESTIONBEAN")  as ExerciseQuestionBean?
            if (resp != null) {
                state_layout.clearState()
                bindQuestion(ExerciseState(examinationId, courseUnitId, questionId), resp)
                return
            }
        }
        // Drops earlier observers so a repeated initData does not bind each response twice.
        viewModel.questionLiveData.removeObservers(this)
        viewModel.questionLiveData.observe(this, Observer<ResponseResource<ExerciseQuestionBean>> { response ->
            val state = response?.state ?: return@Observer
            when (state) {
                State.PROGRESSING -> state_layout.showLoading()

                State.SUCCESS -> {
                    state_layout.clearState()
                    bindQuestion(ExerciseState(examinationId,courseUnitId, questionId), response.resp)
                }

                // A RequestException shows its message, and other errors show the default failure
                // view. Both retry buttons call fetchQuestion, whose result comes back through
                // this same observer.
                State.FAILED -> {
                    val error = response.error
                    if (error is RequestException) {
                        state_layout.showFailed(
                                error.message) { viewModel.fetchQuestion(examinationId, courseUnitId, questionId) } //重试按钮事件
                    } else {
                        state_layout.showFailed {
                            viewModel.fetchQuestion(examinationId, courseUnitId, questionId)
                        } //重试按钮事件
                    }
                }
                else -> {
                }
            }
        })

        //拉取题目内容
        viewModel.fetchQuestion(examinationId, courseUnitId, questionId)
    }

    // The synthetic views used here (container, state_layout, layout_mix, btn_mix) come from this
    // layout.
    override fun getLayoutId(): Int = R.layout.lexueexercises_fragment_exercises

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()
        // Skips the refresh when initData never ran or the views are gone.
        if (!this::viewModel.isInitialized || layout_mix ==null) return
        layout_mix?.let {      //判断演练题按钮的状态
            val arg = arguments?:return
            // A hidden layout means the question is not a mix, so its button text is left alone.
            if (it.visibility == View.VISIBLE) {
                val examinationId = arg.getLong("INTENT_EXAMINATIONID", -1)
                val courseUnitId = arg.getLong("INTENT_COURSEUNITID", -1)
                val questionId = arg.getLong("INTENT_QUESTIONID", -1)
                // resumedMixIds decides the text again on every resume; a missing entry shows the
                // "do" text. Only mix questions make layout_mix visible.
                if (resumedMixIds.contains(questionId)) {     //已选择继续演练
                    btn_mix.text = getString(R.string.lexueexercises_exercise_question_mix_resume)
                } else {
                    btn_mix.text = getString(R.string.lexueexercises_exercise_question_mix_do)
                }
            }
        }
    }
}
