/*
 * Carries what is needed to enter a live session: a BaseBean envelope with a DataBean naming the
 * course and unit, the room, the play URL and the live flags. Both classes are Serializable with
 * fixed serialVersionUID values. DataBean must stay Serializable because LiveEnterBean holds it in
 * a field, and Java serialization throws NotSerializableException when it meets a field value that
 * is not serializable.
 */
package com.talretix.lexueui.vo.livechatting;

import com.talretix.lexuelibrary.base.BaseBean;

import java.io.Serializable;

public class LiveEnterBean extends BaseBean implements Serializable{


    private static final long serialVersionUID = 42L;

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable{

        private static final long serialVersionUID = 42L;

        private String courseName;
        private long courseUnitId;
        private String courseUnitName;
        /**
         * A raw int with no helper, kept apart from liveStreamType; nothing here keeps the two
         * consistent.
         */
        private int isLive;
        /**
         * liveStreamType推流是否成功的信息字段 -1 未开始推流 0 停止推流 1 正在推流
         */
        private int liveStreamType = -1;
        private String liveUrl;
        /**
         * A long here, unlike the int roomId in IMCustomMessageBean's content.
         */
        private long roomId;

        public String getCourseName() {
            return courseName;
        }

        public long getCourseUnitId() {
            return courseUnitId;
        }

        public String getCourseUnitName() {
            return courseUnitName;
        }

        public int getIsLive() {
            return isLive;
        }

        /**
         * Returns -1 when the bean was built through its constructor and the field was never set,
         * because the initializer runs first; isStreaming() then reads false.
         */
        public int getLiveStreamType() {
            return liveStreamType;
        }

        public String getLiveUrl() {
            return liveUrl;
        }

        public long getRoomId() {
            return roomId;
        }

        /**
         * True for any stream type above 0 (1-4 are the pushing types LiveChattingActivity renders);
         * -1 (not started) and 0 (stopped) are not streaming.
         */
        public boolean isStreaming(){
            return liveStreamType > 0;
        }

        public void setCourseName(String courseName) {
            this.courseName = courseName;
        }

        public void setCourseUnitId(long courseUnitId) {
            this.courseUnitId = courseUnitId;
        }

        public void setCourseUnitName(String courseUnitName) {
            this.courseUnitName = courseUnitName;
        }

        public void setIsLive(int isLive) {
            this.isLive = isLive;
        }

        public void setLiveStreamType(int liveStreamType) {
            this.liveStreamType = liveStreamType;
        }

        public void setLiveUrl(String liveUrl) {
            this.liveUrl = liveUrl;
        }

        public void setRoomId(long roomId) {
            this.roomId = roomId;
        }
    }
}
