/*
 * Kinds of exercise question, with none available when no kind applies.
 */
package com.talretix.lexueexercises.bean;

public enum  ExercisesType {
    fill_in,
    single_select,
    mutiple_select,
    mix,
    essay,
    judge,
    none
}
