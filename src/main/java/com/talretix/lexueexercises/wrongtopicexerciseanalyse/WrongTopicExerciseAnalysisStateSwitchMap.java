/*
 * Keeps three independent lookup tables from State to switch case numbers, one for each switch
 * that uses them. Each table maps PROGRESSING, SUCCESS and FAILED to 1, 2 and 3, and all three are
 * filled once in the static block when the class is loaded.
 */
package com.talretix.lexueexercises.wrongtopicexerciseanalyse;

import com.talretix.lexuelibrary.base.State;

// Maps State ordinals to the case indices of switches over State.
public final class WrongTopicExerciseAnalysisStateSwitchMap {
    /**
     * The length equals the number of State constants, so any ordinal indexes safely. A State
     * other than the three assigned reads 0, which no numbered case handles.
     */
    public static final int[] stateSwitchMap = new int[State.values().length];
    public static final int[] stateSwitchMapAlt = new int[State.values().length];
    public static final int[] stateSwitchMapAlt2 = new int[State.values().length];

    static {
        stateSwitchMap[State.PROGRESSING.ordinal()] = 1;
        WrongTopicExerciseAnalysisStateSwitchMap.stateSwitchMap[State.SUCCESS.ordinal()] = 2;
        WrongTopicExerciseAnalysisStateSwitchMap.stateSwitchMap[State.FAILED.ordinal()] = 3;

        stateSwitchMapAlt[State.PROGRESSING.ordinal()] = 1;
        WrongTopicExerciseAnalysisStateSwitchMap.stateSwitchMapAlt[State.SUCCESS.ordinal()] = 2;
        WrongTopicExerciseAnalysisStateSwitchMap.stateSwitchMapAlt[State.FAILED.ordinal()] = 3;

        // This third table repeats the same mapping in its own array, so edits to one table never
        // reach the others.
        stateSwitchMapAlt2[State.PROGRESSING.ordinal()] = 1;
        WrongTopicExerciseAnalysisStateSwitchMap.stateSwitchMapAlt2[State.SUCCESS.ordinal()] = 2;
        WrongTopicExerciseAnalysisStateSwitchMap.stateSwitchMapAlt2[State.FAILED.ordinal()] = 3;
    }
}
