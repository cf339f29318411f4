/*
 * Routes links to screens. Http and https links open in the app's web view. Links with the app
 * scheme are matched on their authority: livechatting enters a live room by id, while an empty
 * authority or "index" does nothing. handleLink wraps dispatchLink and turns any failure into a
 * page-not-found toast. A pending URI can be parked in a process-wide static field and read back
 * until it is cleared.
 */
package com.talretix.lexue.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.talretix.lexue.R
import com.talretix.lexueui.ui.Navigator
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.utils.ValueParser
import com.talretix.livechatting.LiveEntry

class DeepLink {

    companion object {

        private var pendingUri: Uri? = null

        fun getPendingUri() = pendingUri

        fun setPendingUri(uri: Uri?) {
            pendingUri = uri
        }

        fun clearPendingUri() {
            setPendingUri(null)
        }

        /**
         * Opens the link, showing a toast when it cannot be handled.
         * */
        fun handleLink(context: Context, uri: Uri?) {
            try {
                dispatchLink(context, uri)
            } catch (e: Exception) {
                ToastUtils.showToast(context, R.string.page_not_found_error)
                e.printStackTrace()
            }
        }

        /**
         * @throws NullPointerException link is null or authority is null
         * @throws IllegalArgumentException link scheme is no match or link path is no match
         * */
        fun dispatchLink(context: Context, uri: Uri?) {
            if (uri == null) {
                throw NullPointerException("Link is null")
            }
            val scheme = uri.scheme
            if (isWebScheme(scheme)) {
                Navigator.openWebView(context, uri.toString(), "")
            } else if (isAppScheme(scheme)) {
                val authority = uri.authority
                if (authority == null) {
                    throw NullPointerException("Link authority is null")
                }
                when {
                    authority.isEmpty() || TextUtils.equals(authority, "index") -> {
                    }
                    // This authority is compared in lower case, so LiveChatting also matches,
                    // unlike the exact match for "index" above.
                    TextUtils.equals(authority.toLowerCase(), "livechatting") -> {
                        // pokexuetang://livechatting?id=xxxx
                        val idStr = uri.getQueryParameter("id")
                        // A missing or empty id skips entering the room without throwing.
                        if (!TextUtils.isEmpty(idStr)) {
                            // -1 is the fallback passed to parseLong for an id it cannot read.
                            LiveEntry.enterLive(context, ValueParser.parseLong(idStr, -1))
                        }
                    }
                    else -> {
                        throw IllegalArgumentException("Link path is no match")
                    }
                }
            } else {
                throw IllegalArgumentException("Link scheme is no match")
            }
        }

        /**
         * The scheme comparison is exact and case-sensitive.
         */
        fun isAppScheme(scheme: String): Boolean {
            return TextUtils.equals("pokexuetang", scheme)
        }

        fun isWebScheme(scheme: String): Boolean {
            return TextUtils.equals("http", scheme) || TextUtils.equals("https", scheme)
        }
    }
}
