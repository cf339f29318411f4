package com.talretix.livechatting.chatting

import com.talretix.lexueui.vo.livechatting.LiveAnnouncementBean

/** One row of the chat list: a text or an announcement, with its sender as the list shows it. */
class ChatMessage {
    /** Epoch milliseconds. */
    var timestamp = 0L
    var text = ""
    var isSelf = false
    var memberId = ""
    var isTeacher = false
    var isHeadTeacher = false
    var type = MessageType.Txt
    var portraitUrl: String? = null
    var nickName: String? = null
    var announcement: LiveAnnouncementBean.DataBean? = null
}
