package com.talretix.lexueexercises.wrongtopiccatagory;

import com.talretix.lexuelibrary.base.State;

// Maps State ordinals to the case indices of a switch over State.
public final class WrongTopicCategoryStateSwitchMap {
    /**
     * The array length follows State, so new constants fit but map to 0 and match no case.
     */
    public static final int[] stateSwitchMap = new int[State.values().length];

    static {
        stateSwitchMap[State.PROGRESSING.ordinal()] = 1;
        WrongTopicCategoryStateSwitchMap.stateSwitchMap[State.SUCCESS.ordinal()] = 2;
        WrongTopicCategoryStateSwitchMap.stateSwitchMap[State.FAILED.ordinal()] = 3;
    }
}
