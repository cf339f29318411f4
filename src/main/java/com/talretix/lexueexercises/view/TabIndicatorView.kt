/*
 * A tab strip drawn as a green outlined pill, with the selected tab's part of the pill filled.
 * addView collects TextView children into tabTitleViews and pads them by text length, and the
 * removal methods keep that list in step. When scrolling settles, setScrollOffset recolors the
 * titles (white for the selected tab, green for the rest) and records curPosition. onDraw uses
 * curPosition to clip the fill to that tab's edges.
 */
package com.talretix.lexueexercises.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.view.tablayout.SlidingTabStrip

class TabIndicatorView(context: Context) : SlidingTabStrip(context) {
    /**
     * Holds the TextView children in insertion order. Indices must match tab positions for
     * curPosition to pick the right tab.
     */
    private val tabTitleViews = ArrayList<TextView>()

    val rectF = RectF()
    val clipRect = RectF()
    var rectPaint = Paint()
    var selectPaint = Paint()
    val dp2 = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp2).toFloat()
    var curPosition = 0

    init {
        var color = ResourceUtils.getColor(context.resources, R.color._26B575)
        rectPaint.color = color
        rectPaint.isAntiAlias = true
        rectPaint.style = Paint.Style.STROKE
        rectPaint.strokeWidth = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp1).toFloat()

        selectPaint.color = color
        selectPaint.isAntiAlias = true
    }

    override fun setScrollOffset(position: Int, positionOffset: Float) {
        super.setScrollOffset(position, positionOffset)
        // Colors and curPosition change only when the offset is exactly 0, so mid-swipe frames
        // keep the previous selection.
        if (positionOffset == 0.0f) {
            for (item in tabTitleViews.indices) {
                tabTitleViews[item].setTextColor(ResourceUtils.getColor(if (item == position) resources else resources, if (item == position) R.color.white else R.color._26B575))
            }
            curPosition = position
        }
    }

    override fun addView(child: View) {
        super.addView(child)
        if (child is TextView) {
            // Titles longer than three characters keep their side padding. Shorter ones get dp16
            // on each side to widen the tab.
            if (child.text.length > 3) {
                child.setPadding(child.paddingLeft, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp1), child.paddingRight, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp2))
            } else {
                child.setPadding(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp16), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp1), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp16), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp2))
            }
            child.setBackgroundDrawable(null)
            tabTitleViews.add(child)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        if (canvas == null) return
        val width = width
        val height = height
        rectF.set(dp2, dp2, width - dp2, height - dp2)
        // The radius is half the height, so both ends are full semicircles. For example, a height
        // of 40 gives a radius of 20.
        var cornerRadius = (height shr 1).toFloat()
        canvas!!.drawRoundRect(rectF, cornerRadius, cornerRadius, rectPaint)

        if (tabTitleViews.size > 0) {
            canvas.save()
            var left = tabTitleViews[curPosition].left.toFloat()
            var right = tabTitleViews[curPosition].right.toFloat()
            // A tab touching either strip edge is clipped dp2 in, matching the inset outline.
            clipRect.set(if (left == 0f) dp2 else left, 0f, if (right ==  width.toFloat()) width - dp2 else right, height.toFloat())
            canvas.clipRect(clipRect)
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, selectPaint)
            canvas.restore()
        }
    }

    override fun removeAllViews() {
        super.removeAllViews()
        tabTitleViews.clear()
    }

    override fun removeView(view: View) {
        super.removeView(view)
        if(view is TextView) tabTitleViews.remove(view)
    }
}
