/*
 * Describes one question in an exercise sequence, pairing a record id with the question's own
 * questionId, its rank, its stem and options, and a finished flag. For the type tested by
 * isMixType, the questions list holds SubMixQuestion entries that name each sub-question by id and
 * type only and carry no stem or options of their own. The boolean helpers read the raw int codes,
 * so a missing code always falls back to false.
 */
package com.talretix.lexueui.vo.exercise;

import java.util.List;

public class QuestionsBean {

    /**
     * id and questionId are kept as separate values, and nothing here ties one to the other.
     */
    private long id;
    /**
     * Raw int behind isFinish(); Java lets the field and the boolean method share a name, and
     * getIsFinish() returns the raw value.
     */
    private int isFinish;
    private List<OptionsBean> options;
    private long questionId;
    private int questionType;
    private int rank;
    private String stemName;
    private List<SubMixQuestion> questions;

    public long getId() {
        return id;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public List<OptionsBean> getOptions() {
        return options;
    }

    public long getQuestionId() {
        return questionId;
    }

    public int getQuestionType() {
        return questionType;
    }

    public List<SubMixQuestion> getQuestions() {
        return questions;
    }

    public int getRank() {
        return rank;
    }

    public String getStemName() {
        return stemName;
    }

    /**
     * True only for questionType 3; it is false for 6 and for the default 0, so at most one of
     * isFillinType and isMixType holds for an instance.
     */
    public boolean isFillinType() {
        return questionType == 3;
    }

    /**
     * Only the value 1 counts as finished; 0 and any other code read as not finished.
     */
    public boolean isFinish() {
        return isFinish == 1;
    }

    public boolean isMixType() {
        return questionType == 6;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

    public void setOptions(List<OptionsBean> options) {
        this.options = options;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public void setQuestions(List<SubMixQuestion> questions) {
        this.questions = questions;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setStemName(String stemName) {
        this.stemName = stemName;
    }


    /**
     * Carries only the identifiers of one sub-question; its questionType is stored apart from the
     * parent's and is not checked against it.
     */
    public static class SubMixQuestion{

        private long questionId;
        private int questionType;

        public long getQuestionId() {
            return questionId;
        }

        public int getQuestionType() {
            return questionType;
        }

        public void setQuestionId(long questionId) {
            this.questionId = questionId;
        }

        public void setQuestionType(int questionType) {
            this.questionType = questionType;
        }
    }
}
