/*
 * Click listener that dismisses its dialog, but only when the dialog is non-null and showing; the
 * swipe guide uses it to close on tap.
 */
package com.talretix.lexueexercises.exercises

import android.app.AlertDialog
import android.view.View

internal class DialogDismissListener(private val dialog: AlertDialog?) : View.OnClickListener {

  override fun onClick(v: View?) {
    if (dialog != null && dialog.isShowing) {
      dialog.dismiss()
    }
  }

}
