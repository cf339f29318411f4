/*
 * Paints a dp1-high divider strip along the top of the list, just inside the top padding. It is
 * drawn after super.draw, so it lies over any item scrolled beneath it.
 */
package com.talretix.lexue.main.timetable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

import com.talretix.lexue.R
import com.talretix.lexuelibrary.utils.ResourceUtils

/**
 * 上边有间隔线的RecyclerView
 */
class TimeTableRecyclerView : RecyclerView {

    private var dividerHeight = 0
    private val dividerPaint = Paint()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        context.run {
            // If the view were marked as not drawing, the framework could skip draw() and the
            // divider would never appear.
            setWillNotDraw(false)
            dividerPaint.color = ResourceUtils.getColor(getResources(), R.color._F5F7F6)
            dividerHeight = ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp1)
        }
    }

    override fun draw(c: Canvas?) {
        super.draw(c)
        c?.run {
            // The strip runs from the left padding to the full view width, ignoring right padding,
            // and is dividerHeight tall.
            drawRect(paddingLeft.toFloat(), paddingTop.toFloat(), this@TimeTableRecyclerView.width.toFloat(),
                    (paddingTop + dividerHeight).toFloat(), dividerPaint)
        }
    }
}
