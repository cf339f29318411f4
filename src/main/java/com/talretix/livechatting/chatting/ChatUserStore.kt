package com.talretix.livechatting.chatting

import com.talretix.lexuelibrary.utils.LogUtils
import com.tencent.TIMCallBack
import com.tencent.TIMFriendshipManager

/** The chat profile of the logged-in user (name and photo), which other room members see. */
object ChatUserStore {
    private val callBack = object : TIMCallBack {
        override fun onError(code: Int, desc: String?) {
            LogUtils.error("chat profile not set: $code $desc")
        }

        override fun onSuccess() {
            LogUtils.verbose("chat profile set")
        }
    }

    fun setName(name: String) {
        TIMFriendshipManager.getInstance().setNickName(name, callBack)
    }

    fun setPhoto(photo: String) {
        TIMFriendshipManager.getInstance().setFaceUrl(photo, callBack)
    }
}
