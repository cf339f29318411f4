/*
 * Click listener that dismisses its popup; tv_menu uses it while the question menu is open.
 */
package com.talretix.lexueexercises.exercises

import android.view.View
import android.widget.PopupWindow

internal class PopupDismissListener(private val window: PopupWindow) : View.OnClickListener {

  override fun onClick(v: View?) {
    window.dismiss()
  }
}
