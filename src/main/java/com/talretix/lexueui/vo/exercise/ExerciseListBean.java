/*
 * Holds one page of exercise summaries. The wrapper extends BaseBean and holds a DataBean with a
 * PageBean and a list of ListBean entries. Each entry carries course and unit names and ids,
 * question counts, accuracy and status codes, and isCompleted reads the finish status. Counts and
 * accuracy are stored as given; no method here derives one from another or checks them against
 * each other.
 */
package com.talretix.lexueui.vo.exercise;

import com.talretix.lexuelibrary.base.BaseBean;
import com.talretix.lexuelibrary.base.PageBean;

import java.util.List;

public class ExerciseListBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Set separately from list, and nothing here ties the two together. A caller that replaces
         * one must also replace the other.
         */
        private PageBean page;
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public PageBean getPage() {
            return page;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        public static class ListBean {

            private long id;
            private String examinationName;
            private long courseUnitId;
            private String courseUnitName;
            private String courseName;
            private int questionCount;
            /**
             * Not checked against questionCount; a value above it, such as 12 of 10, is stored as
             * is.
             */
            private int finishQuestionCount;
            /**
             * An int, so any fraction must be rounded before setAccuracy is called. The class does
             * not compute accuracy from the two counts.
             */
            private int accuracy;
            /**
             * Read by isCompleted. Only 2 counts as completed, so 0 and 1 both read as not
             * completed.
             */
            private int finishStatus;
            /**
             * Exposed only as a raw int. Unlike finishStatus, it has no boolean helper, so callers
             * must compare the code themselves.
             */
            private int isPass;

            public int getAccuracy() {
                return accuracy;
            }

            public String getCourseName() {
                return courseName;
            }

            public long getCourseUnitId() {
                return courseUnitId;
            }

            public String getCourseUnitName() {
                return courseUnitName;
            }

            public String getExaminationName() {
                return examinationName;
            }

            public int getFinishQuestionCount() {
                return finishQuestionCount;
            }

            public int getFinishStatus() {
                return finishStatus;
            }

            public long getId() {
                return id;
            }

            public int getQuestionCount() {
                return questionCount;
            }

            public boolean isCompleted() {
                return finishStatus == 2;
            }

            public int getIsPass() {
                return isPass;
            }

            public void setIsPass(int isPass) {
                this.isPass = isPass;
            }

            public void setAccuracy(int accuracy) {
                this.accuracy = accuracy;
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

            public void setExaminationName(String examinationName) {
                this.examinationName = examinationName;
            }

            public void setFinishQuestionCount(int finishQuestionCount) {
                this.finishQuestionCount = finishQuestionCount;
            }

            public void setFinishStatus(int finishStatus) {
                this.finishStatus = finishStatus;
            }

            public void setId(long id) {
                this.id = id;
            }

            public void setQuestionCount(int questionCount) {
                this.questionCount = questionCount;
            }

        }
    }
}
