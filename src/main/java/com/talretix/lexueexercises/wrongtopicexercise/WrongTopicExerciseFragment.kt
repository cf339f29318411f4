/*
 * Hosts a single wrong-question practice item on top of ExercisesFragment2. The factory packs the
 * ids, a mix flag, the question bean and an ExerciseApi class into the arguments. createViewModel
 * turns them into a WrongTopicExerciseViewModel, and that view model must exist before
 * revealAnswer, isAnswered or initData touch it. revealAnswer reads the same ids back and asks the
 * view model to show the answer. The view model's result LiveData, observed in initData, then
 * drives the loading indicator, hands fetched data to a hosting WrongTopicExerciseActivity, or
 * routes failures to BaseErrorHandler.
 */
package com.talretix.lexueexercises.wrongtopicexercise

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle

import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.exercises.ExerciseApi
import com.talretix.lexueexercises.exercises.ExercisesFragment2
import com.talretix.lexueexercises.exercises.ExercisesViewModel
import com.talretix.lexuelibrary.base.BaseErrorHandler
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexueui.vo.exercise.ExerciseQuestionBean

class WrongTopicExerciseFragment : ExercisesFragment2() {

    companion object {

        /**
         * Always stores examinationId -1 and isMix false; for example, newInstance(5, 9, bean,
         * X::class.java) stores courseUnitId 5 and questionId 9.
         */
        fun <Model : ExerciseApi> newInstance(
                courseUnitId: Long,
                questionId: Long,
                bean: ExerciseQuestionBean?,
                model: Class<Model>): WrongTopicExerciseFragment {
            return createInstance(
                    -1L,
                    courseUnitId,
                    questionId,
                    false,
                    bean,
                    model)
        }

        /**
         * The bean and the model Class are stored with putSerializable, which works because Class
         * is Serializable; only newInstance calls this.
         */
        private fun <Model : ExerciseApi> createInstance(
                examinationId: Long,
                courseUnitId: Long,
                questionId: Long,
                isMix: Boolean,
                bean: ExerciseQuestionBean?,
                model: Class<Model>): WrongTopicExerciseFragment {
            val fragment = WrongTopicExerciseFragment()
            val args = Bundle()
            // These keys must match the ones read in createViewModel and revealAnswer.
            args.putLong("INTENT_EXAMINATIONID", examinationId)
            args.putLong("INTENT_COURSEUNITID", courseUnitId)
            args.putLong("INTENT_QUESTIONID", questionId)
            args.putBoolean("INTENT_ISMIX", isMix)
            args.putSerializable("INTENT_QUESTIONBEAN", bean)
            args.putSerializable("INTENT_MODEL_TYPE", model)
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var wrongTopicExerciseViewModel: WrongTopicExerciseViewModel

    override fun createViewModel(
            isMix: Boolean,
            signature: Long,
            courseUnitId: Long): ExercisesViewModel {
        // This is null when no arguments are set, and it is passed to initModel unchanged.
        val modelType = arguments?.getSerializable("INTENT_MODEL_TYPE")

        // This lateinit field is assigned only here. revealAnswer, isAnswered and initData
        // must run after createViewModel, or reading the field throws.
        wrongTopicExerciseViewModel = ViewModelProviders.of(this).get(WrongTopicExerciseViewModel::class.java)
        wrongTopicExerciseViewModel.initModel(modelType, signature, courseUnitId)

        return wrongTopicExerciseViewModel
    }

    /**
     * @return `true` if the answer had not been fetched before this call
     */
    fun revealAnswer(): Boolean {
        // If the arguments are missing or a key is absent, each id falls back to -1.
        val questionId = arguments?.getLong("INTENT_QUESTIONID", -1) ?: -1
        val examinationId = arguments?.getLong("INTENT_EXAMINATIONID", -1) ?: -1
        val courseUnitId = arguments?.getLong("INTENT_COURSEUNITID", -1) ?: -1
        // This is read before showAnswer because showAnswer can set fetched to true at once on the
        // cached path. The result reflects the state before this call even if a started fetch
        // later fails.
        val firstReveal = !wrongTopicExerciseViewModel.isFetched
        // showAnswer returns false only when there is no cached answer and no stored record for
        // this question id; the toast is skipped when the fragment has no context.
        if (!wrongTopicExerciseViewModel.showAnswer(examinationId, courseUnitId, questionId)) {
            context?.let {
                ToastUtils.showToast(it,
                        R.string.lexueexercises_exercise_analysis_need_do_exercise)
            }
        }
        return firstReveal
    }

    /**
     * This becomes true once the view model's submitAnswer has run, and it is never reset there.
     */
    val isAnswered: Boolean
        get() = wrongTopicExerciseViewModel.isAnswered

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // Passing this ties the observer to the fragment's lifecycle, so updates stop when the
        // fragment is destroyed.
        wrongTopicExerciseViewModel.resultLiveData.observe(this, Observer { responseResource ->
            val context = getContext()
            // A null resource or null state is ignored without touching the loading indicator.
            val state = responseResource?.state ?: return@Observer
            when (state) {
                State.PROGRESSING -> showLoading()
                State.SUCCESS -> {
                    hideLoading()
                    // Fetched data is passed on only when the host is a
                    // WrongTopicExerciseActivity; under any other host the loading indicator is
                    // simply hidden.
                    if (context is WrongTopicExerciseActivity) {
                        context.onAnswerFetched(responseResource.data)
                    }
                }
                State.FAILED -> {
                    hideLoading()
                    context?.let {
                        // The network_error string is the fallback message passed to the handler
                        // for this error.
                        BaseErrorHandler.handleError(it,
                                responseResource.error,
                                R.string.network_error)
                    }
                }
            }
        })
    }
}
