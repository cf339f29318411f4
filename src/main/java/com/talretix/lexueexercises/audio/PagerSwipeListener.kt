/*
 * Detects a horizontal swipe past either end of a ViewPager. A leftward swipe on the last page
 * calls onLastPageSwipe, and a rightward one on the first page calls onFirstPageSwipe. The first
 * move event of a gesture records the page position, the start x and the edge switches, and the up
 * event compares the travel against the touch slop. onTouch always returns false, so the pager
 * still handles every event.
 */
package com.talretix.lexueexercises.audio

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.talretix.lexueexercises.R
import com.talretix.lexuelibrary.utils.ResourceUtils

abstract class PagerSwipeListener(context: Context, private val viewPager: ViewPager) : View.OnTouchListener {
    /**
     * The threshold is the larger of the system touch slop and 25 dp, so short drags do not count
     * as edge swipes.
     */
    private val touchSlop: Int = Math.max(
            ViewConfiguration.get(context).scaledTouchSlop,
            ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp25))
    private var atFirstPage: Boolean = false
    private var atLastPage: Boolean = false
    private var downX = -1f
    private var dragging = false
    private var lastEdgeEnabled = true
    private var firstEdgeEnabled = true

    open fun isLastEdgeEnabled(): Boolean {
        return true
    }

    abstract fun onLastPageSwipe()
    abstract fun onFirstPageSwipe()

    open fun isFirstEdgeEnabled(): Boolean {
        return true
    }


    interface SwipeCallback {
        fun canGoBack(): Boolean

        fun canGoForward(): Boolean

        fun goBack()

        fun goForward()
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        if (event != null && event.action == MotionEvent.ACTION_MOVE) {
            // Remember the page position and start point once per gesture
            if (!dragging) {
                dragging = true
                val adapter = viewPager.adapter
                val numPages = adapter?.count ?: 0
                atFirstPage = viewPager.currentItem == 0
                // With no adapter or no pages, numPages is 0, so atLastPage is false and only the
                // first-page swipe can fire.
                atLastPage = viewPager.currentItem == numPages - 1
                // The start point comes from the first move rather than the down event, so travel
                // before that move is not counted.
                downX = event.x
                firstEdgeEnabled = isFirstEdgeEnabled()
                lastEdgeEnabled = isLastEdgeEnabled()
            }
            return false
        }
        if (event != null && event.action == MotionEvent.ACTION_CANCEL) {
            dragging = false
        }
        if (event != null && event.action == MotionEvent.ACTION_UP) {
            dragging = false
            // Example: with a slop of 60, a start at x 400 and a release at 300, the travel is
            // 100, which exceeds 60 and fires onLastPageSwipe on the last page.
            if (lastEdgeEnabled && atLastPage && downX - event.x > touchSlop) {
                onLastPageSwipe()
                return false
            }
            if (firstEdgeEnabled && atFirstPage && event.x - downX > touchSlop) {
                onFirstPageSwipe()
            }
        }
        return false
    }
}
