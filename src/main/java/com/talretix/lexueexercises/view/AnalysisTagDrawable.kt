package com.talretix.lexueexercises.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.talretix.lexueexercises.R
import com.talretix.lexuelibrary.utils.ResourseUtils

class AnalysisTagDrawable(context: Context) : BasePaintDrawable() {
    private val icon: Drawable
    private val context: Context

    init {
        this.context = context
        icon = ResourseUtils.getDrawable2(this.context, R.drawable.lexueexercise_icon_exercise_analysis_tag)
        icon.setBounds(0, 0, ResourseUtils.getDimensionPixelOffset2(context, R.dimen.dp13), ResourseUtils.getDimensionPixelOffset2(context, R.dimen.dp13))
        // The bounds are dp8 wider than the icon, which sits at 0,0. This leaves a dp8 gap on its
        // right when the drawable is laid out inline.
        setBounds(0, 0, ResourseUtils.getDimensionPixelOffset2(context, R.dimen.dp13) + ResourseUtils.getDimensionPixelOffset2(context, R.dimen.dp8), ResourseUtils.getDimensionPixelOffset2(context,R.dimen.dp13))
    }

    override fun draw(canvas: Canvas) {
        icon.draw(canvas)
    }
}
