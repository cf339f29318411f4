/*
 * Click listener whose onClick ignores the tapped view and does nothing.
 */
package com.talretix.lexue.main.timetable

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
