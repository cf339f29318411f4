/*
 * Turns a stem JSON string that holds a title and a material object into a vertical LinearLayout
 * for display. convert runs three steps, in a fixed order, on one SpannableStringBuilder. First,
 * blank markers become numbered badges and set blankCount. Next, image markers become remote image
 * spans with click spans. Last, buildLayout cuts the text at audio and video markers into
 * TextViews interleaved with media views. The padding, decoration, video size and listener fields
 * are read only while views and spans are built, so the setters must be called before convert to
 * take effect. Subclasses override convert or applyInlineImages to change labels or image
 * handling.
 */
package com.talretix.lexueexercises.item

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.DynamicDrawableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.image.span.ImageSpanTextView
import com.image.span.RemoteImageSpan
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.MatcherHolder
import com.talretix.lexueexercises.view.AudioExerciseView
import com.talretix.lexueexercises.view.ClickSpan
import com.talretix.lexueexercises.view.ExercisesNumberBadge
import com.talretix.lexueexercises.view.VideoCardView
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ValueParser
import com.talretix.lexuelibrary.view.CenteredImageSpan
import org.json.JSONException
import org.json.JSONObject

/**
 * 问题转换工具
 *
 *
 * 问题是由一个大段的json描述的
 *
 *
 * 图片：插入显示过的图片位置
 *
 *
 * 视频 音频：单独作为一个区域控件插入
 *
 *
 * 这里前提是视频和音频单独占一行，不会处理前后问题
 *
 */

open class StemConverter {
    /**
     * Text padding, applied to every stem TextView and also subtracted from the screen width when
     * fitting images.
     */
    private var paddingLeft: Int = 0
    private var paddingTop: Int = 0
    private var paddingRight: Int = 0
    private var paddingBottom: Int = 0
    /**
     * When all three are zero, createImageSpan applies no decoration.
     */
    private var decorationRadius: Int = 0
    private var decorationDx: Int = 0
    private var decorationDy: Int = 0
    private var audioPaddingLeft: Int = 0
    private var audioPaddingTop: Int = 0
    private var audioPaddingRight: Int = 0
    private var audioPaddingBottom: Int = 0
    private var videoPaddingLeft: Int = 0
    private var videoPaddingTop: Int = 0
    private var videoPaddingRight: Int = 0
    private var videoPaddingBottom: Int = 0
    private var videoHeight: Int = 0
    /**
     * -1 equals LayoutParams.MATCH_PARENT, so videos fill the width by default, while videoHeight
     * stays 0 until setVideoSize is called.
     */
    private var videoWidth = -1
    private var videoPlayIconSize: Int = 0
    /**
     * Both listeners may be null; they are attached to each TextView built after they are set.
     */
    private var clickListener: View.OnClickListener? = null
    private var touchListener: View.OnTouchListener? = null

    /**
     * Builds a remote image span for the URL in content, at the size from fitImageSize, on a
     * background taken from the _F8F8F8 color resource.
     */
    private fun createImageSpan(
            context: Context,
            content: String,
            realWidth: Int,
            realHeight: Int
    ): DynamicDrawableSpan {
        val size = fitImageSize(context, realWidth, realHeight)
        val factory = RemoteImageSpan.Builder(content, true)
        if (decorationRadius != 0 || decorationDy != 0 || decorationDx != 0) {
            factory.setDecoration(decorationRadius, decorationDx, decorationDy)
        }
        factory.setBackground(ResourceUtils.getDrawable(context, R.color._F8F8F8))
        return factory.setLayout(size[0], size[1]).build()
    }

