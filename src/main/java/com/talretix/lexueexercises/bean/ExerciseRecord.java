package com.talretix.lexueexercises.bean;

import java.util.Map;

public final class ExerciseRecord {

    private final long startTime;
    private final long endTime;
    /**
     * Stored as given, never computed from startTime and endTime.
     */
    private final long duration;
    private final Map<String, Object> extras;
    private final boolean finished;

    public ExerciseRecord(long startTime, long endTime, long duration, Map<String, ? extends Object> extras, boolean finished) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        // Unchecked cast; the caller's map is kept as is, so its later changes show through
        // getExtras.
        this.extras = (Map<String, Object>) extras;
        this.finished = finished;
    }

    public final long getDuration() {
        return duration;
    }

    public final Map<String, Object> getExtras() {
        return extras;
    }

    public final long getQuestionId() {
        return duration;
    }

    public final boolean getFinished() {
        return finished;
    }
}
