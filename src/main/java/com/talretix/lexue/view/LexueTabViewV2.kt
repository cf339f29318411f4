/*
 * Inflates a bar of three tabs, each with a normal view and a selected view. After a tab is
 * clicked, only that tab shows its selected view. Callers must call setTabClickListeners with at
 * least three listeners before taps or performTabClick do anything. Each tab's handler resets
 * every tab, swaps the clicked tab to its selected view, then forwards the click to the listener
 * at that tab's index.
 */
package com.talretix.lexue.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.talretix.lexue.R

/**
 * Bottom tab bar; switches each tab between its normal and selected view
 */
class LexueTabViewV2 : FrameLayout {

    lateinit var tabStudy: View
    lateinit var tabTimeTable: View
    lateinit var tabMine: View
    lateinit var tabStudySelected: View
    lateinit var tabTimeTableSelected: View
    lateinit var tabMineSelected: View

    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        // attachToRoot is true, so the inflated children join this FrameLayout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.layout_tab_view, this, true)
        tabStudy = findViewById(R.id.tab_study)
        tabTimeTable = findViewById(R.id.tab_time_table)
        tabMine = findViewById(R.id.tab_mine)
        tabStudySelected = findViewById(R.id.tab_study_selected)
        tabTimeTableSelected = findViewById(R.id.tab_time_table_selected)
        tabMineSelected = findViewById(R.id.tab_mine_selected)
    }

    /**
     * INVISIBLE, rather than GONE, keeps the hidden views taking up their space, so the bar's
     * layout does not shift when the selection changes.
     */
    private fun resetTabViews() {
        tabStudy.visibility = View.VISIBLE
        tabTimeTable.visibility = View.VISIBLE
        tabMine.visibility = View.VISIBLE
        tabStudySelected.visibility = View.INVISIBLE
        tabTimeTableSelected.visibility = View.INVISIBLE
        tabMineSelected.visibility = View.INVISIBLE
    }

    fun setTabClickListeners(vararg clicks: OnClickListener) {
        // With fewer than three listeners no tab gets a handler, so taps do nothing and
        // performTabClick returns false.
        if (clicks.size < 3) return
        tabStudy.setOnClickListener {
            // Resetting first clears whichever tab was selected before, so only the clicked tab
            // ends up highlighted.
            resetTabViews()
            tabStudy.visibility = View.INVISIBLE
            tabStudySelected.visibility = View.VISIBLE
            clicks[0].onClick(it)
        }
        tabTimeTable.setOnClickListener {
            resetTabViews()
            tabTimeTable.visibility = View.INVISIBLE
            tabTimeTableSelected.visibility = View.VISIBLE
            clicks[1].onClick(it)
        }
        tabMine.setOnClickListener {
            resetTabViews()
            tabMine.visibility = View.INVISIBLE
            tabMineSelected.visibility = View.VISIBLE
            clicks[2].onClick(it)
        }
    }

    /**
     * The index follows the listener order: for example, 1 selects the timetable tab and runs
     * clicks[1]. The result is performClick's, which is false while no handler is set; any index
     * outside 0..2 also returns false.
     */
    fun performTabClick(index: Int): Boolean {
        return when (index) {
            0 -> tabStudy.performClick()
            1 -> tabTimeTable.performClick()
            2 -> tabMine.performClick()
            else -> false
        }
    }

}
