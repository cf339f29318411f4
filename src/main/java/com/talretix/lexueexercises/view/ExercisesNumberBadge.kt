/*
 * Draws a fixed 60dp by 24dp badge as a drawable: a thin line along the bottom edge, a filled grey
 * circle near the centre, and the given number in white over it. All sizes and paints are set up
 * in init. On each draw, the inherited paint's alpha and colour filter are copied onto the circle
 * and text paints, so all three parts follow that paint.
 */
package com.talretix.lexueexercises.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import com.talretix.lexueexercises.R
import com.talretix.lexuelibrary.utils.ResourceUtils

class ExercisesNumberBadge
(private val context: Context,
 private val number: Int) : BasePaintDrawable() {

    private val left = 0

    private val top = 0

    private val width = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp60)

    private val height = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp24)

    // With left at 0, the shift halves the width: a width of 120 px gives 60.
    private val centerX = (width - left) shr 1

    // The circle centre sits 1dp above the vertical middle of the badge.
    private val centerY = ((height - top) shr 1) - ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp1)

    private val radius = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8)

    private val inset = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp22)

    private val margin = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4)

    private val circlePaint = Paint()

    private val fillPaint = Paint()

    private val arcBounds = RectF()

    private val textPaint = TextPaint()

    init {

        circlePaint.isAntiAlias = true

        circlePaint.color = ResourceUtils.getColor(context.resources, R.color._B3B3B3)

        paint.strokeWidth = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp1).toFloat()

        paint.color = ResourceUtils.getColor(context.resources, R.color._B3B3B3)

        fillPaint.isAntiAlias = true

        fillPaint.color = ResourceUtils.getColor(context.resources, R.color._55CE83)

        arcBounds.set(
                inset.toFloat(),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp0).toFloat(),
                (width - inset).toFloat(),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp22).toFloat())

        // Sets the drawable's bounds to the computed size; draw positions everything from these
        // fields, not from the bounds.
        setBounds(left, top, width, height)

        // Replaces the grey given to paint earlier in init, so the bottom line is drawn in black.
        paint.color = Color.BLACK

        textPaint.textSize = ResourceUtils.getDimensionPixelOffset(context, R.dimen.sp14).toFloat()
        textPaint.color = ResourceUtils.getColor(context.resources, R.color._FFFFFF)
        textPaint.textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        // 绘制底部分隔线

        canvas.drawLine(
                left.toFloat(),
                (height - ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp1)).toFloat(),
                width.toFloat(),
                (height - ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp1)).toFloat(),
                paint)

        // 绘制圆形（填充）

        circlePaint.alpha = paint.alpha
        circlePaint.colorFilter = paint.colorFilter
        textPaint.alpha = paint.alpha
        textPaint.colorFilter = paint.colorFilter

        // The circle uses the centre fields, but the number uses fixed offsets. Its x of 30dp is
        // the middle of the 60dp width because textAlign is CENTER, and its y of 16dp is the text
        // baseline.
        canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), radius.toFloat(), circlePaint)

        // 绘制数字
        canvas.drawText(
                number.toString(),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp30).toFloat(),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp16).toFloat(),
                textPaint)
    }

}
