/*
 * Shows a text tip in a PopupWindow from PopupHelper above or below a parent view. By default a
 * main-thread task closes it after three seconds. Most setters check for a null popup and do
 * nothing in that case. createOnce ties a tip to a stored token so it appears only the first time.
 */
package com.talretix.lexueexercises.audio

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.PopupWindow
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexueui.ui.PopupHelper
import com.talretix.lexueui.preference.PreferenceStore

class TipPopup(private val context: Context, private val parent: View,
               tips: CharSequence, xOffset: Int, yOffset: Float) {
    private val handler = Handler(Looper.getMainLooper())
    private val popupWindow = PopupHelper.createTextPopup(context, tips, xOffset, yOffset)
    /**
     * Read at show time, so setAutoDismiss must come before showAboveAnchor or showBelowAnchor.
     */
    private var autoDismiss = true

    /**
     * Checks isShowing, so running it after the tip is already gone does nothing.
     */
    private val dismissTask = Runnable {
        if (popupWindow != null && popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }

    fun setOnTipClickListener(runnable: Runnable) {
        if (popupWindow == null || popupWindow.contentView == null) {
            return
        }
        val contentView = popupWindow.contentView
        contentView.setOnClickListener(TipClickListener(runnable))
    }

    fun setTouchable(touchable: Boolean) {
        if (popupWindow != null) {
            popupWindow.isOutsideTouchable = touchable
            popupWindow.isTouchable = touchable
        }
    }

    fun isShowing(): Boolean {
        return !(popupWindow == null || !popupWindow.isShowing)
    }

    /**
     * Puts the tip's bottom anchorYOffset above the screen bottom and takes x from the parent's
     * left edge. A screen height of 1920, an offset of 200 and a content height of 120 give y
     * 1600.
     */
    fun showAboveAnchor(anchorYOffset: Int) {
        val yInWindow = IntArray(2)
        parent.getLocationInWindow(yInWindow)
        val popHeight = measureContentHeight()
        val x = yInWindow[0]
        val y = DisplayUtils.getScreenHeight(context) - anchorYOffset - popHeight
        showAt(x, y)
    }

    private fun showAt(x: Int, y: Int) {
        val location = IntArray(2)
        parent.getLocationInWindow(location)
        PopupHelper.showPopup(popupWindow, parent, x, y)
        // Hide the tip again after three seconds unless auto dismiss was turned off
        if (autoDismiss) {
            handler.postDelayed(dismissTask, 3000)
        }
    }

    private fun measureContentHeight(): Int {
        val contentView = popupWindow!!.contentView
        // Measuring with unspecified specs yields the content's natural height before the popup is
        // shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return contentView.measuredHeight
    }

    fun showBelowAnchor() {
        val anchorXy = IntArray(2)
        parent.getLocationInWindow(anchorXy)
        val xOff = anchorXy[0]
        // Places the tip at the parent's left edge, directly under its bottom edge in window
        // coordinates.
        val yOff = anchorXy[1] + parent.height
        showAt(xOff, yOff)
    }

    fun setOnDismissListener(runnable: Runnable) {
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(TipDismissListener(runnable))
        }
    }

    fun setAutoDismiss(autoDismiss: Boolean) {
        this.autoDismiss = autoDismiss
    }

    /**
     * Unlike dismissImmediately, this leaves any scheduled timer in place, and that later run does
     * nothing if the popup is no longer showing.
     */
    fun dismiss() {
        dismissTask.run()
    }

    fun dismissImmediately() {
        // Removing the pending timer first stops an earlier show from closing a tip that is shown
        // again later.
        handler.removeCallbacks(dismissTask)
        dismissTask.run()
    }

    private class TipClickListener(private val listener: Runnable) : View.OnClickListener {
        override fun onClick(view: View) {
            listener.run()
        }
    }

    private class TipDismissListener(private val listener: Runnable) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            listener.run()
        }
    }

    companion object factory {
        fun create(context: Context, parent: View, tips: CharSequence,
                   xOffset: Int, yOffset: Float): TipPopup {
            return TipPopup(context, parent, tips, xOffset, yOffset)
        }

        fun createOnce(context: Context, token: String, parent: View,
                       tips: CharSequence, xOffset: Int, yOffset: Float): TipPopup? {
            // The token's flag defaults to true and is set to false on first use, so later calls
            // with the same token return null.
            val isFirst = PreferenceStore.forExercises(context).getBoolean(token, true)
            if (isFirst) {
                PreferenceStore.forExercises(context).putBoolean(token, false)
                return create(context, parent, tips, xOffset, yOffset)
            }
            return null
        }
    }
}
