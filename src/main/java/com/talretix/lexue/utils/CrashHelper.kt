/*
 * Sets up crash reporting with the Bugly SDK. Each crash report gets an extra map entry holding
 * the X5 WebView crash message, plus a fixed extra data payload. The strategy holding these
 * callbacks is built first and then passed to initCrashReport together with the app id.
 */
package com.talretix.lexue.utils

import android.content.Context
import com.talretix.lexue.config.BizConstant
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.WebView

class CrashHelper {

    companion object {

        fun init(context: Context) {
            // The application context is used so the long-lived callbacks do not hold an activity.
            val appContext = context.applicationContext
            val strategy = CrashReport.UserStrategy(appContext).apply {
                setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
                    override fun onCrashHandleStart(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): MutableMap<String, String> {
                        val ret = mutableMapOf<String, String>()
                        val extraMessageX5 = WebView.getCrashExtraMessage(appContext)
                        ret["x5crashInfo"] = extraMessageX5
                        return ret
                    }

                    // Returns the fixed text as UTF-8 bytes, or null if encoding throws.
                    override fun onCrashHandleStart2GetExtraDatas(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): ByteArray? {
                        return try {
                            "Extra data.".toByteArray(Charsets.UTF_8)
                        } catch (e: Exception) {
                            null
                        }

                    }
                })
            }
            // The false argument turns off the SDK debug mode.
            CrashReport.initCrashReport(appContext, BizConstant.BUGLY_APP_ID, false, strategy)
        }
    }
}
