/*
 * Provides a shared no-op click listener, handed to dialog buttons that should run no code of
 * their own.
 */
package com.talretix.lexue.mine

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
