/*
 * Click listener that does nothing, used for the exit dialog's second button.
 */
package com.talretix.lexueexercises.exercises

import android.view.View

internal object ExitDialogNoOpListener : View.OnClickListener {

  override fun onClick(v: View?) {

  }

}
