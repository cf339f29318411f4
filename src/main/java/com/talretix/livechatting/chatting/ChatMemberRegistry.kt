package com.talretix.livechatting.chatting

import com.tencent.ilivesdk.ILiveCallBack
import com.tencent.ilivesdk.core.ILiveLoginManager

/** The chat (IM) account of the logged-in student: its login, its member id, and its logout. */
object ChatMemberRegistry {
    private var memberId: String? = null

    /** True once the IM login succeeded, until logout or being taken offline. */
    fun isReady(): Boolean {
        return memberId != null && ILiveLoginManager.getInstance().myUserId == memberId
    }

    fun login(identifier: String, userSig: String, callBack: ILiveCallBack<Any>) {
        ILiveLoginManager.getInstance().iLiveLogin(identifier, userSig, object : ILiveCallBack<Any> {
            override fun onSuccess(data: Any) {
                memberId = identifier
                callBack.onSuccess(data)
            }

            override fun onError(module: String, errCode: Int, errMsg: String) {
                callBack.onError(module, errCode, errMsg)
            }
        })
    }

    fun currentMemberId(): String? {
        return memberId
    }

    fun isSelfMember(memberId: String?): Boolean {
        return memberId != null && memberId == this.memberId
    }

    /** Gives the chat profile the new photo. */
    fun register(photoUrl: String) {
        ChatUserStore.setPhoto(photoUrl)
    }

    /** Logs the chat account out, as the student logs out. */
    fun clear() {
        memberId = null
        ILiveLoginManager.getInstance().iLiveLogout(null)
    }
}
