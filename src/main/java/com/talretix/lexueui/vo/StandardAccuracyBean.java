package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

public class StandardAccuracyBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Pass marks in percent: of an examination and of a course unit's exercises.
     */
    public static class DataBean {

        private int examinationPass;
        private int courseUnitPass;

        public int getExaminationPass() {
            return examinationPass;
        }

        public int getCourseUnitPass() {
            return courseUnitPass;
        }
    }
}
