/*
 * A variant of StemConverter that shows inline images as BlankDrawable placeholders instead of
 * loading the remote images, and tapping a placeholder opens its URL in the full-size viewer. Only
 * applyInlineImages is overridden, so blank numbering and the media layout still come from the
 * base class. The spans land on the same builder before buildLayout splits it.
 */
package com.talretix.lexueexercises.item

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.MatcherHolder
import com.talretix.lexueexercises.view.BlankDrawable
import com.talretix.lexueexercises.view.ClickSpan
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ValueParser
import org.json.JSONObject

/**
 * 图片用占位图代替显示，点击后查看图片
 */

class ImageStemConverter : StemConverter() {

    override fun applyInlineImages(context: Context, converterContext: ExerciseState, builder: SpannableStringBuilder, jsonMaterial: JSONObject?) {
        if (jsonMaterial == null) {
            return
        }
        val image = MatcherHolder.imageMatcher(builder)
        while (image.find()) {
            val start = image.start()
            val end = image.end()
            val key = image.group()
            // A marker of four characters or fewer leaves nothing once two characters are stripped
            // from each end, so it is skipped.
            if (key.length <= 4) {
                continue
            }
            val materialKey: String = key.substring(2, key.length - 2)
            // Markers whose key has no object in material keep their plain text.
            val itemImage = jsonMaterial.optJSONObject(materialKey) ?: continue
            val url = itemImage.optString("url")
            val realWidth = ValueParser.parseInt(itemImage.optString("width"), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp60))
            val realHeight = ValueParser.parseInt(itemImage.optString("height"), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp60))
            if (key.length > 4) {//说明是一个可以点击的图片
                val span = ImageSpan(BlankDrawable(context))
                builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val clickSpan = ClickSpan(ImageClickListener(context, url))
                builder.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }
}
