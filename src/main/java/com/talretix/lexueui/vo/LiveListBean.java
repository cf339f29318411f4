/*
 * Response of a live lesson list request: the BaseBean envelope wraps a data object whose list
 * holds one entry per live lesson. Each entry exposes its course, cover and time fields and turns
 * its integer liveStatus into three yes/no checks.
 */
package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

import java.util.List;

public class LiveListBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * A live lesson (times in ms). liveStatus: 1 not started, 2 living, 3 ended.
         */
        public static class ListBean {

            private long courseId;
            private String courseName;
            private String coverUrl;
            private long startTime;
            private long endTime;
            private int liveStatus;

            public long getCourseId() {
                return courseId;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getCoverUrl() {
                return coverUrl;
            }

            public long getStartTime() {
                return startTime;
            }

            public long getEndTime() {
                return endTime;
            }

            /**
             * Each status check tests one value, so at most one of the three is true; a liveStatus
             * outside 1 to 3, such as 0, makes all three false.
             */
            public boolean willStart() {
                return liveStatus == 1;
            }

            public boolean isLiving() {
                return liveStatus == 2;
            }

            public boolean isEnd() {
                return liveStatus == 3;
            }
        }
    }
}
