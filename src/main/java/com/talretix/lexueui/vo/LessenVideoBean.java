package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

public class LessenVideoBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * A video to play (durations in s; videoNoniusTime is where the student stopped).
     */
    public static class DataBean {

        private long id;
        private String courseName;
        private String coverUrl;
        private String videoUrl;
        private long videoDuration;
        private long videoNoniusTime;

        public long getId() {
            return id;
        }

        public String getCourseName() {
            return courseName;
        }

        public String getCoverUrl() {
            return coverUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public long getVideoDuration() {
            return videoDuration;
        }

        public long getVideoNoniusTime() {
            return videoNoniusTime;
        }

        /**
         * The mark of the last thing learned in a course.
         */
        public String generateMark(long lessenId) {
            return "video_" + lessenId + "_" + id;
        }
    }
}
