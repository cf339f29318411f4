/*
 * Keeps two independent lookup tables from State to switch case numbers. In both, PROGRESSING,
 * SUCCESS and FAILED map to 1, 2 and 3, and both are filled once when the class is loaded.
 */
package com.talretix.lexueexercises.wrongtopicexercise;

import com.talretix.lexuelibrary.base.State;

// Maps State ordinals to the case indices of switches over State.
public final class WrongTopicExerciseStateSwitchMap {
    /**
     * The array is sized by State.values().length so every ordinal is a valid index. Unassigned
     * states stay 0 and match no case.
     */
    public static final int[] stateSwitchMap = new int[State.values().length];
    public static final int[] stateSwitchMapAlt = new int[State.values().length];

    static {
        stateSwitchMap[State.PROGRESSING.ordinal()] = 1;
        WrongTopicExerciseStateSwitchMap.stateSwitchMap[State.SUCCESS.ordinal()] = 2;
        WrongTopicExerciseStateSwitchMap.stateSwitchMap[State.FAILED.ordinal()] = 3;

        // This array is separate but filled identically, so changing one table does not affect the
        // other.
        stateSwitchMapAlt[State.PROGRESSING.ordinal()] = 1;
        WrongTopicExerciseStateSwitchMap.stateSwitchMapAlt[State.SUCCESS.ordinal()] = 2;
        WrongTopicExerciseStateSwitchMap.stateSwitchMapAlt[State.FAILED.ordinal()] = 3;
    }
}
