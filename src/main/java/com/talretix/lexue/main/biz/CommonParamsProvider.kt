/*
 * Fills each outgoing parameter map with version, OS level, device model, channel, client type,
 * device id and a hash of the cached token, then lets the base ParamProcessor process it and
 * passes the result through HttpRequestEncrypter.encode. A given map is changed in place; a null
 * one is replaced by a new HashMap.
 */
package com.talretix.lexue.main.biz

import android.content.Context
import android.os.Build
import com.talretix.lexuelibrary.net.rxhttp.ParamProcessor
import com.talretix.lexuelibrary.utils.AndroidUtils
import com.talretix.lexuelibrary.utils.DeviceUtils
import com.talretix.lexueui.ui.UserDataStore

class CommonParamsProvider(private val context: Context) : ParamProcessor() {
    
    private val channel = ""
    private val encrypter = HttpRequestEncrypter(context)

    // adds the common client params, then sends everything encrypted
    override fun process(inParams: MutableMap<String, Any>?): Map<String, Any?>? {
        val params: MutableMap<String, Any> = inParams ?: HashMap()

        params["version"] = AndroidUtils.getVersionName(context)
        params["versioncode"] = AndroidUtils.getVersionCode(context).toString()
        // For example, SDK level 30 with release "11" gives "30_11".
        params["platformVersion"] = String.format("%d_%s", Build.VERSION.SDK_INT, Build.VERSION.RELEASE)
        params["model"] = Build.MODEL
        params["channel"] = channel
        params["clientType"] = 1
        params["imei"] = DeviceUtils.getDeviceId(context)
        // Only the token's hashCode is sent, as a decimal string.
        params["user_auth"] = "" + UserDataStore.getCachedToken(context).hashCode()

        val encryptParams = encrypter.encode(super.process(params))

        return encryptParams
    }
}
