/*
 * Draws one horizontal bar that is split by the share of unfinished against finished units, with
 * two texts on a single baseline below it: the orange text is aligned left and the blue text
 * right. The setters only store their value and call invalidate(), so onDraw repaints from the
 * stored fields. onMeasure takes the full width it is offered, and the height it returns fits the
 * bar, a gap and one line of text. When both counts are zero the whole bar is drawn in the empty
 * colour.
 */
package com.talretix.lexue.lessen.attendance

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.talretix.lexue.R
import com.talretix.lexuelibrary.utils.ResourceUtils

/**
 * The attendance summary: a bar split in the share of unfinished (orange) and finished (blue) units,
 * with the two texts under it in the same colours.
 */
class AttendanceView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val redPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ResourceUtils.getColor(resources, R.color._FA8C64) }
    private val bluePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ResourceUtils.getColor(resources, R.color._64BEFA) }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ResourceUtils.getColor(resources, R.color._EFF1F0) }
    /**
     * The bar's height is also used as the gap between the bar and the texts, in both onMeasure
     * and onDraw.
     */
    private val barHeight = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8).toFloat()
    private var stringRed = ""
    private var stringBlue = ""
    private var notFinished = 0
    private var finished = 0

    init {
        val textSize = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp16).toFloat()
        redPaint.textSize = textSize
        bluePaint.textSize = textSize
    }

    fun setStringRed(text: String) {
        stringRed = text
        invalidate()
    }

    fun setStringBlue(text: String) {
        stringBlue = text
        invalidate()
    }

    fun setCounts(notFinished: Int, finished: Int) {
        this.notFinished = notFinished
        this.finished = finished
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Bar, an equal gap, one line of the orange paint's font spacing, and padding; for
        // example, barHeight 16 px and fontSpacing 40 px give 72 px plus padding.
        val height = barHeight * 2 + redPaint.fontSpacing + paddingTop + paddingBottom
        // The width is the spec's size whatever its mode, so the view never asks for a width of
        // its own.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height.toInt())
    }

    override fun onDraw(canvas: Canvas) {
        val left = paddingLeft.toFloat()
        val right = (width - paddingRight).toFloat()
        val top = paddingTop.toFloat()
        val total = notFinished + finished
        if (total == 0) {
            canvas.drawRect(left, top, right, top + barHeight, emptyPaint)
        } else {
            // The arithmetic is in floats, so the split is not rounded: with left 0, right 300,
            // notFinished 1 and finished 2 it falls at 300 * 1 / 3 = 100.
            val split = left + (right - left) * notFinished / total
            canvas.drawRect(left, top, split, top + barHeight, redPaint)
            canvas.drawRect(split, top, right, top + barHeight, bluePaint)
        }
        // ascent() is negative, so subtracting it puts the top of the text at top + 2 * barHeight,
        // just below the gap.
        val baseline = top + barHeight * 2 - redPaint.ascent()
        canvas.drawText(stringRed, left, baseline, redPaint)
        // The width of the blue text is measured first so that its right edge lines up with the
        // bar's right end.
        canvas.drawText(stringBlue, right - bluePaint.measureText(stringBlue), baseline, bluePaint)
    }
}
