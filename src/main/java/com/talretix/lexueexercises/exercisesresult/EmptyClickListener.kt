/*
 * Click listener that does nothing, passed last to the back-press confirmation dialog.
 */
package com.talretix.lexueexercises.exercisesresult

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
