/*
 * Draws a translucent dark rounded rectangle over the whole view while progress is below 100, and
 * draws nothing extra from 100 upward. Setting progress invalidates the view, so each change
 * redraws. Values are not clamped, so a negative progress still shows the overlay.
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
import com.talretix.lexuelibrary.utils.ValueParser

class ExercisesUploadProgressView : View {

    private var cornerRadius: Float = 0.toFloat()

    var progress: Int = 0
        set(progress) {
            field = progress
            invalidate()
        }

    val paint = Paint()

    val rectF = RectF()

    /**
     * Every constructor calls initPaints itself, so the radius and paint are set however the view
     * is created.
     */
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

        cornerRadius = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4).toFloat()

        paint.color = ValueParser.parseColor("#60020202", Color.TRANSPARENT)

        paint.style = Paint.Style.FILL
    }

    /**
     * These accessors expose the corner radius. setCornerRadius does not invalidate, so a
     * new radius shows on the next draw.
     */
    fun getCornerRadius(): Float {
        return cornerRadius
    }

    fun setCornerRadius(cornerRadius: Float) {
        this.cornerRadius = cornerRadius
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        // Checked on each draw: at progress 99 the whole view is covered, while at 100 or above
        // only the base View drawing remains.
        if (progress < 100) {
            rectF.set(0f, 0f, width.toFloat(), height.toFloat())

            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
        }

    }
}