    /**
     * 得到适合的显示规格
     *
     *
     * [0] 为宽度
     *
     *
     * [1] 为高度
     */
    private fun fitImageSize(context: Context, realWidth: Int, realHeight: Int): Array<Int> {
        // Worked case: a 1080 px screen with zero text padding and dp60 resolving to 180 px gives
        // contentWidth 900. A 1800 x 600 image then becomes 900 x 300, and is capped to half the
        // screen height only if it is still taller.
        val areaWidth = DisplayUtils.getScreenWidth(context)
        val recyclerMarinLeftRight = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp60)
        val contentWidth = areaWidth - paddingLeft - paddingRight - recyclerMarinLeftRight
        val contentHeight = DisplayUtils.getScreenHeight(context) / 2
        var width = realWidth
        var height = realHeight
        // Each cap keeps the aspect ratio; the width cap runs first, so the height cap can shrink
        // the width again.
        if (realWidth > contentWidth) {
            width = contentWidth
            height = (contentWidth * (realHeight.toFloat() / realWidth)).toInt()
        }
        if (height > contentHeight) {
            height = contentHeight
            width = (contentHeight * (realWidth.toFloat() / realHeight)).toInt()
        }
        val targetMin = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp18)
        // Only when both sides are under targetMin is the image scaled up, so that its longer side
        // equals targetMin; with targetMin 54, a 20 x 40 image becomes 27 x 54.
        if (width < targetMin && height < targetMin) {
            if (realWidth < realHeight) {
                width = (targetMin * (realWidth.toFloat() / realHeight)).toInt()
                height = targetMin
            } else {
                height = (targetMin * (realHeight.toFloat() / realWidth)).toInt()
                width = targetMin
            }
        }
        return arrayOf(width, height)
    }

    /**
     * An empty title or unparsable stem JSON gives an empty layout with no children. Blanks are
     * marked before images, so blankCount is set even when material is absent.
     */
    open fun convert(context: Context, converterContext: ExerciseState, stem: String): LinearLayout {
        try {
            val jsonObject = JSONObject(stem)
            val title = jsonObject.optString("title")
            val jsonMaterial: JSONObject? = jsonObject.optJSONObject("material")
            if (TextUtils.isEmpty(title)) {
                return LinearLayout(context)
            }
            val builder = SpannableStringBuilder(title)
            markBlankPlaceholders(context, converterContext, builder)
            applyInlineImages(context, converterContext, builder, jsonMaterial)
            return buildLayout(context, converterContext, builder, jsonMaterial)
        } catch (e: JSONException) {
            e.printStackTrace()
            return LinearLayout(context)
        }

    }

    /**
     * Builds one stem text block. LinkMovementMethod lets clickable spans in the text receive
     * taps, and the spannable buffer type keeps the badge and image spans.
     */
    fun createTextView(context: Context, content: CharSequence): TextView {
        val textView = ImageSpanTextView(context)
        textView.setTextColor(ResourceUtils.getColor(context.resources, R.color._333333))
        textView.setText(content, TextView.BufferType.SPANNABLE)
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        textView.textSize = 16f
        textView.setLineSpacing(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp5).toFloat(), 1f)
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setOnClickListener(clickListener)
        textView.setOnTouchListener(touchListener)
        return textView
    }

    /**
     * Passing all zeros turns decoration off for images built afterwards.
     */
    fun setDecoration(radius: Int, dx: Int, dy: Int) {
        decorationRadius = radius
        decorationDx = dx
        decorationDy = dy
    }

    /**
     * Blanks are numbered from 1 in text order, and each match is drawn as a badge instead of its
     * text. The count goes into converterContext.blankCount, which is 0 when there are none; it is
     * later passed on as the number of fill-in answers.
     */
    fun markBlankPlaceholders(context: Context, converterContext: ExerciseState, builder: SpannableStringBuilder) {
        val matcher = MatcherHolder.completionMatcher(builder)
        var index = 0
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            index++
            val drawable = ExercisesNumberBadge(context, index)
            val span = CenteredImageSpan(drawable)
            builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        converterContext.blankCount = index
    }

    /**
     * Width and height are read as strings and parsed with the dp60 pixel offset as the fallback
     * value before fitting. Each image marker with a material entry gets both a RemoteImageSpan
     * and a click span that opens the URL in the full-size viewer.
     */
    open fun applyInlineImages(context: Context, converterContext: ExerciseState, builder: SpannableStringBuilder, jsonMaterial: JSONObject?) {
        if (jsonMaterial == null) {
            return
        }
        val image = MatcherHolder.imageMatcher(builder)
        while (image.find()) {
            val start = image.start()
            val end = image.end()
            val key = image.group()
            // Skips markers too short to hold a key once two characters are cut from each end.
            if (key.length <= 4) continue
            val materialKey: String = key.substring(2, key.length - 2)
            val itemImage = jsonMaterial.optJSONObject(materialKey) ?: continue
            val url = itemImage.optString("url")
            val realWidth = ValueParser.parseInt(itemImage.optString("width"), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp60))
            val realHeight = ValueParser.parseInt(itemImage.optString("height"), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp60))
            if (key.length > 4) {//说明是一个可以点击的图片
                val span = createImageSpan(context, url, realWidth, realHeight)
                builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val clickSpan = ClickSpan(UrlClickListener(context, url))
                builder.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    fun setClickListener(onClickListener: View.OnClickListener) {
        clickListener = onClickListener
    }

    fun setTouchListener(onTouchListener: View.OnTouchListener) {
        touchListener = onTouchListener
    }

    /**
     * Each media marker closes a text segment: for "AB" + marker + "CD", the layout gets a
     * TextView AB, then the media view, then a TextView CD, and the marker text itself is never
     * shown. subSequence on a SpannableStringBuilder keeps the spans within the range, so badges
     * and images survive the split. Without material the layout stays empty, and even plain title
     * text is not added.
     */
    fun buildLayout(context: Context, converterContext: ExerciseState, builder: SpannableStringBuilder, jsonMaterial: JSONObject?): LinearLayout {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        if (jsonMaterial == null) {
            return layout
        }
        val matcher = MatcherHolder.mediaMatcher(builder)
        var end = 0
        while (matcher.find()) {
            val markerStart = matcher.start()
            val markerEnd = matcher.end()
            val marker = matcher.group()
            // A marker at the start, or two adjacent markers, still add a TextView, with empty
            // text.
            val textBefore = builder.subSequence(end, markerStart)
            layout.addView(createTextView(context, textBefore))
            if (marker.contains("video")) {
                val key = marker.substring(2, marker.length - 2)
                val videoJson = jsonMaterial.optJSONObject(key)
                val videoName = videoJson.optString("name")
                val videoUrl = videoJson.optString("url")
                val videoCover = videoJson.optString("cover")
                val view = VideoCardView(context, videoName, videoUrl, videoCover, videoPlayIconSize)
                view.layoutParams = LinearLayout.LayoutParams(videoWidth, videoHeight)
                view.setPadding(videoPaddingLeft, videoPaddingTop, videoPaddingRight, videoPaddingBottom)
                layout.addView(view)
            } else if (marker.contains("audio")) {
                val key = marker.substring(2, marker.length - 2)
                val audioJson = jsonMaterial.optJSONObject(key)
                val audioName = audioJson.optString("name")
                val audioUrl = audioJson.optString("url")
                val view = AudioExerciseView(context, audioName, audioUrl)
                view.setPadding(audioPaddingLeft, audioPaddingTop, audioPaddingRight, audioPaddingBottom)
                layout.addView(view)
            }
            // Markers that mention neither video nor audio are dropped as well, since end moves
            // past them.
            end = markerEnd
        }
        // Any text after the last marker, or the whole title when there are no media markers,
        // becomes the final TextView.
        if (end < builder.length) {
            val subSequence = builder.subSequence(end, builder.length)
            layout.addView(createTextView(context, subSequence))
        }
        return layout
    }

    /**
     * playIconSize goes to every VideoCardView built afterwards; it is not set per video.
     */
    fun setVideoSize(width: Int, height: Int, playIconSize: Int) {
        videoWidth = width
        videoHeight = height
        videoPlayIconSize = playIconSize
    }

    /**
     * Applies to each AudioExerciseView built afterwards.
     */
    fun setAudioPadding(left: Int, top: Int, right: Int, bottom: Int) {
        audioPaddingLeft = left
        audioPaddingTop = top
        audioPaddingRight = right
        audioPaddingBottom = bottom
    }

    /**
     * Affects both the text view padding and the width left for images in fitImageSize.
     */
    fun setTextPadding(left: Int, top: Int, right: Int, bottom: Int) {
        paddingLeft = left
        paddingTop = top
        paddingRight = right
        paddingBottom = bottom
    }
}
