/*
 * Fans out forced-offline events from the live login manager to registered listeners through one
 * shared instance, which LiveEntry installs as the SDK's user status listener after login.
 * addListener ignores duplicates, and onForceOffline loops over a copy of the list, so a listener
 * may remove itself during the callback.
 */
package com.talretix.livechatting.login

import com.talretix.lexuelibrary.utils.LogUtils
import com.tencent.ilivesdk.core.ILiveLoginManager
import java.util.LinkedList

class StatusListenerDispatcher private constructor() : ILiveLoginManager.TILVBStatusListener {
    private val listeners = LinkedList<ILiveLoginManager.TILVBStatusListener>()

    fun addListener(listener: ILiveLoginManager.TILVBStatusListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: ILiveLoginManager.TILVBStatusListener) {
        listeners.remove(listener)
    }

    override fun onForceOffline(code: Int, message: String) {
        LogUtils.info("im account is kicked out")
        for (listener in LinkedList(listeners)) {
            listener.onForceOffline(code, message)
        }
    }

    companion object {
        private val instance = StatusListenerDispatcher()

        fun getInstance(): StatusListenerDispatcher {
            return instance
        }
    }
}
