/*
 * Lays out numbered, colored cells in rows of equal width inside a vertical LinearLayout, with
 * each row a horizontal LinearLayout. buildView derives the cell width from the available width
 * and the column count. It stores the inner square size in itemSize for createItem, then fills the
 * rows and wires each cell's click to the listener with its index. setMaxWidth and setColumns take
 * effect only if called before buildView.
 */
package com.talretix.lexueexercises.audio

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.ResourceUtils

class MenuGrid {
    /**
     * Stays -1 until buildView runs, and while it is negative createItem falls back to the dp45
     * dimension for the square.
     */
    private var itemSize = -1
    private var maxWidth = -1
    /**
     * Acts as the minimum number of cells per row, since buildView takes the larger of this and
     * the count that fits.
     */
    private var columns = 6

    private fun createItem(context: Context, width: Int, digit: String, completed: Boolean,
                           isGreen: Boolean, isRed: Boolean, isGray: Boolean): FrameLayout {
        val frame = FrameLayout(context)
        // The outer frame takes the full cell width, while the inner text square is smaller, which
        // leaves a margin around it.
        val frameLayoutParams = LinearLayout.LayoutParams(width, width)
        frame.layoutParams = frameLayoutParams
        val textView = TextView(context)
        textView.text = digit
        textView.gravity = Gravity.CENTER
        textView.textSize = 16f
        val textViewLayoutParams = FrameLayout.LayoutParams(
                if (itemSize >= 0) itemSize else ResourceUtils.getDimensionPixelOffset(
                        context, R.dimen.dp45), if (itemSize >= 0) itemSize else ResourceUtils.getDimensionPixelOffset(
                context, R.dimen.dp45))
        textViewLayoutParams.gravity = Gravity.CENTER
        textView.layoutParams = textViewLayoutParams
        var background = 0
        var textColor = 0
        // Green comes first, then red, then gray, then completed versus not completed, and the
        // first three share white text.
        if (isGreen) {
            background = R.drawable.lexueexercise_drawable_exercise_mix_menu_item_green
            textColor = R.color._FFFFFF
        } else if (isRed) {
            background = R.drawable.lexueexercise_drawable_exercise_mix_menu_item_red
            textColor = R.color._FFFFFF
        } else if (isGray) {
            background = R.drawable.lexueexercise_drawable_exercise_mix_menu_item_gray
            textColor = R.color._FFFFFF
        } else {
            if (completed) {
                background = R.drawable.lexueexercise_drawable_exercise_mix_menu_item_completed
                textColor = R.color._B4B5B6
            } else {
                background = R.drawable.lexueexercise_drawable_exercise_mix_menu_item
                textColor = R.color._55CE83
            }
        }
        textView.setBackgroundResource(background)
        textView.setTextColor(ResourceUtils.getColor(context.resources, textColor))
        frame.addView(textView)
        return frame
    }

    /**
     * data gives each cell's completed state, and its size sets the cell count. A non-null digits
     * must hold at least as many labels, because it is indexed by cell position. correct, wrong
     * and skipIndexes hold zero-based cell indexes.
     */
    fun buildView(context: Context, data: BooleanArray, out: IntArray?,
                  digits: Array<String>?, correct: IntArray?,
                  wrong: IntArray?, skipIndexes: IntArray?,
                  onMenuListener: MenuItemClickListener): View {
        val greenSet = HashSet<Int>()
        if (correct != null) {
            for (anInt in correct) {
                greenSet.add(anInt)
            }
        }
        val redSet = HashSet<Int>()
        if (wrong != null) {
            for (anInt in wrong) {
                redSet.add(anInt)
            }
        }
        val graySet = HashSet<Int>()
        if (skipIndexes != null) {
            for (anInt in skipIndexes) {
                graySet.add(anInt)
            }
        }
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        // Example: a width of 1080 with dp15 at 45 px and dp56 at 168 px gives itemsWidth 1058 and
        // 6 fitting cells. perRow is then max(6, 6) = 6, itemWidth 176 and itemSize 131.
        val w = if (maxWidth >= 0) maxWidth else DisplayUtils.getScreenWidth(context)
        val itemsWidth = w - ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15) / 2
        val minPerRow = itemsWidth / ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp56)
        val perRow = Math.max(minPerRow, columns)
        val itemWidth = itemsWidth / perRow
        itemSize = itemWidth - ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15)
        val len = data.size
        var lastLayout = LinearLayout(context)
        lastLayout.orientation = LinearLayout.HORIZONTAL
        root.addView(lastLayout)
        var rowCount = 1
        for (i in 0 until len) {
            // A new row starts once the current one holds perRow cells, so 14 cells in rows of 6
            // give three rows.
            val numInColumn = lastLayout.childCount
            if (numInColumn >= perRow) {
                rowCount++
                lastLayout = LinearLayout(context)
                lastLayout.orientation = LinearLayout.HORIZONTAL
                root.addView(lastLayout)
            }
            val isGreen: Boolean
            val isRed: Boolean
            val isGray: Boolean
            // An index found in several sets takes the first match, so correct wins over wrong and
            // wrong wins over skipped.
            if (greenSet.contains(i)) {
                isGreen = true
                isRed = false
                isGray = false
            } else if (redSet.contains(i)) {
                isGreen = false
                isRed = true
                isGray = false
            } else if (graySet.contains(i)) {
                isGreen = false
                isRed = false
                isGray = true
            } else {
                isGreen = false
                isRed = false
                isGray = false
            }
            // Labels fall back to the one-based position when no digits are given.
            val item = createItem(context, itemWidth, digits?.get(i) ?: (i + 1).toString(), data[i], isGreen,
                    isRed, isGray)
            item.setOnClickListener { view -> onMenuListener.onItemClick(view, i) }
            lastLayout.addView(item)
        }
        root.setPadding(ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp15) / 2, 0, 0, 0)
        // Report the total height of the grid to the caller
        if (out != null && out.size > 0) {
            // Height is the cell width times the row count, so the example above with three rows
            // reports 528.
            out[0] = itemWidth * rowCount
        }
        return root
    }

    interface MenuItemClickListener {
        fun onItemClick(view: View, index: Int)
    }

    /**
     * Returns this so that the setters can be chained before buildView.
     */
    fun setMaxWidth(maxWidth: Int): MenuGrid {
        this.maxWidth = maxWidth
        return this
    }

    fun setColumns(columns: Int): MenuGrid {
        this.columns = columns
        return this
    }
}
