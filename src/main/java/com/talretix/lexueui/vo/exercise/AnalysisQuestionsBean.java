/*
 * Holds one sub-question with its answer, reference answer, options and correctness data. It can
 * copy itself into an ExerciseAnalysisBean.DataBean, so it can be shown by the same code as a
 * top-level analysis item. Nested beans and lists are held by reference, and small boolean helpers
 * read the numeric type and finish codes. The class is Serializable, so when an instance is
 * written out, every non-transient object it holds must be serializable too.
 */
package com.talretix.lexueui.vo.exercise;

import java.io.Serializable;
import java.util.List;

public class AnalysisQuestionsBean implements Serializable {
    /**
     * Changing this value makes instances serialized earlier fail to deserialize, with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 42L;

    private long id;
    private String stemName;
    private int questionType;
    private int rank;
    private AnswerBean answer;
    private int degreeOfDifficulty;
    private int answerStatus;
    private String analysis;
    private ReferenceAnswerBean referenceAnswer;
    private List<OptionsBean> options;
    private List<String> courseSections;
    /**
     * toExerciseAnalysisData passes on this same list reference, not a copy.
     */
    private List<Integer> fillAnswerIsRightList;
    /**
     * Kept as an int, and isFinish() maps it to a boolean. It is the one field that
     * toExerciseAnalysisData does not carry over.
     */
    private int isFinish;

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

    public int getIsFinish() {
        return isFinish;
    }

    public List<OptionsBean> getOptions() {
        return options;
    }

    public int getQuestionType() {
        return questionType;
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
     * True only for questionType 3. isMixType checks for 6, so a question can satisfy at most one
     * of the two helpers.
     */
    public boolean isFillinType() {
        return questionType == 3;
    }

    /**
     * Only 1 counts as finished; the default 0 reads as not finished.
     */
    public boolean isFinish() {
        return isFinish == 1;
    }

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

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

    public void setOptions(List<OptionsBean> options) {
        this.options = options;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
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

    /**
     * Copies twelve fields into a new DataBean. Lists and nested beans are shared, not cloned, so
     * editing the result's options list also changes this object. isFinish is not copied, and the
     * result's questions list stays null.
     */
    public ExerciseAnalysisBean.DataBean toExerciseAnalysisData() {
        ExerciseAnalysisBean.DataBean bean = new ExerciseAnalysisBean.DataBean();
        bean.setId(id);
        bean.setStemName(stemName);
        bean.setQuestionType(questionType);
        bean.setRank(rank);
        bean.setAnswer(answer);
        bean.setOptions(options);
        bean.setDegreeOfDifficulty(degreeOfDifficulty);
        bean.setAnswerStatus(answerStatus);
        bean.setAnalysis(analysis);
        bean.setReferenceAnswer(referenceAnswer);
        bean.setCourseSections(courseSections);
        bean.setFillAnswerIsRightList(fillAnswerIsRightList);
        return bean;
    }
}
