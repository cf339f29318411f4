/*
 * Supplies the OSS SDK with temporary STS credentials by fetching them from the app server
 * whenever the SDK asks for a federation token. The request runs synchronously on the calling
 * thread, the body is decoded the same way EncryptedResponseConverter decodes encrypt_data, and
 * the parsed STSTokenBean becomes an OSSFederationToken.
 */
package com.talretix.lexue.main.biz

import android.content.Context
import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.utils.JsonUtil
import com.talretix.lexueui.vo.STSTokenBean
import org.json.JSONException
import org.json.JSONObject

class StsCredentialProvider(context: Context) : OSSFederationCredentialProvider() {

    private val encrypter = HttpRequestEncrypter(context)

    override fun getFederationToken(): OSSFederationToken? {
        try {
            // execute blocks until the response arrives; a null body is turned into a
            // ClientException.
            val responseBody = RxHttpService.get("api/aliyun/stsToken")
                    .buildCall()
                    .execute()
                    .body() ?: throw ClientException("")
            val stsRespStr = responseBody.string()
            var decodedStr: String? = stsRespStr
            try {
                val encryptStr = JSONObject(stsRespStr).optString("encrypt_data")
                if (!TextUtils.isEmpty(encryptStr)) {
                    decodedStr = encrypter.decode(encryptStr)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val stsTokenBean: STSTokenBean = JsonUtil.fromJson(decodedStr, STSTokenBean::class.java) ?: throw ClientException("")
            // A token is returned only when the server reports success and includes data;
            // otherwise the status and message go into the exception text.
            if (stsTokenBean.isSuccessful && stsTokenBean.data != null) {
                return OSSFederationToken(stsTokenBean.data.accessKeyId, stsTokenBean.data.accessKeySecret,
                        stsTokenBean.data.securityToken, stsTokenBean.data.expiration)
            } else {
                throw ClientException("ErrorCode: " + stsTokenBean.status
                        + "| ErrorMessage: " + stsTokenBean.msg)
            }
        } catch (e: Exception) {
            // This also wraps the ClientExceptions thrown above, so callers see them as the cause
            // of another ClientException.
            throw ClientException(e)
        }
    }
}
