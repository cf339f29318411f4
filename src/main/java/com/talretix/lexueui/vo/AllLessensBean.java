/*
 * Response data for a student's list of courses: a BaseBean whose data holds a list of ListBean
 * entries. Each entry is a course with its cover, progress and the term it belongs to. Only
 * getters are declared, so callers cannot change the values. Numeric fields read 0 and references
 * read null when they were never filled.
 */
package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

import java.util.List;

public class AllLessensBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The list is null unless it was filled; nothing here substitutes an empty list.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * A course of the student, with the term it belongs to (times in ms).
         */
        public static class ListBean {

            private long id;
            private String courseName;
            private String coverUrl;
            /**
             * lastFinishUnitNumber and learningProgress are plain ints with no range enforced
             * here.
             */
            private int lastFinishUnitNumber;
            private int learningProgress;
            private long semesterId;
            private String semesterName;
            /**
             * The term bounds are in ms, so they can be compared directly with
             * System.currentTimeMillis().
             */
            private long semesterStartTime;
            private long semesterEndTime;

            public long getId() {
                return id;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getCoverUrl() {
                return coverUrl;
            }

            public int getLastFinishUnitNumber() {
                return lastFinishUnitNumber;
            }

            public int getLearningProgress() {
                return learningProgress;
            }

            public long getSemesterId() {
                return semesterId;
            }

            public String getSemesterName() {
                return semesterName;
            }

            public long getSemesterStartTime() {
                return semesterStartTime;
            }

            public long getSemesterEndTime() {
                return semesterEndTime;
            }
        }
    }
}
