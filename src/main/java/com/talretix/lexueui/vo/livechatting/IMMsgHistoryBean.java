/*
 * Holds a page of past chat messages. BaseBean is extended with a DataBean that carries a list of
 * ListBean rows, each with sender identity, message body, sequence number and send time.
 * timeInMillis() turns the stored time into milliseconds, the unit that java.util.Date and
 * System.currentTimeMillis() use.
 */
package com.talretix.lexueui.vo.livechatting;

import com.talretix.lexuelibrary.base.BaseBean;

import java.util.List;

public class IMMsgHistoryBean extends BaseBean{

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Null when the response has no list; no ordering by msgSeq or msgTime is applied here, so
         * rows stay in the order they were parsed.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            private long id;
            private int identityType;
            private int isLecturer;
            private String memberId;
            /**
             * Kept as a raw string; nothing in this class parses it into IMTxMsgBean or
             * IMCustomMessageBean.
             */
            private String msgBody;
            /**
             * msgSeq and msgTime are stored independently, and nothing here checks that a higher
             * sequence has a later time.
             */
            private long msgSeq;
            private long msgTime;
            private String nickName;
            private String portraitUrl;

            public long getId() {
                return id;
            }

            /**
             * 身份类型 0 普通学生 1 助教 2 老师 3班主任 4工作人员
             */
            public int getIdentityType() {
                return identityType;
            }

            /**
             * 是否主讲 0:非主讲 1：主讲
             */
            public int getIsLecturer() {
                return isLecturer;
            }

            public String getMemberId() {
                return memberId;
            }

            public String getMsgBody() {
                return msgBody;
            }

            public long getMsgSeq() {
                return msgSeq;
            }

            public long getMsgTime() {
                return msgTime;
            }

            public String getNickName() {
                return nickName;
            }

            public String getPortraitUrl() {
                return portraitUrl;
            }

            public void setId(long id) {
                this.id = id;
            }

            public void setIdentityType(int identityType) {
                this.identityType = identityType;
            }

            public void setIsLecturer(int isLecturer) {
                this.isLecturer = isLecturer;
            }

            public void setMemberId(String memberId) {
                this.memberId = memberId;
            }

            public void setMsgBody(String msgBody) {
                this.msgBody = msgBody;
            }

            public void setMsgSeq(long msgSeq) {
                this.msgSeq = msgSeq;
            }

            public void setMsgTime(long msgTime) {
                this.msgTime = msgTime;
            }

            public void setNickName(String nickName) {
                this.nickName = nickName;
            }

            public void setPortraitUrl(String portraitUrl) {
                this.portraitUrl = portraitUrl;
            }

            // msgTime is in seconds
            public long timeInMillis() {
                // The product is computed in long, so 1,700,000,000 seconds becomes
                // 1,700,000,000,000 milliseconds without overflow; the default 0 stays 0.
                return msgTime * 1000L;
            }
        }
    }
}
