/*
 * Bridges to the native library reqprocessor, loaded when this class is first initialized, and
 * wraps its e and d functions. encode turns a whole parameter map into JSON and replaces it with a
 * single encrypt_data entry holding e's output; decode hands a non-empty string to d.
 */
package com.talretix.lexue.main.biz

import android.content.Context
import android.text.TextUtils
import com.talretix.lexuelibrary.utils.JsonUtil

class HttpRequestEncrypter(val context: Context) {

    companion object {
        init {
            System.loadLibrary("reqprocessor")
        }
    }

    // implemented natively in libreqprocessor
    external fun e(data: String): String?
    
    external fun d(encryptData: String): String?

    fun encode(map: Map<String, Any?>?): Map<String, Any?>? {
        val encryptParams: MutableMap<String, Any?> = HashMap()
        // A null or empty map is returned unchanged, so no encrypt_data field is sent for it; a
        // null output from e becomes an empty value.
        if (map == null || map.isEmpty()) return map
        val jsonStr = JsonUtil.toJson(map)
        val encryptedStr = e(jsonStr)
        encryptParams["encrypt_data"] = encryptedStr ?: ""
        return encryptParams
    }
    
    fun decode(encryptedData: String): String? {
        if (TextUtils.isEmpty(encryptedData)) {
            return encryptedData
        }
        return d(encryptedData)
    }
}
