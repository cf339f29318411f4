/*
 * Keeps two separate lookup tables from State to switch case numbers. Both give PROGRESSING,
 * SUCCESS and FAILED the numbers 1, 2 and 3, and both are filled once when the class is loaded.
 */
package com.talretix.lexueexercises.exercisesresult;

import com.talretix.lexuelibrary.base.State;

// Maps State ordinals to the case indices of switches over State.
public final class ExercisesResultStateSwitchMap {
    /**
     * The array is sized by State.values().length, so every ordinal is in range. Any State not
     * assigned below keeps the default 0, which matches no numbered case.
     */
    public static final int[] stateSwitchMap = new int[State.values().length];
    public static final int[] stateSwitchMapAlt = new int[State.values().length];

    static {
        stateSwitchMap[State.PROGRESSING.ordinal()] = 1;
        ExercisesResultStateSwitchMap.stateSwitchMap[State.SUCCESS.ordinal()] = 2;
        ExercisesResultStateSwitchMap.stateSwitchMap[State.FAILED.ordinal()] = 3;

        // This is a distinct array with the same contents, so writing to one table leaves the
        // other unchanged.
        stateSwitchMapAlt[State.PROGRESSING.ordinal()] = 1;
        ExercisesResultStateSwitchMap.stateSwitchMapAlt[State.SUCCESS.ordinal()] = 2;
        ExercisesResultStateSwitchMap.stateSwitchMapAlt[State.FAILED.ordinal()] = 3;
    }
}
