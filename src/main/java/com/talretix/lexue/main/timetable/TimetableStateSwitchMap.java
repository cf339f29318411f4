/*
 * Maps State ordinals to case numbers in two tables: the first covers PROGRESSING, SUCCESS and
 * FAILED as 1 to 3, and the second lists only SUCCESS as 1.
 */
package com.talretix.lexue.main.timetable;

import com.talretix.lexuelibrary.base.State;

/**
 * State 枚举序号到 switch 分支的映射表
 */
public final class TimetableStateSwitchMap {
    public static final int[] $SwitchMap$com$talretix$lexuelibrary$base$State = new int[State.values().length];
    public static final int[] $SwitchMap$com$talretix$lexuelibrary$base$State$;

    static {
        $SwitchMap$com$talretix$lexuelibrary$base$State[State.PROGRESSING.ordinal()] = 1;
        $SwitchMap$com$talretix$lexuelibrary$base$State[State.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$talretix$lexuelibrary$base$State[State.FAILED.ordinal()] = 3;
        $SwitchMap$com$talretix$lexuelibrary$base$State$ = new int[State.values().length];
        // Only SUCCESS is set here, so PROGRESSING, FAILED and any other constant read 0 in this
        // table.
        $SwitchMap$com$talretix$lexuelibrary$base$State$[State.SUCCESS.ordinal()] = 1;
    }
}
