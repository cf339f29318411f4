/*
 * Styles a title bar from a scroll amount. At zero or below, the bar becomes transparent, fully
 * opaque and light; above zero, it takes the app colour and dark style, with an opacity that rises
 * linearly up to full at 30dp.
 */
package com.talretix.lexueexercises.exercisesresult

import android.content.Context
import com.talretix.lexueexercises.R
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexueui.view.CusFrameLayout

class TitleBarScrollHelper(
        private val context: Context,
        private val titleBar: CusFrameLayout
) {

    /**
     * Holds one of the companion constants. Only the reset path checks it, so repeated
     * non-positive calls skip re-styling, while fade calls restyle every time.
     */
    private var state: Int = 0

    private val fadeDistance = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp30)

    private fun resetTitleBar() {
        if (state== TITLE_BAR_STATE_RESET) return

        state = TITLE_BAR_STATE_RESET

        titleBar.alpha = 1f

        titleBar.setBackgroundColor(ResourceUtils.getColor(context.resources, android.R.color.transparent))

        titleBar.setLightTitleBar()
    }

    private fun fadeTitleBar(dy: Int) {
        state = TITLE_BAR_STATE_FADE

        // Linear ramp: with a fadeDistance of 60 px, a dy of 30 gives alpha 0.5, and a dy of 90
        // gives 1.
        val alpha = if (dy >= fadeDistance) 1f else dy.toFloat() / fadeDistance

        titleBar.alpha = alpha

        titleBar.setBackgroundColor(ResourceUtils.getColor(context.resources, R.color.titlebar_app))

        titleBar.setDarkTitleBar()
    }

    fun onScrolled(dy: Int) {
        if (dy<= 0) {
            resetTitleBar()
        } else {
            fadeTitleBar(dy)
        }
    }

    companion object {

        private const val TITLE_BAR_STATE_RESET = 0
        private const val TITLE_BAR_STATE_FADE = 1

    }

}
