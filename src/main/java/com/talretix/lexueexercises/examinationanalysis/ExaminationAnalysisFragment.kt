/*
 * Shows the analysis of one exam question by specializing the exercise analysis fragment. The
 * companion factory packs the result id, question id, flat index and optional preloaded data into
 * the arguments bundle, and the overrides later read the question id and index back from it. The
 * view model's repository is replaced so that analysis loads from the exam question result
 * endpoint. Once data or an error arrives, the fragment reports the question count and finished
 * state to an ExaminationAnalysisActivity host. With any other host, these callbacks do nothing
 * and no top view is made.
 */
package com.talretix.lexueexercises.examinationanalysis

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.exercisesanalysis.ExerciseAnalysisRepository
import com.talretix.lexueexercises.exercisesanalysis.ExercisesAnalysisFragment
import com.talretix.lexueexercises.exercisesanalysis.ExercisesAnalysisViewModel
import com.talretix.lexueexercises.item.ExerciseState
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexueui.vo.exercise.ExerciseAnalysisBean
import io.reactivex.Observable

/**
 * 考试解析Fragment
 */
class ExaminationAnalysisFragment : ExercisesAnalysisFragment() {

    /**
     * Builds a header label with the group name, but only for the first question of a group and
     * only when the host is ExaminationAnalysisActivity.
     */
    override fun createTopView(converterContext: ExerciseState, resp: ExerciseAnalysisBean.DataBean): View? {
        val context: Context? = context
        if (context is ExaminationAnalysisActivity) {
            // Without arguments the lookup key is -1
            val questionIndex: Int = arguments?.getInt("INTENT_INDEX") ?: -1
            // Group names are keyed by the flat index of each group's first question, so a
            // missing key (any other question) yields null.
            val groupName: String? = context.getProgressController().getGroupNames()[questionIndex]
            // Null or empty group name means no top view, and null is returned.
            if (!TextUtils.isEmpty(groupName)) {
                val textView = TextView(context)
                // Padding is left, top, right, bottom: dp15 at the sides, dp24 above and dp8
                // below, so the header sits closer to the question under it.
                textView.setPadding(
                    ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15),
                    ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp24),
                    ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15),
                    ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8))
                textView.textSize = 14f
                textView.setTextColor(ResourceUtils.getColor(context.resources, R.color._888888))

                textView.text = groupName
                // Adds dp4 of extra space between lines and keeps the line height multiplier at 1.
                textView.setLineSpacing(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4).toFloat(), 1f)
                return textView
            }
        }
        return null
    }

    /**
     * Skips reporting when questions is null or empty. Otherwise the host gets the number of
     * sub-questions and the error flag, both keyed by question id, which is -1 when arguments are
     * missing.
     */
    override fun notifyActivityOfData(context: Context?, data: ExerciseAnalysisBean.DataBean) {
        if (context is ExaminationAnalysisActivity) {
            val questionId = arguments?.getLong("INTENT_QUESTIONID", -1L) ?: -1L
            if (data.questions != null && data.questions.size > 0) {
                context.setMixCount(questionId, data.questions.size)
                context.setFinished(questionId, data.isError)
            }
        }
    }

    /**
     * Keeps the base view model setup and swaps only its data source, so exam data loads only when
     * the view model is created through this method.
     */
    override fun createViewModel(): ExercisesAnalysisViewModel {
        val viewModel = super.createViewModel()
        viewModel.repository = QuestionResultLoader()//自定义加载源
        return viewModel
    }

    /**
     * On error only the finished state is reported, and the mix count is left as it was.
     */
    override fun notifyActivityOfError(context: Context?, data: ExerciseAnalysisBean.DataBean) {
        if (context is ExaminationAnalysisActivity) {
            val questionId = arguments?.getLong("INTENT_QUESTIONID", -1L) ?: -1L

            context.setFinished(questionId, data.isError)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class QuestionResultLoader : ExerciseAnalysisRepository() {
        /**
         * Requests the exam result for one question with caching turned off, and parses the
         * response into ExerciseAnalysisBean.
         */
        override fun fetchAnalysis(resultId: Long, questionId: Long): Observable<Result<ExerciseAnalysisBean>> {
            return RxHttpService.get("api/student/exam/question/result")
                .addBodyParam("resultId", resultId)
                .addBodyParam("questionId", questionId)
                .setCacheable(false)
                .asClass(ExerciseAnalysisBean::class.java)
        }

    }

    companion object Factory {
        /**
         * Always builds a non-mixed instance.
         */
        fun newInstance(resultId: Long, questionId: Long, index: Int, questionData: ExerciseAnalysisBean.DataBean?): ExercisesAnalysisFragment {
            return buildFragment(resultId, questionId, index, false, questionData)
        }

        /**
         * The keys written here must match those read back above: INTENT_QUESTIONID as a Long and
         * INTENT_INDEX as an Int.
         */
        private fun buildFragment(resultId: Long, questionId: Long, index: Int, isMix: Boolean, questionData: ExerciseAnalysisBean.DataBean?): ExercisesAnalysisFragment {
            return ExaminationAnalysisFragment().apply {
                arguments = Bundle().apply {
                    putLong("INTENT_RESULTID", resultId)
                    putLong("INTENT_QUESTIONID", questionId)
                    putInt("INTENT_INDEX", index)
                    putBoolean("INTENT_ISMIX", isMix)
                    // questionData is stored as given, so null is stored when no preloaded data is
                    // passed.
                    putSerializable("INTENT_QUESTIONDATA", questionData)
                }
            }
        }
    }
}
