/*
 * Holds reference answers in two forms: a nested list of strings named for fill-in answers and a
 * flat list of option labels. Both lists stay null when absent, and a fixed serialVersionUID lets
 * the bean be serialized.
 */
package com.talretix.lexueui.vo.exercise;

import java.io.Serializable;
import java.util.List;

public class ReferenceAnswerBean implements Serializable {

    private static final long serialVersionUID = 42L;
    private List<List<String>> fillAnswer;
    private List<String> optionAnswerLabel;

    public List<List<String>> getFillAnswer() {
        return fillAnswer;
    }

    public List<String> getOptionAnswerLabel() {
        return optionAnswerLabel;
    }

    public void setFillAnswer(List<List<String>> fillAnswer) {
        this.fillAnswer = fillAnswer;
    }

    public void setOptionAnswerLabel(List<String> optionAnswerLabel) {
        this.optionAnswerLabel = optionAnswerLabel;
    }
}
