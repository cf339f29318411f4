/*
 * Builds a bottom navigation bar: a one-dp separator line stacked above a horizontal row of three
 * equal-width tabs, each an icon over a small label. Tabs do nothing until setOnTabClickListeners
 * installs handlers. Each handler clears selection on all tabs, selects the tapped one, then
 * forwards the click. performTabClick drives the same path from code, so it changes nothing until
 * those handlers are installed.
 */
package com.talretix.lexue.view

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexue.R
import com.talretix.lexuelibrary.utils.ResourceUtils

class LexueTabView : LinearLayout{
    /**
     * These are assigned in initViews, which every constructor calls, so they are set once
     * construction finishes.
     */
    lateinit var tabStudy : View
    lateinit var tabTimeTable : View
    lateinit var tabMine : View

    constructor(context: Context?) : super(context) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * Keeps at most one tab selected by clearing all three before the clicked tab is marked;
     * selected state set on a tab layout is dispatched to its icon and label children, which lets
     * the selector drawables switch.
     */
    private fun deselectAll(){
        tabStudy.isSelected = false
        tabTimeTable.isSelected = false
        tabMine.isSelected = false
    }

    private fun initViews(){
        val context = context
        // Vertical so the separator sits above the tab row.
        orientation = VERTICAL

        val line = View(context)
        line.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.dp1))
        line.setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color._ECEDED, null))
        addView(line)

        val tabsLayout = LinearLayout(context)
        tabsLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        tabsLayout.setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color._F9F9F9, null))
        tabsLayout.orientation = HORIZONTAL
        // The order of these adds fixes the left-to-right order study, timetable, mine, which
        // matches indices 0, 1 and 2 used by the listener and click methods.
        tabStudy = createTab(context, R.drawable.selector_main_tab_study, context.getString(R.string.study))
        tabTimeTable = createTab(context, R.drawable.selector_main_tab_timetable, context.getString(R.string.timetable))
        tabMine = createTab(context, R.drawable.selector_main_tab_mine, context.getString(R.string.mine))
        tabsLayout.addView(tabStudy, createTabParams())
        tabsLayout.addView(tabTimeTable, createTabParams())
        tabsLayout.addView(tabMine, createTabParams())
        addView(tabsLayout)
    }

    private fun createTab(context: Context, iconRes: Int, text: String): View{
        val tabLayout = LinearLayout(context)
        tabLayout.orientation = LinearLayout.VERTICAL
        tabLayout.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

        val icon = ImageView(context)
        val textView = TextView(context)
        textView.setTextColor(ResourceUtils.getColor(resources, R.color._333333))
        textView.textSize = 10f
        icon.setImageResource(iconRes)
        textView.text = text

        // The icon is a fixed 22dp square; the label below it gets a 3dp top gap and 10sp text,
        // since the textSize property is in scaled pixels.
        tabLayout.addView(icon, LinearLayout.LayoutParams(context.resources.getDimensionPixelSize(R.dimen.dp22), context.resources.getDimensionPixelSize(R.dimen.dp22)))
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.topMargin = context.resources.getDimensionPixelSize(R.dimen.dp3)
        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        tabLayout.addView(textView, params)
        return tabLayout
    }

    // equal-width tabs sharing the row
    private fun createTabParams() : LinearLayout.LayoutParams
            = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT).apply { weight = 1f }

    fun setOnTabClickListeners(vararg clicks: View.OnClickListener) {
        // With fewer than three listeners no tab is wired at all, so passing two leaves every tab
        // inert; listeners past the third are ignored.
        if (clicks.size >= 3){
            tabStudy.setOnClickListener {
                deselectAll()
                tabStudy.isSelected = true
                clicks[0].onClick(it)
            }
            tabTimeTable.setOnClickListener {
                deselectAll()
                tabTimeTable.isSelected = true
                clicks[1].onClick(it)
            }
            tabMine.setOnClickListener {
                deselectAll()
                tabMine.isSelected = true
                clicks[2].onClick(it)
            }
        }
    }

    /**
     * Returns what performClick reports, which is true only when a handler is attached, and false
     * for any index outside 0 to 2, such as performTabClick(3).
     */
    fun performTabClick(index: Int) = when(index){
        0 -> tabStudy.performClick()
        1 -> tabTimeTable.performClick()
        2 -> tabMine.performClick()
        else -> false
    }
}
