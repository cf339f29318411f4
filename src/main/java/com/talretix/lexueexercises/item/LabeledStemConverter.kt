package com.talretix.lexueexercises.item

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.view.ExercisesTypeDrawable
import com.talretix.lexuelibrary.utils.ResourceUtils

/**
 * 添加了答题类型标识的stem转换器
 */
class LabeledStemConverter : StemConverter() {
    /**
     * Prefixes the first child, only if it is a TextView, with the type label coloured _26B575.
     * For the mix sub-question at index 2, the prefix reads "(2)" + label + " ". Appending the old text
     * keeps its spans, so badges and images survive.
     */
    override fun convert(context: Context, converterContext: ExerciseState, stem: String): LinearLayout {
        val layout = super.convert(context, converterContext, stem)
        if (layout.childCount > 0) {
            val view = layout.getChildAt(0)
            if (view is TextView) {
                val textView = view
                val stemText = textView.text
                val builder = SpannableStringBuilder()
                val typeDrawable = ExercisesTypeDrawable(context, converterContext.type)
                val prefix: SpannableString
                if (converterContext.isMixSubQuestion) {
                    prefix = SpannableString("(" + converterContext.indexInMix + ")" + typeDrawable.label + " ")
                } else {
                    prefix = SpannableString(typeDrawable.label + " ")
                }
                val span = ForegroundColorSpan(ResourceUtils.getColor(context.resources, R.color._26B575))
                // The colour covers the whole prefix, including the index and the trailing
                // space.
                prefix.setSpan(span, 0, prefix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder.append(prefix).append(stemText)
                textView.text = builder
            }
        }
        return layout
    }
}
