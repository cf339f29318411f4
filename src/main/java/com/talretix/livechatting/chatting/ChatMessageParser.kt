/*
 * Turns the JSON body of a custom chat message into an IMCustomMessageBean and classifies it by
 * messageType. Callers parse once, then ask the is* checks in turn. Each check takes a nullable
 * bean, so a failed parse passes straight through them.
 */
package com.talretix.livechatting.chatting

import com.talretix.lexuelibrary.utils.JsonUtil
import com.talretix.lexueui.vo.livechatting.IMCustomMessageBean

class ChatMessageParser {
    /**
     * The functions live in the companion, so callers use ChatMessageParser.parse(...) without an
     * instance.
     */
    companion object {
        /**
         * Returns null on malformed JSON instead of throwing. Every is* check then returns
         * false.
         */
        fun parse(json: String): IMCustomMessageBean? {
            // The catch covers every Exception, so a field of the wrong type ends the same way as
            // broken syntax: a printed stack trace and null.
            try {
                return JsonUtil.fromJson(json, IMCustomMessageBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Each check compares messageType with its own fixed code, and no two codes are equal, so
         * a bean matches at most one check; a type with no check, such as 7, matches none.
         */
        fun isStreamStart(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 1
        }

        fun isStreamStop(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 2
        }

        fun isResetVideo(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 3
        }

        fun isMemberJoin(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 4
        }

        fun isMemberLeave(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 5
        }

        fun isBanMessage(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 6
        }

        fun isUnbanMessage(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 12
        }

        /**
         * 13 is the same value ChattingFragment treats as an announcement when reading history.
         */
        fun isAnnouncement(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 13
        }

    }
}
