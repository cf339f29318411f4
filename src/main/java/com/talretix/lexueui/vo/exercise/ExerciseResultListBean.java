/*
 * Holds the result of one finished examination as a response envelope: BaseBean is extended with a
 * single data payload, and DataBean carries the summary figures together with one
 * QuestionsResultBean per question. Callers reach every figure through getData(), so a response
 * with no data yields null there, and each nested getter has to be guarded behind that check.
 */
package com.talretix.lexueui.vo.exercise;

import com.talretix.lexuelibrary.base.BaseBean;

import java.util.List;

public class ExerciseResultListBean extends BaseBean{

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * accuracy and classAccuracy are plain ints with no range check, so whatever scale the
         * response uses passes through unchanged; both read 0 when absent.
         */
        private int accuracy;
        private int classAccuracy;
        private long elapsedTime;
        private String examinationName;
        private long id;
        /**
         * Left null rather than empty when the response has no questions entry, so iterate only
         * after a null check.
         */
        private List<QuestionsResultBean> questions;

        public int getAccuracy() {
            return accuracy;
        }

        public int getClassAccuracy() {
            return classAccuracy;
        }

        public long getElapsedTime() {
            return elapsedTime;
        }

        public String getExaminationName() {
            return examinationName;
        }

        public long getId() {
            return id;
        }

        public List<QuestionsResultBean> getQuestions() {
            return questions;
        }

        public void setAccuracy(int accuracy) {
            this.accuracy = accuracy;
        }

        public void setClassAccuracy(int classAccuracy) {
            this.classAccuracy = classAccuracy;
        }

        public void setElapsedTime(long elapsedTime) {
            this.elapsedTime = elapsedTime;
        }

        public void setExaminationName(String examinationName) {
            this.examinationName = examinationName;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setQuestions(List<QuestionsResultBean> questions) {
            this.questions = questions;
        }
    }
}
