package com.talretix.lexueexercises.wrongtopicexercise;

import com.talretix.lexuelibrary.base.State;

// Maps State ordinals to the case indices of a switch over State.
public final class WrongTopicExerciseStateMap {
    /**
     * Filled at class load from ordinal(), so the table stays correct if State is reordered.
     */
    public static final int[] stateSwitchMap = new int[State.values().length];

    static {
        stateSwitchMap[State.PROGRESSING.ordinal()] = 1;
        WrongTopicExerciseStateMap.stateSwitchMap[State.SUCCESS.ordinal()] = 2;
        WrongTopicExerciseStateMap.stateSwitchMap[State.FAILED.ordinal()] = 3;
    }
}
