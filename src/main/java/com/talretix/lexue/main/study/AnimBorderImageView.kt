/*
 * Shows an image that pulses by scaling about its centre. One endless, reversing animator runs for
 * 1200 ms each way and moves scaleX between 0.885 and 1 and scaleY between 0.8 and 1. The show and
 * hide methods pair a visibility change with starting or cancelling the animator. Attaching to a
 * window restarts it only when the view is visible, and detaching cancels it.
 */
package com.talretix.lexue.main.study

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

class AnimBorderImageView : ImageView {
    lateinit var valueAnimator: ValueAnimator

    constructor(context: Context?) : super(context) {
        initAnimator()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initAnimator()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAnimator()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initAnimator()
    }

    /**
     * Every constructor calls this, so valueAnimator is set before any other method reads it.
     */
    private fun initAnimator() {
        valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener {
                val value = it.animatedValue as Float
                // A value of 0.5 gives scaleX 0.9425 and scaleY 0.9.
                scaleX = 0.115f * value + 0.885f
                scaleY = value * 0.2f + 0.8f
            }
            duration = 1200
        }
    }

    fun showAndAnimate() {
        visibility = View.VISIBLE
        valueAnimator.start()
    }

    fun hideAndStop() {
        visibility = View.GONE
        valueAnimator.cancel()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (visibility == View.VISIBLE) {
            valueAnimator.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        valueAnimator.cancel()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The pivot is re-centred after each measure so that scaling shrinks toward the middle.
        pivotX = (measuredWidth shr 1).toFloat()
        pivotY = (measuredHeight shr 1).toFloat()
    }
}
