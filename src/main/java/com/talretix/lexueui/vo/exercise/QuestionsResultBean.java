/*
 * Per-question outcome inside an exercise result, mapping the numeric answerStatus onto four
 * boolean checks and questionType onto one.
 */
package com.talretix.lexueui.vo.exercise;

public class QuestionsResultBean {

    /**
     * At most one of isCorrect (1), isError (2), isUncomplete (3) and isComplete (4) is true; the
     * default 0 or any other code makes all four false, so callers need a fallback branch.
     */
    private int answerStatus;
    private long questionId;
    private int questionType;
    private int rank;

    public int getAnswerStatus() {
        return answerStatus;
    }

    public long getQuestionId() {
        return questionId;
    }

    public int getQuestionType() {
        return questionType;
    }

    public int getRank() {
        return rank;
    }

    public boolean isComplete() {
        return answerStatus == 4;
    }

    public boolean isCorrect() {
        return answerStatus == 1;
    }

    public boolean isError() {
        return answerStatus == 2;
    }

    /**
     * Only questionType 6 returns true.
     */
    public boolean isMixType() {
        return questionType == 6;
    }

    public boolean isUncomplete() {
        return answerStatus == 3;
    }

    public void setAnswerStatus(int answerStatus) {
        this.answerStatus = answerStatus;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
