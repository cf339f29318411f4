/*
 * Holds the question set for one examination: one DataBean with the examination name, a time value
 * and a list of groups. Each group holds its own list of QuestionsBean. To reach every question,
 * code goes from DataBean to getExaminationGroups and then to each group's getQuestions, and any
 * of these can be null if it was never set. Groups keep their list order; nothing here sorts them.
 */
package com.talretix.lexueui.vo.exercise;

import com.talretix.lexuelibrary.base.BaseBean;

import java.util.List;

public class ExaminationQuestionListBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String examinationName;
        /**
         * A long whose unit is not stated here; it is stored and returned unchanged.
         */
        private long examinationTime;
        private List<ExaminationGroupsBean> examinationGroups;

        public List<ExaminationGroupsBean> getExaminationGroups() {
            return examinationGroups;
        }

        public String getExaminationName() {
            return examinationName;
        }

        public long getExaminationTime() {
            return examinationTime;
        }

        public void setExaminationGroups(List<ExaminationGroupsBean> examinationGroups) {
            this.examinationGroups = examinationGroups;
        }

        public void setExaminationName(String examinationName) {
            this.examinationName = examinationName;
        }

        public void setExaminationTime(long examinationTime) {
            this.examinationTime = examinationTime;
        }

        public static class ExaminationGroupsBean {

            /**
             * Kept apart from the ids of the questions inside the group; this class does not link
             * the two.
             */
            private long id;
            private String groupName;
            private List<QuestionsBean> questions;

            public String getGroupName() {
                return groupName;
            }

            public long getId() {
                return id;
            }

            public List<QuestionsBean> getQuestions() {
                return questions;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public void setId(long id) {
                this.id = id;
            }

            public void setQuestions(List<QuestionsBean> questions) {
                this.questions = questions;
            }

        }
    }
}
