package com.talretix.livechatting.chatting

import com.talretix.lexuelibrary.utils.JsonUtil
import com.talretix.lexueui.vo.livechatting.IMCustomMessageBean

class CustomMessageHelper {
    companion object {
        /**
         * Returns null on malformed JSON instead of throwing. Every isType check then returns
         * false.
         */
        fun parseJson(json: String): IMCustomMessageBean? {
            try {
                return JsonUtil.fromJson(json, IMCustomMessageBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        fun isType1(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 1
        }

        fun isType2(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 2
        }

        fun isType3(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 3
        }

        fun isType4(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 4
        }

        fun isType5(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 5
        }

        fun isType6(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 6
        }

        fun isType12(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 12
        }

        /**
         * 13 is the same value ChattingFragment treats as an announcement when reading history.
         */
        fun isType13(messageBean: IMCustomMessageBean?): Boolean {
            return messageBean != null && messageBean.messageType == 13
        }

    }
}
