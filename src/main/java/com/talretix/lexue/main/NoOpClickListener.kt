/*
 * A click listener that does nothing, passed with the update dialog's cancel text in
 * LexueActivity.
 */
package com.talretix.lexue.main

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
