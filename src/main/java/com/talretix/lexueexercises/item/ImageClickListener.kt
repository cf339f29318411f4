/*
 * Click handler that opens the given image URL in the full-size viewer through Navigator.
 */
package com.talretix.lexueexercises.item

import android.content.Context
import android.view.View
import com.talretix.lexueui.ui.Navigator

class ImageClickListener(private val context: Context, private val url: String) : View.OnClickListener {
    override fun onClick(v: View) {
        Navigator.openBigImage(context, url)
    }
}
