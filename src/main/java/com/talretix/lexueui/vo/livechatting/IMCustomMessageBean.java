/*
 * Parses the payload of a custom instant message. messageType is a code for the kind of message,
 * and messageContent holds every field any kind may use: sender details, ban status, room and
 * title, and live stream state. A field that a given message does not send keeps its Java default,
 * null for strings and 0 for numbers, so isBan() and isStreaming() both report false for it.
 * Callers read messageType first and then only the content fields that apply.
 */
package com.talretix.lexueui.vo.livechatting;

public class IMCustomMessageBean {

    private MessageContentBean messageContent;
    /**
     * A plain int code with no helper methods here; callers branch on it themselves.
     */
    private int messageType;

    public MessageContentBean getMessageContent() {
        return messageContent;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageContent(MessageContentBean messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * One flat shape shared by all message kinds. It shares identityType, isLecturer, memberId,
     * nickName and portraitUrl with IMMsgHistoryBean rows and, with banStatus added, with
     * LiveMemberListBean rows, under the same names and types.
     */
    public static class MessageContentBean{
        private int banStatus;
        private String content;
        private long id;
        private int identityType;
        private int isLecturer;
        private String memberId;
        private String nickName;
        private String portraitUrl;
        /**
         * An int here, while LiveEnterBean.DataBean stores roomId as a long; comparing the two
         * widens this value to long first.
         */
        private int roomId;
        private String title;

        /**
         * liveStreamType推流是否成功的信息字段 -1 未开始推流 0 停止推流 1 正在推流
         */
        private int liveStreamType;
        /**
         * Null unless the message carries it, even when liveStreamType is positive, so check both
         * before using it.
         */
        private String liveUrl;

        public int getBanStatus() {
            return banStatus;
        }

        public String getContent() {
            return content;
        }

        public long getId() {
            return id;
        }

        public int getIdentityType() {
            return identityType;
        }

        public int getIsLecturer() {
            return isLecturer;
        }

        public int getLiveStreamType() {
            return liveStreamType;
        }

        public String getLiveUrl() {
            return liveUrl;
        }

        public String getMemberId() {
            return memberId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPortraitUrl() {
            return portraitUrl;
        }

        public int getRoomId() {
            return roomId;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Only banStatus 1 reads as banned; 0 and any other code do not.
         */
        public boolean isBan() {
            return banStatus == 1;
        }

        /**
         * True for any stream type above 0 (1-4 are the pushing types LiveChattingActivity renders);
         * -1 (not started) and 0 (stopped) are not streaming. The field has no initializer here, so
         * an instance built without it starts at 0, unlike the -1 default in LiveEnterBean.
         */
        public boolean isStreaming(){
            return liveStreamType > 0;
        }

        public void setBanStatus(int banStatus) {
            this.banStatus = banStatus;
        }

        public void setContent(String content) {
            this.content = content;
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

        public void setLiveStreamType(int liveStreamType) {
            this.liveStreamType = liveStreamType;
        }

        public void setLiveUrl(String liveUrl) {
            this.liveUrl = liveUrl;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setPortraitUrl(String portraitUrl) {
            this.portraitUrl = portraitUrl;
        }

        public void setRoomId(int roomId) {
            this.roomId = roomId;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
