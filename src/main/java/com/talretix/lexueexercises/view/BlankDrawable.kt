/*
 * A drawable with zero bounds that draws nothing, so it takes up no space wherever it is placed.
 */
package com.talretix.lexueexercises.view

import android.content.Context
import android.graphics.Canvas

class BlankDrawable(context: Context) : BasePaintDrawable() {
    private val context: Context

    init {
        this.context = context
        setBounds(0, 0, 0, 0)
    }

    override fun draw(canvas: Canvas?) {
    }
}
