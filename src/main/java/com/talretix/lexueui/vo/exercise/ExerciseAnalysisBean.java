/*
 * Carries the analysis of one exercise question. The wrapper extends BaseBean and holds one
 * Serializable DataBean with the question text, answer, reference answer, options, analysis and
 * correctness data. A mixed question keeps its parts in the questions list of
 * AnalysisQuestionsBean. Each part can produce another DataBean through toExerciseAnalysisData, so
 * the same reading code can show a whole question and each of its parts.
 */
package com.talretix.lexueui.vo.exercise;

import com.talretix.lexuelibrary.base.BaseBean;

import java.io.Serializable;
import java.util.List;

public class ExerciseAnalysisBean extends BaseBean implements Serializable {
    /**
     * Both this class and DataBean use 42L. Changing either one makes stored instances of that
     * class fail to deserialize.
     */
    private static final long serialVersionUID = 42L;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable{
        private static final long serialVersionUID = 42L;

        private long id;
        private String stemName;
        private int questionType;
        private int rank;
        private AnswerBean answer;
        private int degreeOfDifficulty;
        /**
         * Read through isError, which treats only 2 as an error, so 0 and 1 both give false.
         */
        private int answerStatus;
        private String analysis;
        private ReferenceAnswerBean referenceAnswer;
        private List<OptionsBean> options;
        private List<String> courseSections;
        /**
         * Stored by reference. When toExerciseAnalysisData fills it, it is the same list the
         * sub-question holds.
         */
        private List<Integer> fillAnswerIsRightList;
        /**
         * Stays null in beans built by toExerciseAnalysisData, since that method never sets it;
         * only setQuestions fills it.
         */
        private List<AnalysisQuestionsBean> questions;


        public String getAnalysis() {
            return analysis;
        }

        public AnswerBean getAnswer() {
            return answer;
        }

        public int getAnswerStatus() {
            return answerStatus;
        }

        public List<String> getCourseSections() {
            return courseSections;
        }

        public int getDegreeOfDifficulty() {
            return degreeOfDifficulty;
        }

        public List<Integer> getFillAnswerIsRightList() {
            return fillAnswerIsRightList;
        }

        public long getId() {
            return id;
        }

        public List<OptionsBean> getOptions() {
            return options;
        }

        public int getQuestionType() {
            return questionType;
        }

        public List<AnalysisQuestionsBean> getQuestions() {
            return questions;
        }

        public int getRank() {
            return rank;
        }

        public ReferenceAnswerBean getReferenceAnswer() {
            return referenceAnswer;
        }

        public String getStemName() {
            return stemName;
        }

        /**
         * Checks for exactly 2. ExerciseFetchAnswerBean.isCorrect checks for 1, so a status of 0
         * counts as neither error nor correct under these two helpers.
         */
        public boolean isError() {
            return answerStatus == 2;
        }

        /**
         * Uses the same code, 6, as AnalysisQuestionsBean.isMixType, so a copy made by
         * toExerciseAnalysisData gives the same answer.
         */
        public boolean isMixType() {
            return questionType == 6;
        }

        public void setAnalysis(String analysis) {
            this.analysis = analysis;
        }

        public void setAnswer(AnswerBean answer) {
            this.answer = answer;
        }

        public void setAnswerStatus(int answerStatus) {
            this.answerStatus = answerStatus;
        }

        public void setCourseSections(List<String> courseSections) {
            this.courseSections = courseSections;
        }

        public void setDegreeOfDifficulty(int degreeOfDifficulty) {
            this.degreeOfDifficulty = degreeOfDifficulty;
        }

        public void setFillAnswerIsRightList(List<Integer> fillAnswerIsRightList) {
            this.fillAnswerIsRightList = fillAnswerIsRightList;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setOptions(List<OptionsBean> options) {
            this.options = options;
        }

        public void setQuestionType(int questionType) {
            this.questionType = questionType;
        }

        public void setQuestions(List<AnalysisQuestionsBean> questions) {
            this.questions = questions;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setReferenceAnswer(ReferenceAnswerBean referenceAnswer) {
            this.referenceAnswer = referenceAnswer;
        }

        public void setStemName(String stemName) {
            this.stemName = stemName;
        }

    }

}
