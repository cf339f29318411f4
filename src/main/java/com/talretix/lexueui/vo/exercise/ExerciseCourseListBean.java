/*
 * Response listing the courses that have exercises: data.list has one id and name per course.
 * Unlike the other list entries in these beans, this ListBean has setters.
 */
package com.talretix.lexueui.vo.exercise;

import com.talretix.lexuelibrary.base.BaseBean;

import java.util.List;

public class ExerciseCourseListBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {

            /**
             * The id is an int here, while the other beans hold course ids as long.
             */
            private int id;
            private String courseName;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getCourseName() {
                return courseName;
            }

            public void setCourseName(String courseName) {
                this.courseName = courseName;
            }
        }
    }
}
