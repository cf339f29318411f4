/*
 * Adds an Authorization header carrying the cached token and a User-Agent ending in the app
 * version name to each request passing through this OkHttp interceptor. Headers.Builder.add
 * appends, so the request's existing headers are kept and a header already present under either
 * name is sent twice.
 */
package com.talretix.lexue.main.biz

import android.content.Context
import com.talretix.lexuelibrary.utils.AndroidUtils
import com.talretix.lexueui.ui.UserDataStore
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class AuthInterceptor(private val context: Context) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // Request customization: add request headers
        val requestBuilder = original.newBuilder()
        val headerBuilder = original.headers().newBuilder()
        val token = UserDataStore.getCachedToken(context)
        headerBuilder.add("Authorization", token)
        headerBuilder.add("User-Agent", "example-student-android-" + AndroidUtils.getVersionName(context))
        requestBuilder.headers(headerBuilder.build())

        val request = requestBuilder.build()
        return chain.proceed(request)
    }
}
