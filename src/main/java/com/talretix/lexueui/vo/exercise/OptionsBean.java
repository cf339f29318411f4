/*
 * One selectable option of an exercise, carrying its text, its rank and two status codes that
 * boolean helpers read.
 */
package com.talretix.lexueui.vo.exercise;

import java.io.Serializable;

public class OptionsBean implements Serializable {
    /**
     * chooseStatus : 0表示未选择 1表示选择选项
     */

    private static final long serialVersionUID = 42L;
    private int chooseStatus;
    private long id;
    private String optionName;
    /**
     * rank is stored as given; nothing here sorts options by it.
     */
    private int rank;

    /**
     * 该选项正确与否状态
     */
    private int correctOption;

    public int getChooseStatus() {
        return chooseStatus;
    }

    public long getId() {
        return id;
    }

    public String getOptionName() {
        return optionName;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Only chooseStatus 1 reads as chosen, so the default 0 and any unexpected value both mean not
     * chosen.
     */
    public boolean isChoose() {
        return chooseStatus == 1;
    }

    /**
     * Only correctOption 2 counts as correct; this class has no setter for the field, so its
     * setters never change the result.
     */
    public boolean isCorrect() {
        return correctOption == 2;
    }

    public void setChooseStatus(int chooseStatus) {
        this.chooseStatus = chooseStatus;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
