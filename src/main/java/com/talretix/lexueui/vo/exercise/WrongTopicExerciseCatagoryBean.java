/*
 * Response grouping the student's wrong answers by course: data.list holds one entry per course
 * with its id, name and error count, all read-only once the response is read.
 */
package com.talretix.lexueui.vo.exercise;

import com.talretix.lexuelibrary.base.BaseBean;

import java.util.List;

public class WrongTopicExerciseCatagoryBean extends BaseBean {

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
         * A course with the number of questions the student got wrong in it.
         */
        public static class ListBean {

            private long courseId;
            private String courseName;
            /**
             * A plain int; an entry whose count is 0 stays in the list, since nothing here filters
             * entries.
             */
            private int errorQuestionAmount;

            public long getCourseId() {
                return courseId;
            }

            public String getCourseName() {
                return courseName;
            }

            public int getErrorQuestionAmount() {
                return errorQuestionAmount;
            }
        }
    }
}
