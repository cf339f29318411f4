/*
 * Click listener that does nothing, passed last to the retake confirmation dialog.
 */
package com.talretix.lexueexercises.exercisesresult

import android.view.View

object EmptyClickListenerTwo : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
