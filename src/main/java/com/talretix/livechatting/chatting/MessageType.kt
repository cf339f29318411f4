package com.talretix.livechatting.chatting

/** Kinds of row in the chat list. */
enum class MessageType {
    Txt, Announcement
}
