/*
 * Extends the base ResponseHelper so bodies holding an encrypt_data field are decoded before
 * caching decisions and JSON parsing. toJson first swaps each raw body for its decoded text, lets
 * the base class parse it into the requested type, then turns unsuccessful BaseBean results into
 * login handling or an error. shouldCache repeats the same decoding so unsuccessful bodies are not
 * cached.
 */
package com.talretix.lexue.main.biz

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.talretix.lexue.utils.LoginHelper
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.base.RequestExceptions
import com.talretix.lexuelibrary.net.rxhttp.HttpClient
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexuelibrary.net.rxhttp.ResponseHelper
import com.talretix.lexuelibrary.utils.JsonUtil
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexuelibrary.view.ThrottledClickListener
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.json.JSONException
import org.json.JSONObject

class EncryptedResponseConverter(private val context: Context) : ResponseHelper() {

    val encrypter = HttpRequestEncrypter(context)
    /**
     * Kept as fields so every 401 or 1003 response goes through the same ThrottledClickListener
     * instance rather than a new one per response.
     */
    val unauthorizedListener: ThrottledClickListener = object : ThrottledClickListener() {

        override fun onSingleClick(v: View?) {
            LoginHelper.handleUnauthorized(context)
        }
    }
    val kickedOutListener: ThrottledClickListener = object : ThrottledClickListener() {

        override fun onSingleClick(v: View?) {
            LoginHelper.handleKickedOut(context)
        }
    }

    override fun shouldCache(json: String?): Boolean {
        // Defaults to true, so a null body, a body whose decode returns null or a body that does
        // not parse as BaseBean leaves the decision to super.shouldCache alone.
        var baseBean = true
        if (null != json) {
            var decodeJson: String? = json

            try {
                // A body that is not a JSON object throws JSONException, which is logged and
                // leaves the raw text to be parsed as is.
                val encryptStr = JSONObject(json).optString("encrypt_data")
                if (!TextUtils.isEmpty(encryptStr)) {
                    decodeJson = encrypter.decode(encryptStr)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            
            if (null != decodeJson) {
                try {
                    baseBean = JsonUtil.fromJson(decodeJson, BaseBean::class.java).isSuccessful
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return super.shouldCache(json) && baseBean
    }

    override fun <T: Any?> toJson(
        rxHttp: HttpClient?,
        o: Observable<Result<String>>?,
        clazz: Class<T>
    ): Observable<Result<T>> { 
        // the payload may come wrapped in an encrypted "encrypt_data" field
        val mapResults = o?.map<Result<String>>(Function { result ->
            try {
                val encryptStr = JSONObject(result.body()).optString("encrypt_data")
                if (!TextUtils.isEmpty(encryptStr)) {
                    val decodeJson = encrypter.decode(encryptStr)
                    // A null decode result becomes an empty body, and the cache flag of the
                    // original result is carried over.
                    return@Function Result(decodeJson ?: "", result.isFromCache)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            
            result
        })

        return super.toJson(rxHttp, mapResults, clazz).map(Function {response ->
            
            val bean = response.body()

            // Only BaseBean results are checked; any other type passes through unchanged.
            if (bean is BaseBean) {
                
                if (!bean.isSuccessful) {
                    if (bean.status == 401) {
                        // For 401 and 1003 the login handler runs and the response is still
                        // emitted; any other failure is thrown, which the map operator delivers
                        // downstream as onError.
                        unauthorizedListener.onClick(null)
                    } else if (bean.status == 1003) {
                        kickedOutListener.onClick(null)
                    } else if (!TextUtils.isEmpty(bean.getMsg())) {
                        throw RequestExceptions.errorResponse(bean.getMsg())
                    } else {
                        // With no message the bean is logged and an exception with an empty
                        // message is thrown.
                        LogUtils.error(bean.info())
                        throw RequestExceptions.errorResponse("")
                    }
                }
            }
            
            response
        })
        
    }
}
