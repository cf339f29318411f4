/*
 * Gives an option row pressed feedback: a finger going down paints a flat gray color on the row,
 * and release or cancel puts back the selector drawable.
 */
package com.talretix.lexueexercises.view.essay

import android.content.Context
import android.view.MotionEvent
import android.view.View
import com.talretix.lexueexercises.R
import com.talretix.lexuelibrary.utils.ResourceUtils

class JudgeOptionTouchListener(private val option: View, private val context: Context) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event != null) {
            // The first finger and any extra finger going down both show the pressed color;
            // lifting any finger restores the drawable.
            when (event.action) {
                MotionEvent.ACTION_CANCEL -> {
                    option.setBackgroundResource(R.drawable.lexueexercise_selector_option_background)
                }
                MotionEvent.ACTION_UP -> {
                    option.setBackgroundResource(R.drawable.lexueexercise_selector_option_background)
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    option.setBackgroundColor(ResourceUtils.getColor(context.resources, R.color._F2F2F2))
                }
                MotionEvent.ACTION_DOWN -> {
                    option.setBackgroundColor(ResourceUtils.getColor(context.resources, R.color._F2F2F2))
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    option.setBackgroundResource(R.drawable.lexueexercise_selector_option_background)
                }
            }
        }
        // Returning false leaves the event unconsumed, so the touched view still handles it
        // itself, including clicks.
        return false
    }
}
