/*
 * A clickable text span that passes each click, with the clicked view, to the listener given at
 * construction.
 */
package com.talretix.lexueexercises.view

import android.text.style.ClickableSpan
import android.view.View

class ClickSpan : ClickableSpan {
    private val listener: View.OnClickListener
    constructor(listener: View.OnClickListener) : super() {
        this.listener = listener
    }

    override fun onClick(view: View?) {
        listener.onClick(view)
    }
}
