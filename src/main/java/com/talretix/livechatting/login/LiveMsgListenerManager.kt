/*
 * Fans each live room message from the SDK out to every registered listener, in the order they
 * registered. One instance is created eagerly in the companion. Screens register with addListener
 * and stay in the list, held by strong reference, until they call removeListener.
 */
package com.talretix.livechatting.login

import com.tencent.TIMMessage
import com.tencent.TIMUserProfile
import com.tencent.livesdk.ILVCustomCmd
import com.tencent.livesdk.ILVLiveConfig
import com.tencent.livesdk.ILVText
import java.util.LinkedList

/**
 * A single shared instance is the SDK's message listener and fans the room's messages out to its
 * listeners.
 */
class LiveMsgListenerManager private constructor() : ILVLiveConfig.ILVLiveMsgListener {
    private val listeners = LinkedList<ILVLiveConfig.ILVLiveMsgListener>()

    fun addListener(listener: ILVLiveConfig.ILVLiveMsgListener) {
        // The contains check keeps a listener from being added twice, so it gets each message
        // once.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: ILVLiveConfig.ILVLiveMsgListener) {
        listeners.remove(listener)
    }

    override fun onNewTextMsg(text: ILVText<out ILVText<*>>?, SenderId: String?, userProfile: TIMUserProfile?) {
        // Iterating over a copy lets a listener add or remove listeners, itself included, during
        // the callback without a ConcurrentModificationException. Such changes take effect from
        // the next message.
        for (listener in LinkedList(listeners)) {
            listener.onNewTextMsg(text, SenderId, userProfile)
        }
    }

    override fun onNewCustomMsg(cmd: ILVCustomCmd?, id: String?, userProfile: TIMUserProfile?) {
        for (listener in LinkedList(listeners)) {
            listener.onNewCustomMsg(cmd, id, userProfile)
        }
    }

    override fun onNewOtherMsg(message: TIMMessage?) {
        for (listener in LinkedList(listeners)) {
            listener.onNewOtherMsg(message)
        }
    }

    companion object {
        private val instance = LiveMsgListenerManager()

        fun getInstance(): LiveMsgListenerManager {
            return instance
        }
    }
}
