/*
 * Tab strip whose default tab views are centred single-style TextViews. Each one is recorded in
 * textViews as it is created, so its title can later be changed by position; positions follow
 * creation order.
 */
package com.talretix.lexueexercises.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.view.tablayout.SlidingTabLayout

class ExercisesSlidingTabLayout : SlidingTabLayout {

    val textViews = ArrayList<TextView>()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun createDefaultTabView(context: Context?): TextView {

        val tabView = TextView(context)

        tabView.gravity = Gravity.CENTER

        tabView.textSize = 14f

        tabView.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                if (context == null) 72 else ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp24))

        // 添加背景
        val typedValue = TypedValue()

        // The attribute is resolved from the view's own context rather than the parameter, giving
        // each tab the theme's selectable background.
        getContext().theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)

        tabView.setBackgroundResource(typedValue.resourceId)

        tabView.isAllCaps = true

        // 模拟 8dp 的左右边距

        val padding = (resources.displayMetrics.density * 8).toInt()

        // 8dp is converted by density and truncated: at density 2.75, that is 22 px on each side.
        tabView.setPadding(padding, 0, padding, 0)

        textViews.add(tabView)

        return tabView
    }

    fun setTabTitle(position: Int, text: CharSequence) {
        // Positions at or beyond the list size are ignored. A negative position still reaches the
        // list lookup and throws.
        if (position < textViews.size) {

            val textView = textViews[position]

            textView.text = text

        }
    }
}
