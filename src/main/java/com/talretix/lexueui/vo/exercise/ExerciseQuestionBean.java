/*
 * Wraps a single ExercisesBean as its data. It extends BaseBean and declares itself Serializable
 * with serialVersionUID 42L.
 */
package com.talretix.lexueui.vo.exercise;

import com.talretix.lexuelibrary.base.BaseBean;

import java.io.Serializable;

public class ExerciseQuestionBean extends BaseBean implements Serializable {
    private static final long serialVersionUID = 42L;
    private ExercisesBean data;

    public ExercisesBean getData() {
        return data;
    }

    public void setData(ExercisesBean data) {
        this.data = data;
    }
}
