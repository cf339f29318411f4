/*
 * Builds an OkHttp client that runs every request through an AuthInterceptor created with the
 * given context.
 */
package com.talretix.lexue.utils

import android.content.Context
import com.talretix.lexue.main.biz.AuthInterceptor
import okhttp3.OkHttpClient

class OkHttpHelper {
    companion object {
        fun createOkHttpClient(context: Context): OkHttpClient {
            val builder = OkHttpClient.Builder()
            builder.addInterceptor(AuthInterceptor(context))
            return builder.build()
        }
    }
}
