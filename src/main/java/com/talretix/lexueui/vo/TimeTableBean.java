/*
 * Response of the timetable request: data.list holds one entry per arranged lesson, with its date,
 * its time strings, the course, the teacher and the video resource. Each entry turns three integer
 * codes into yes/no checks: one for the course type, three for the live status and two for
 * attendance.
 */
package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

import java.util.List;

public class TimeTableBean extends BaseBean {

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
         * One lesson of the timetable: arrangeDate "yyyy-MM-dd", startTime/endTime "HH:mm".
         * courseType: 1 recorded, 2 live. liveStatus: 1 not started, 2 living, 3 ended.
         * attendStatus: 0 not yet, 1 attended, 2 absent.
         */
        public static class ListBean {

            /**
             * Date and times stay strings and nothing here parses them. Comparing them as text
             * works only while they stay zero-padded: "09:30" sorts before "10:00", but "9:30"
             * would sort after it.
             */
            private String arrangeDate;
            private String startTime;
            private String endTime;
            private long courseId;
            private String courseName;
            private String teacherName;
            private long videoResourceId;
            private int courseType;
            private int liveStatus;
            private int attendStatus;

            public String getArrangeDate() {
                return arrangeDate;
            }

            public String getStartTime() {
                return startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public long getCourseId() {
                return courseId;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getTeacherName() {
                return teacherName;
            }

            public long getVideoResourceId() {
                return videoResourceId;
            }

            /**
             * Any courseType other than 2, including 1, counts as not live.
             */
            public boolean isLiveType() {
                return courseType == 2;
            }

            /**
             * The live status checks read liveStatus whatever the course type, and nothing here
             * ties them to isLiveType.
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

            /**
             * With attendStatus 0, both isNormal and isAbsence are false, and that pair of falses
             * is how a not-yet lesson shows.
             */
            public boolean isNormal() {
                return attendStatus == 1;
            }

            public boolean isAbsence() {
                return attendStatus == 2;
            }
        }
    }
}
