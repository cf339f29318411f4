/*
 * Sets up the live SDK and records that it did so. initSdk configures the capture mode, logging,
 * the SDK core, the IM channel and the live manager in that order, and then raises a
 * companion-level flag. Other code reads the flag with isSdkReadyFlag or changes it with
 * setSdkReadyFlag. The flag is plain shared state on the companion, so it stays set until someone
 * resets it.
 */
package com.talretix.livechatting

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import com.talretix.livechatting.login.LiveMsgListenerManager
import com.tencent.ilivesdk.ILiveSDK
import com.tencent.ilivesdk.adapter.CommonConstants
import com.tencent.ilivesdk.core.ILiveLog
import com.tencent.livesdk.ILVLiveConfig
import com.tencent.livesdk.ILVLiveManager

class LiveSdkManager {
    companion object {
        private var isSdkReady: Boolean = false

        fun initSdk(context: Context, sdkAppId: Int, accountType: Int) {
            // The SDK receives the application context even when an Activity is passed in.
            val applicationContext = context.applicationContext
            ILiveSDK.getInstance().setCaptureMode(1)

            // SDK logging depends on write access to external storage. Below API 23 the check is
            // skipped and the flag stays false, so logs are off on those devices.
            var hasStoragePermission = false
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    hasStoragePermission = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            ILiveLog.setLogLevel(if (hasStoragePermission) ILiveLog.TILVBLogLevel.DEBUG else ILiveLog.TILVBLogLevel.OFF)
            ILiveLog.setLogPrint(hasStoragePermission)
            ILiveSDK.getInstance().initSdk(applicationContext, sdkAppId, accountType)
            ILiveSDK.getInstance().setChannelMode(CommonConstants.E_ChannelMode.E_ChannelIMSDK)
            val config = ILVLiveConfig()
            // The live message listener singleton is attached to the config before init, so the
            // manager is created with it.
            config.setLiveMsgListener(LiveMsgListenerManager.getInstance())
            ILVLiveManager.getInstance().init(config)
            // The flag is raised last, so if any SDK call above throws, it stays false.
            setSdkReadyFlag(true)
        }

        fun setSdkReadyFlag(flag: Boolean) {
            isSdkReady = flag
        }

        fun isSdkReadyFlag(): Boolean {
            return isSdkReady
        }
    }
}
