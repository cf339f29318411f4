/*
 * Draws a circular progress ring: a full grey circle as the track, then a coloured arc over it
 * whose sweep follows progress as a percent. Setting progress or progressColor stores the value
 * and invalidates, so the next draw repaints; progressColor also recolours the arc paint. Both
 * paints share one stroke width from a dimension resource, and half of it insets the shapes so the
 * stroke stays inside the view.
 */
package com.talretix.lexueexercises.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.talretix.lexueexercises.R
import com.talretix.lexuelibrary.utils.ResourceUtils

class ExercisesProgress : View {


    val paint: Paint = Paint()
    val backgroundPaint: Paint = Paint()
    val ovalF = RectF()
    var halfStrokeWidth: Float = 0.0f


    var progress: Int = 0
        set(progress) {
            field = progress
            invalidate()
        }

    var progressColor = Color.GREEN
        set(value) {
            field = value
            paint.color = value
            invalidate()
        }

    constructor(context: Context?) : super(context) {
        initPaints()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initPaints()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaints()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initPaints()
    }

    private fun initPaints() {
        val context = context
        val width = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4).toFloat()
        // A stroke is centred on its path, so insetting by half the width keeps the outer edge
        // within the bounds.
        halfStrokeWidth = width / 2

        paint.color = ResourceUtils.getColor(context.resources, R.color._55CE83)
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = width


        backgroundPaint.color = ResourceUtils.getColor(context.resources, R.color._DADEDA)
        backgroundPaint.style = Paint.Style.STROKE
        backgroundPaint.isAntiAlias = true
        backgroundPaint.strokeCap = Paint.Cap.ROUND
        backgroundPaint.strokeWidth = width
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        val width = width
        val height = height

        val centreX: Float = (width shr 1).toFloat()
        val centreY: Float = (height shr 1).toFloat()
        val radius: Float = Math.min(centreX, centreY) - halfStrokeWidth

        canvas.drawCircle(centreX, centreY, radius, backgroundPaint)

        // The oval spans the full inset width and height, so on a non-square view the arc is an
        // ellipse, while the track circle uses the smaller side.
        ovalF.set(0.toFloat() + halfStrokeWidth,
                0.toFloat() + halfStrokeWidth,
                width.toFloat() - halfStrokeWidth,
                height.toFloat() - halfStrokeWidth)

        // Progress 25 gives 25 / 100 * 360 = 90 degrees, and values outside 0..100 are not
        // clamped.
        val angle = progress.toFloat() / 100 * 360
        // The arc starts at 90 degrees, the bottom of the oval, and sweeps clockwise.
        canvas.drawArc(ovalF, 90f, angle, false, paint)
    }


}
