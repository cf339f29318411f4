/*
 * Holds an exercise's question list: one DataBean with the examination name, an elapsed time and a
 * flat list of QuestionsBean. ExaminationQuestionListBean, by contrast, splits its questions into
 * groups.
 */
package com.talretix.lexueui.vo.exercise;

import com.talretix.lexuelibrary.base.BaseBean;

import java.util.List;

public class ExerciseQuestionListBean extends BaseBean {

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
         * A long stored with no unit and no range check; setElapsedTime keeps a negative value as
         * given.
         */
        private long elapsedTime;
        private List<QuestionsBean> questions;

        public long getElapsedTime() {
            return elapsedTime;
        }

        public String getExaminationName() {
            return examinationName;
        }

        public List<QuestionsBean> getQuestions() {
            return questions;
        }

        public void setElapsedTime(long elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        public void setExaminationName(String examinationName) {
            this.examinationName = examinationName;
        }

        public void setQuestions(List<QuestionsBean> questions) {
            this.questions = questions;
        }

    }
}
