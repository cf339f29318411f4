/*
 * Immutable record of one question's result within an examination and course unit, with extra
 * values and a finished flag. Only the extras, question id and finished flag have getters.
 */
package com.talretix.lexueexercises.bean;

import java.util.Map;

public final class ExerciseRecord {

    private final long examinationId;
    private final long courseUnitId;
    private final long questionId;
    private final Map<String, Object> extras;
    private final boolean finished;

    public ExerciseRecord(long examinationId, long courseUnitId, long questionId, Map<String, ? extends Object> extras, boolean finished) {
        this.examinationId = examinationId;
        this.courseUnitId = courseUnitId;
        this.questionId = questionId;
        // The map is stored as passed and not copied, so later changes by the caller show through
        // getExtras.
        this.extras = (Map<String, Object>) extras;
        this.finished = finished;
    }

    public final Map<String, Object> getExtras() {
        return extras;
    }

    public final long getQuestionId() {
        return questionId;
    }

    public final boolean getFinished() {
        return finished;
    }
}
