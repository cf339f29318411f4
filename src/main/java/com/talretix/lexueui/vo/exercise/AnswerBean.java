/*
 * Holds answer content in four shapes: a text answer, a list of option labels, a list of
 * attachments and a list of fill-in strings. A field that is never set stays null, so readers must
 * handle null for each shape a question does not use. Lists are stored and returned by reference.
 */
package com.talretix.lexueui.vo.exercise;

import java.io.Serializable;
import java.util.List;

public class AnswerBean implements Serializable {
    private static final long serialVersionUID = 42L;

    private String essayAnswer;
    private List<String> optionAnswerLabel;
    private List<AttachmentsBean> attachments;
    private List<String> fillAnswer;

    public List<AttachmentsBean> getAttachments() {
        return attachments;
    }

    public String getEssayAnswer() {
        return essayAnswer;
    }

    public List<String> getFillAnswer() {
        return fillAnswer;
    }

    public List<String> getOptionAnswerLabel() {
        return optionAnswerLabel;
    }

    public void setAttachments(List<AttachmentsBean> attachments) {
        this.attachments = attachments;
    }

    public void setEssayAnswer(String essayAnswer) {
        this.essayAnswer = essayAnswer;
    }

    public void setFillAnswer(List<String> fillAnswer) {
        this.fillAnswer = fillAnswer;
    }

    public void setOptionAnswerLabel(List<String> optionAnswerLabel) {
        this.optionAnswerLabel = optionAnswerLabel;
    }
}
