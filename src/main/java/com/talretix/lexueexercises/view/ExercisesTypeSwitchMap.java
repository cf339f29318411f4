/*
 * Holds a lookup table from each ExercisesType constant to a case number from 1 to 6, so a switch
 * can branch on an int taken from the enum's ordinal. It is filled once when the class is loaded.
 */
package com.talretix.lexueexercises.view;

import com.talretix.lexueexercises.bean.ExercisesType;

// Maps ExercisesType ordinals to the case indices of a switch over ExercisesType.
public final class ExercisesTypeSwitchMap {
    /**
     * The array is sized by values().length, so every ordinal indexes in range. Any ExercisesType
     * not assigned below reads 0 and matches none of the numbered cases.
     */
    public static final int[] exercisesTypeSwitchMap = new int[ExercisesType.values().length];

    static {
        exercisesTypeSwitchMap[ExercisesType.fill_in.ordinal()] = 1;
        ExercisesTypeSwitchMap.exercisesTypeSwitchMap[ExercisesType.single_select.ordinal()] = 2;
        ExercisesTypeSwitchMap.exercisesTypeSwitchMap[ExercisesType.mutiple_select.ordinal()] = 3;
        ExercisesTypeSwitchMap.exercisesTypeSwitchMap[ExercisesType.mix.ordinal()] = 4;
        ExercisesTypeSwitchMap.exercisesTypeSwitchMap[ExercisesType.essay.ordinal()] = 5;
        ExercisesTypeSwitchMap.exercisesTypeSwitchMap[ExercisesType.judge.ordinal()] = 6;
    }
}
