package com.talretix.lexueexercises.exerciseslist;

import com.talretix.lexuelibrary.base.State;

// Maps State ordinals to the case indices of a switch over State.
public final class ExercisesListStateSwitchMapAlt {
    /**
     * One slot per State constant. Unlisted constants stay 0, which none of the cases 1 to 3
     * match.
     */
    public static final int[] stateSwitchMap = new int[State.values().length];

    static {
        stateSwitchMap[State.PROGRESSING.ordinal()] = 1;
        ExercisesListStateSwitchMapAlt.stateSwitchMap[State.SUCCESS.ordinal()] = 2;
        ExercisesListStateSwitchMapAlt.stateSwitchMap[State.FAILED.ordinal()] = 3;
    }
}
