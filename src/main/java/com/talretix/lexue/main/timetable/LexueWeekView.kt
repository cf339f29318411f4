/*
 * Paints each day cell of a one-row week strip the same way as the month view: today's filled
 * circle, a scheme dot, a selected-day drawable and the day number. Because the strip has only one
 * row, draw calls pass only x and every vertical position is measured from the view's top.
 * onPreviewHook sets the radii, the dot offset and the drawable's centring offset, which stay 0
 * until it runs.
 */
package com.talretix.lexue.main.timetable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.WeekView
import com.talretix.lexue.R
import com.talretix.lexuelibrary.utils.ResourceUtils

class LexueWeekView(context: Context?) : WeekView(context) {
    private val curDayBgPaint: Paint = Paint()

    private var radius: Int = 0
    private var radiusScheme: Int = 0
    private var schemeY: Int = 0
    private var selectedDrawableTranslateX: Float = 0f

    private val selectedDrawable: Drawable

    init {
        // The drawable is created here, and its dp37 square bounds are set only when context is
        // non-null.
        selectedDrawable = ResourceUtils.getDrawable(context, R.drawable.lexueui_icon_time_table_calendar_dayview_selected_background).apply {
            context?.let {
                setBounds(0, 0, ResourceUtils.getDimensionPixelOffset(it, R.dimen.dp37), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp37))
            }
        }
    }

    private fun drawCurDayDefaultBg(canvas: Canvas, calendar: Calendar, x: Int, hasScheme:Boolean,
                                    isSelectDay: Boolean) {
        // This is not drawn on the selected day, leaving the selection drawable alone. The centre
        // y is (mItemHeight - radius) / 2; for example, 150 and 40 give 55.
        if (!isSelectDay) {
            canvas.drawCircle((x + mItemWidth / 2).toFloat(), ((mItemHeight - radius) / 2).toFloat(),
                    radius.toFloat(), curDayBgPaint)
        }
    }

    override fun onDrawScheme(canvas: Canvas?, calendar: Calendar?, x: Int){
        if (null == calendar)
            return
        if (null == canvas)
            return
        // The dot appears only when calendar.isCurrentMonth is true.
        if (calendar.isCurrentMonth) {
            // With one row, schemeY is used directly as the dot's y; for example, 66 + 40 puts it
            // 106 px from the top.
            canvas.drawCircle((x + mItemWidth / 2).toFloat(), schemeY.toFloat(), radiusScheme.toFloat(), mSchemePaint)
        }
    }

    override fun onDrawSelected(canvas: Canvas?, calendar: Calendar?, x: Int, hasScheme: Boolean): Boolean {
        canvas?.run {
            save()
            // Only x is shifted, so the drawable's top stays at the view top, and save and restore
            // confine the shift to this cell.
            translate(x + selectedDrawableTranslateX, 0f)
            selectedDrawable.draw(canvas)
            restore()
            return true
        }
        return false
    }

    override fun onDrawText(canvas: Canvas?, calendar: Calendar?, x: Int, hasScheme: Boolean, isSelected: Boolean) {
        if (null == calendar)
            return
        if (null == canvas)
            return
        val isCurDay = calendar.isCurrentDay
        if (isCurDay) {
            drawCurDayDefaultBg(canvas, calendar, x, hasScheme, isSelected)
        }
        // The baseline is used unshifted because every cell shares the single row.
        val baselineY = mTextBaseLine
        val cx = x + mItemWidth / 2
        // The selected paint comes first. An isCurDay cell uses mCurDayTextPaint, and the other
        // cells choose by calendar.isCurrentMonth.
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
        // Integer division truncates, so an 81 px diameter yields a radius of 40.
        radius = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp27) / 2
        radiusScheme = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp5) / 2
        schemeY = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp22) + radius

        curDayBgPaint.isAntiAlias = true
        curDayBgPaint.style = Paint.Style.FILL
        curDayBgPaint.strokeWidth = 2f
        curDayBgPaint.color = ResourceUtils.getColor(context.resources, R.color._99E9C3)

        // (mItemWidth - dp37) / 2 is computed in integers; for example, 150 and 111 give 19.
        selectedDrawableTranslateX = ((mItemWidth - ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp37)) / 2).toFloat()
    }
}
