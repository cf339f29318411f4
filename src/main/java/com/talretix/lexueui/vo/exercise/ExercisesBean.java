/*
 * Describes one exercise for display: its stem text, its options, an answer object and, for the
 * type tested by isMixType, a list of sub-questions. The class is Serializable with a fixed
 * serialVersionUID, so an instance can be passed in serialized form; its options are OptionsBean,
 * which is itself Serializable.
 */
package com.talretix.lexueui.vo.exercise;

import java.io.Serializable;
import java.util.List;

public class ExercisesBean implements Serializable{

    private static final long serialVersionUID = 42L;
    private AnswerBean answer;
    private long id;
    private List<OptionsBean> options;
    private int questionType;
    private List<AnalysisQuestionsBean> questions;
    private String stemName;

    public AnswerBean getAnswer() {
        return answer;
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

    public String getStemName() {
        return stemName;
    }

    /**
     * Only questionType 6 counts; any other value, including the default 0 when the type is
     * missing, returns false.
     */
    public boolean isMixType() {
        return questionType == 6;
    }

    public void setAnswer(AnswerBean answer) {
        this.answer = answer;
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

    public void setStemName(String stemName) {
        this.stemName = stemName;
    }
}
