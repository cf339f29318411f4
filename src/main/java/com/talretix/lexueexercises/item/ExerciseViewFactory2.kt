/*
 * Picks the answer-area view for one exercise from the type held in its ExerciseState, and passes
 * along the bean's options, fill-in answers or essay data. For essays, hasMediaAnswer first looks
 * at the stored answer. Uploaded attachments, or essay text with anything besides image markers,
 * select the analysis view. A title made only of image markers instead yields the collected image
 * URLs for the photo view. The fill-in branch relies on blankCount already having been set by the
 * stem converter.
 */
package com.talretix.lexueexercises.item

import android.content.Context
import android.view.LayoutInflater
import com.talretix.lexueexercises.audio.MatcherHolder
import com.talretix.lexueexercises.bean.ExercisesType
import com.talretix.lexueexercises.view.essay.BlankAnswerView
import com.talretix.lexueexercises.view.essay.EssayPhotoView
import com.talretix.lexueexercises.view.essay.ExerciseAnswerView
import com.talretix.lexueexercises.view.essay.FillInOptionView
import com.talretix.lexueexercises.view.essay.JudgeOptionView
import com.talretix.lexueexercises.view.essay.MultiSelectOptionView
import com.talretix.lexueexercises.view.essay.NoAnswerOptionView
import com.talretix.lexueexercises.view.essay.SingleSelectView
import com.talretix.lexueexercises.view.essay.analysis.EssayAnalysisView
import com.talretix.lexueui.vo.exercise.ExercisesBean
import org.json.JSONException
import org.json.JSONObject

class ExerciseViewFactory2 {
    /**
     * Returns true at once when the answer has attachments, and leaves the list empty in that
     * case. Otherwise it parses essayAnswer, adds the material URL of each image marker found in
     * its title to attachments, and sums the lengths of those markers. A title of two 8-character
     * markers plus the word ok gives 18 against 16, so the result is true. A null essayAnswer, an
     * empty title or unparsable JSON gives false.
     */
    private fun hasMediaAnswer(bean: ExercisesBean, attachments: MutableList<String>): Boolean {
        var hasAnswerContent: Boolean
        var markerLength = 0
        var answerAttachments = bean.answer?.attachments
        hasAnswerContent = answerAttachments != null && !answerAttachments.isEmpty()
        if (!hasAnswerContent) {
            val answer = bean.answer?.essayAnswer
            if (answer != null) {
                try {
                    val essayJson = JSONObject(answer)
                    val title = essayJson.optString("title")
                    val jsonMaterial: JSONObject = essayJson.optJSONObject("material") ?: JSONObject()
                    val image = MatcherHolder.imageMatcher(title)
                    while (image.find()) {
                        val start = image.start()
                        val end = image.end()
                        val marker = image.group()
                        val materialKey = marker.substring(2, marker.length - 2)
                        // Markers without a matching material entry add no URL and are not counted
                        // in markerLength, so they count as text content.
                        val urlJo = jsonMaterial.optJSONObject(materialKey) ?: continue
                        val url = urlJo.optString("url")
                        attachments.add(url)
                        markerLength += end - start
                    }
                    // Only spaces are removed. Two 8-character markers separated by a space give
                    // 17 - 1 = 16, which equals markerLength, so the result is false. A tab or
                    // newline counts as content.
                    hasAnswerContent = markerLength != title.replace(" ", "").length
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
        return hasAnswerContent
    }

    fun createExerciseView(context: Context, converterContext: ExerciseState,bean: ExercisesBean): ExerciseAnswerView {
        val type = converterContext.type
        // This check runs before LayoutInflater.from, so the none type never needs an inflater;
        // the later none branch is still required because the when expression must be exhaustive
        // over the enum.
        if (type == ExercisesType.none) {
            return BlankAnswerView(context, converterContext)
        }
        val inflater = LayoutInflater.from(context)
        return when(type) {
            // converterContext.blankCount holds the blank count only after markBlankPlaceholders has
            // run on the stem.
            ExercisesType.fill_in -> FillInOptionView(context, converterContext, inflater, converterContext.blankCount, bean.answer?.fillAnswer)
            ExercisesType.single_select -> SingleSelectView(context, converterContext, inflater, bean.options)
            ExercisesType.mutiple_select -> MultiSelectOptionView(context, converterContext, inflater, bean.options)
            ExercisesType.mix -> NoAnswerOptionView(context, converterContext)
            ExercisesType.essay -> {
                val list = ArrayList<String>()
                // list is filled only on the JSON path of hasMediaAnswer, and only the photo view
                // uses it.
                if (hasMediaAnswer(bean,list)) {
                    EssayAnalysisView(context, converterContext, inflater, bean.answer?.attachments,bean.answer?.essayAnswer)
                } else {
                    EssayPhotoView(context, converterContext, list)
                }
            }
            ExercisesType.judge -> JudgeOptionView(context, converterContext, inflater, bean.options)
            ExercisesType.none -> BlankAnswerView(context, converterContext)
        }
    }
}
