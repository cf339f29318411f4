package com.talretix.lexueexercises.exerciseslist;

import com.talretix.lexuelibrary.base.State;

// Maps State ordinals to the case indices of a switch over State.
public final class ExercisesListStateSwitchMap {
    /**
     * Sized by State.values(), so any state not assigned below keeps 0 and matches no case.
     */
    public static final int[] stateSwitchMap = new int[State.values().length];

    static {
        stateSwitchMap[State.PROGRESSING.ordinal()] = 1;
        ExercisesListStateSwitchMap.stateSwitchMap[State.SUCCESS.ordinal()] = 2;
        ExercisesListStateSwitchMap.stateSwitchMap[State.FAILED.ordinal()] = 3;
    }
}
