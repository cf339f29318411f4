/*
 * Shows one examination question page on top of ExercisesFragment2. The companion factories pack
 * ids, index, the mix flag, the question bean and the ExerciseApi class into arguments, and the
 * later hooks read them back. createViewModel picks MixViewModel or ExaminationViewModel by the
 * mix flag. createExtraView adds a group-name header taken from the hosting ExaminationActivity,
 * and notifyQuestionCount reports a mix question's sub-question count to that activity. The root
 * view and initData both run once per fragment instance.
 */
package com.talretix.lexueexercises.examination

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.bean.ExerciseRecord
import com.talretix.lexueexercises.exercises.ExerciseApi
import com.talretix.lexueexercises.exercises.ExercisesFragment
import com.talretix.lexueexercises.exercises.ExercisesFragment2
import com.talretix.lexueexercises.exercises.ExercisesMixViewModel
import com.talretix.lexueexercises.exercises.ExercisesViewModel
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexueui.vo.exercise.ExerciseQuestionBean

class ExaminationFragment : ExercisesFragment2() {
    companion object Factory {
        fun <Model : ExerciseApi> newInstance(examinationId: Long, courseUnitId: Long, questionId: Long, questionIndex: Int, questionBean: ExerciseQuestionBean?, model: Class<Model>) : ExaminationFragment {
            return buildFragment(examinationId, courseUnitId, questionId, questionIndex, false, questionBean, model)
        }

        /**
         * This is the mix-page factory, where the bean carrying the sub-questions is required
         * rather than nullable.
         */
        fun <Model : ExerciseApi> newMixInstance(examinationId: Long, courseUnitId: Long, questionId: Long, questionIndex: Int, mixQuestions: ExerciseQuestionBean, model: Class<Model>): ExaminationFragment {
            return buildFragment(examinationId, courseUnitId, questionId, questionIndex, true, mixQuestions, model)

        }

        private fun <Model : ExerciseApi> buildFragment(examinationId: Long, courseUnitId: Long, questionId: Long, questionIndex: Int, isMix: Boolean, questionBean: ExerciseQuestionBean?, modelType: Class<Model>): ExaminationFragment {
            val fragment = ExaminationFragment()
            val bundle = Bundle()
            bundle.putLong("INTENT_EXAMINATIONID", examinationId)
            bundle.putLong("INTENT_COURSEUNITID", courseUnitId)
            bundle.putLong("INTENT_QUESTIONID", questionId)
            bundle.putInt("INTENT_INDEX", questionIndex)
            bundle.putBoolean("INTENT_ISMIX", isMix)
            // questionBean may be null when created through newInstance.
            bundle.putSerializable("INTENT_QUESTIONBEAN", questionBean)
            // A Class is Serializable, so it can travel in arguments and is read back untyped in
            // createViewModel.
            bundle.putSerializable("INTENT_MODEL_TYPE", modelType)
            fragment.arguments = bundle
            return fragment

        }
    }

    /**
     * Answers go through saveAnswer and nothing is prefetched, the same as in ExaminationViewModel
     * but built on the mix base class.
     */
    class MixViewModel : ExercisesMixViewModel() {
        override fun submitAnswer(examinationId: Long, courseUnitId: Long, answer: ExerciseRecord) {
            LogUtils.verbose("upload answer to server!")
            saveAnswer(examinationId, courseUnitId, answer)
        }

        override fun prefetchAnswers(examinationId: Long, courseUnitId: Long) {
            // Do Nothing
        }
    }

    lateinit var examinationViewModel: ExercisesViewModel

    private var rootView: View? = null

    private var initialized = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated only once, and later onCreateView calls return the same View
        // instance.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState)
        }

        return rootView
    }

    override fun createExtraView(converterContext: ExerciseState, resp: ExerciseQuestionBean): View? {
        // Mix pages get no header, so the method returns null for them.
        val isMix = arguments?.getBoolean("INTENT_ISMIX", false) ?: false
        if (isMix) {
            return null
        }

        val context = context
        var extraView: View? = null
        if (context != null && context is ExaminationActivity) {
            // The index selects this page's entry in the activity's groupNames, and falls back to
            // -1 when there are no arguments.
            val index = arguments?.getInt("INTENT_INDEX") ?: -1
            val questionInfo = context.questionInfo
            val message = questionInfo.groupNames[index]
            // A null or empty name produces no header, so the method returns null.
            if (!TextUtils.isEmpty(message)) {
                val groupView = TextView(context)
                groupView.setPadding(
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp24),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15),
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8))
                groupView.textSize = 14f
                groupView.setTextColor(ResourceUtils.getColor(context.resources, R.color._888888))
                groupView.text = message
                groupView.setLineSpacing(
                        ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4).toFloat(),
                        1f
                )
                extraView = groupView
            }
        }

        return extraView
    }

    /**
     * ViewModelProviders scopes the model to this fragment, so later calls get the same instance.
     * The untyped Class from arguments is passed straight to initModel.
     */
    override fun createViewModel(isMix: Boolean, examinationId: Long, courseUnitId: Long): ExercisesViewModel {
        val modelType = arguments?.getSerializable("INTENT_MODEL_TYPE")
        val viewModel = if (isMix) {
            ViewModelProviders.of(this).get(MixViewModel::class.java)
        } else {
            ViewModelProviders.of(this).get(ExaminationViewModel::class.java)
        }
        examinationViewModel = viewModel
        examinationViewModel.initModel(modelType, examinationId, courseUnitId)

        return examinationViewModel
    }

    override fun createMixFragment(examinationId: Long, courseUnitId: Long, bean: ExerciseQuestionBean, modelType: Class<ExerciseApi>): ExercisesFragment {
        // Sub-question pages of a mix question are built by ExaminationFragment2.
        return ExaminationFragment2.newInstance(examinationId, courseUnitId, bean, modelType)
    }

    override fun notifyQuestionCount(context: Context?, resp: ExerciseQuestionBean) {
        if (context != null && context is ExaminationActivity && resp.data != null) {
            if (resp.data.questions != null && !resp.data.questions.isEmpty()) {
                // The count is reported against this page's questionId, or -1 when there are no
                // arguments.
                val id = arguments?.getLong("INTENT_QUESTIONID", -1) ?: -1
                context.updateMixCount(id, resp.data.questions.size)
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // This guard makes super.initData run once per fragment instance, to match the cached
        // rootView.
        if (initialized) {
            return
        }

        initialized = true
        super.initData(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
