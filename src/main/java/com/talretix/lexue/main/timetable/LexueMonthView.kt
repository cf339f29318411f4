/*
 * Paints each day cell of a month grid for the calendar library: the day number, a filled circle
 * behind today, a small dot for days with a scheme, and a fixed-size drawable behind the selected
 * day. onPreviewHook derives the radii, the dot offset and the drawable's centring offset from
 * dimension resources and mItemWidth, so those fields stay 0 until it runs. Every draw call
 * positions its shapes relative to the cell's top-left x and y.
 */
package com.talretix.lexue.main.timetable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.talretix.lexue.R
import com.talretix.lexuelibrary.utils.ResourceUtils

class LexueMonthView(context: Context?) : MonthView(context) {

    private val curDayBgPaint: Paint = Paint()
    private var radius: Int = 0
    private var radiusScheme:Int = 0
    private var schemeY: Int = 0
    private var selectedDrawableTranslateX: Float = 0f
    /**
     * The drawable gets dp37 square bounds only when context is non-null, and onDrawSelected later
     * shifts the canvas to centre it.
     */
    private val selectedDrawable: Drawable = ResourceUtils.getDrawable(context, R.drawable.lexueui_icon_time_table_calendar_dayview_selected_background).apply {
        context?.let {
            setBounds(0, 0, ResourceUtils.getDimensionPixelOffset(it, R.dimen.dp37), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp37))
        }
    }

    private fun drawCurDayDefaultBg(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme:Boolean,
                                    isSelectDay: Boolean) {
        // This is skipped on the selected day, so today's circle shows only while today is not
        // selected. The centre is (mItemHeight - radius) / 2 below the cell top; for example,
        // height 150 and radius 40 give 55.
        if (!isSelectDay) {
            canvas.drawCircle((x + mItemWidth / 2).toFloat(), (y + (mItemHeight - radius) / 2).toFloat(), radius.toFloat(), curDayBgPaint)
        }
    }

    override fun onDrawScheme(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int) {
        if (null == calendar)
            return
        if (null == canvas)
            return
        // The dot is drawn only when calendar.isCurrentMonth is true, schemeY below the cell top.
        if (calendar.isCurrentMonth) {
            // schemeY is measured from the cell top, so adding y places the dot in this row; for
            // example, a 66 px dp22 plus radius 40 puts it 106 px down.
            canvas.drawCircle((x + mItemWidth / 2).toFloat(), y + schemeY.toFloat(), radiusScheme.toFloat(), mSchemePaint)
        }
    }

    override fun onLoopStart(x: Int, y: Int) {

    }

    override fun onDrawSelected(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean): Boolean {
        canvas?.run {
            save()
            // save and restore keep the translation from leaking into later cells. The method
            // returns true once it has drawn and false only when canvas is null.
            translate(x + selectedDrawableTranslateX, y.toFloat())
            selectedDrawable.draw(canvas)
            restore()
            return true
        }
        return false
    }

    override fun onDrawText(canvas: Canvas?, calendar: Calendar?, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        if (null == calendar)
            return
        if (null == canvas)
            return
        val isCurDay = calendar.isCurrentDay
        if (isCurDay) {
            drawCurDayDefaultBg(canvas, calendar, x, y, hasScheme, isSelected)
        }
        // mTextBaseLine is relative to the cell, so y is added to reach this row.
        val baselineY = mTextBaseLine + y
        val cx = x + mItemWidth / 2
        // The selected paint overrides all others. Otherwise an isCurDay cell uses
        // mCurDayTextPaint, and the rest depend on calendar.isCurrentMonth.
        when {
            isSelected -> {
                canvas.drawText(calendar.day.toString(),
                        cx.toFloat(), baselineY, mSelectTextPaint)
            }
            hasScheme -> canvas.drawText(calendar.day.toString(),
                    cx.toFloat(), baselineY, if (!isCurDay) {
            if (calendar.isCurrentMonth)
                mSchemeTextPaint
            else
                mOtherMonthTextPaint
        } else mCurDayTextPaint)
            else -> canvas.drawText(calendar.day.toString(),
                    cx.toFloat(), baselineY,
                    if (!isCurDay)
                        if (calendar.isCurrentMonth)
                            mCurMonthTextPaint
                        else
                            mOtherMonthTextPaint
                    else
                        mCurDayTextPaint)
        }
    }

    override fun onPreviewHook() {
        super.onPreviewHook()
        // Integer division halves the diameter, so an 81 px dp27 gives a radius of 40.
        radius = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp27) / 2
        radiusScheme = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp5) / 2
        schemeY = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp22) + radius
        curDayBgPaint.isAntiAlias = true
        curDayBgPaint.style = Paint.Style.FILL
        curDayBgPaint.strokeWidth = 2f
        curDayBgPaint.color = ResourceUtils.getColor(context.resources, R.color._99E9C3)

        // This centres the dp37 drawable. With mItemWidth 150 and dp37 at 111 px, (150 - 111) / 2
        // is 19 in integer math, and the half pixel is dropped before conversion.
        selectedDrawableTranslateX = ((mItemWidth - ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp37)) / 2).toFloat()
    }

}
