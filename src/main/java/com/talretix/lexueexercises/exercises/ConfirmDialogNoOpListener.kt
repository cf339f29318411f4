/*
 * Click listener that does nothing, used for the commit confirmation's second button.
 */
package com.talretix.lexueexercises.exercises

import android.view.View

internal object ConfirmDialogNoOpListener : View.OnClickListener {

  override fun onClick(v: View?) {

  }

}
