/*
 * Reads the distribution channel stamped into the installed package, logs how long the read took,
 * and falls back to "us" when no channel is found.
 */
package com.talretix.lexue.utils

import android.content.Context
import android.text.TextUtils
import com.leon.channel.helper.ChannelReaderUtil
import com.talretix.lexuelibrary.utils.LogUtils

class ChannelHelper {

    companion object {

        fun getChannelName(context: Context): String {
            val appContext = context.applicationContext
            val start = System.currentTimeMillis()
            val channel = ChannelReaderUtil.getChannel(appContext)
            LogUtils.d("ChannelInfo", "It cost ${System.currentTimeMillis() - start} to read channel info")
            // A null or empty channel gives "us", so the non-null assertion is reached only when
            // isEmpty is false.
            return if (TextUtils.isEmpty(channel)) "us" else channel!!
        }
    }
}
