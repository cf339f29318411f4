/*
 * Supplies the file provider authority and the JavaScript interface for web pages. The interface
 * it builds reacts to a logout call from a page: it shows the page's message when one is given,
 * then logs the user out as kicked out.
 */
package com.talretix.lexue.utils

import android.content.Context
import android.text.TextUtils
import com.talretix.lexue.config.BizConstant
import com.talretix.lexuelibrary.utils.FileProviderHolder
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexueui.view.web.WebJsInterface

class WebBridge(val context: Context) : FileProviderHolder.FileProviderConfig{

    override fun getAuthority(): String = BizConstant.FILE_PROVIDER_LEXUE

    fun createJsCallback(): WebJsInterface {
        return object : WebJsInterface(context) {
            override fun onLogout(info: String) {
                // An empty message skips the toast, but the logout below still runs.
                if(!TextUtils.isEmpty(info)) {
                    ToastUtils.showToast(context, info)
                }
                LoginHelper.logoutForKickout(context)
            }
        }
    }

    /**
     * Returns a new interface object on each call.
     */
    override fun createJsInterface(): WebJsInterface {
        return createJsCallback()
    }
}
