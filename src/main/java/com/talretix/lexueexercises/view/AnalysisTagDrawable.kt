/*
 * A drawable that shows one fixed analysis-tag icon, sized once at construction. Drawing is handed
 * straight to that icon.
 */
package com.talretix.lexueexercises.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import com.talretix.lexueexercises.R
import com.talretix.lexuelibrary.utils.ResourceUtils

class AnalysisTagDrawable(context: Context) : BasePaintDrawable() {
    private val icon: Drawable
    private val context: Context

    init {
        this.context = context
        icon = ResourceUtils.getDrawable(this.context, R.drawable.lexueexercise_icon_exercise_analysis_tag)
        icon.setBounds(0, 0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp13), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp13))
        // The bounds are the icon's dp13 width plus an extra dp8, which leaves an empty gap to the
        // right of the icon. The height equals the icon's height.
        setBounds(0, 0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp13) + ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8), ResourceUtils.getDimensionPixelOffset(context,R.dimen.dp13))
    }

    override fun draw(canvas: Canvas) {
        icon.draw(canvas)
    }
}
