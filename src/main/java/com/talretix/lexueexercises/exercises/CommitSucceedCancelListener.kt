/*
 * Click listener whose onClick does nothing, given to the commit-succeeded dialog.
 */
package com.talretix.lexueexercises.exercises

import android.view.View

internal object CommitSucceedCancelListener : View.OnClickListener {

  override fun onClick(v: View?) {

  }

}
