/*
 * Holds a finished examination's result: one DataBean with the examination id and name, rank,
 * number, total and objective scores, elapsed time and grouped per-question results. The groups
 * mirror those in ExaminationQuestionListBean but hold QuestionsResultBean entries and have no
 * group id. So this class cannot tie a result group to a question group by id.
 */
package com.talretix.lexueui.vo.exercise;

import com.talretix.lexuelibrary.base.BaseBean;

import java.util.List;

public class ExaminationResultListBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private long id;
        private String examinationName;
        /**
         * rank and number are plain ints with no link enforced between them. A rank larger than
         * number is stored without complaint, because the setters do no checks.
         */
        private int rank;
        private int number;
        /**
         * An int here, while ExaminationListBean stores score as a long. Passing a long into
         * setScore needs a cast that drops any bits above the int range.
         */
        private int score;
        private int objectiveScore;
        /**
         * setElapsedTime stores this value with no range check, so a negative value is kept as
         * given.
         */
        private long elapsedTime;
        private List<ExaminationGroupsBean> examinationGroups;

        public long getElapsedTime() {
            return elapsedTime;
        }

        public List<ExaminationGroupsBean> getExaminationGroups() {
            return examinationGroups;
        }

        public String getExaminationName() {
            return examinationName;
        }

        public long getId() {
            return id;
        }

        public int getNumber() {
            return number;
        }

        public int getObjectiveScore() {
            return objectiveScore;
        }

        public int getRank() {
            return rank;
        }

        public int getScore() {
            return score;
        }

        public void setElapsedTime(long elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        public void setExaminationGroups(List<ExaminationGroupsBean> examinationGroups) {
            this.examinationGroups = examinationGroups;
        }

        public void setExaminationName(String examinationName) {
            this.examinationName = examinationName;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public void setObjectiveScore(int objectiveScore) {
            this.objectiveScore = objectiveScore;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setScore(int score) {
            this.score = score;
        }

        /**
         * Unlike the group in ExaminationQuestionListBean, this group has no id field.
         */
        public static class ExaminationGroupsBean {

            private String groupName;
            private List<QuestionsResultBean> questions;

            public String getGroupName() {
                return groupName;
            }

            public List<QuestionsResultBean> getQuestions() {
                return questions;
            }

            public void setGroupName(String groupName) {
                this.groupName = groupName;
            }

            public void setQuestions(List<QuestionsResultBean> questions) {
                this.questions = questions;
            }

        }
    }
}
