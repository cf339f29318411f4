/*
 * Holds three identical tables that map State ordinals to case numbers, PROGRESSING to 1, SUCCESS
 * to 2 and FAILED to 3, all filled once in the static initializer.
 */
package com.talretix.lexue.main.study;

import com.talretix.lexuelibrary.base.State;

/**
 * State 枚举序号到 switch 分支的映射表
 */
public final class StudyStateSwitchMap {
    public static final int[] $SwitchMap$com$talretix$lexuelibrary$base$State = new int[State.values().length];
    /**
     * This and the next table are blank finals, so the static block must assign each exactly once
     * before writing entries.
     */
    public static final int[] $SwitchMap$com$talretix$lexuelibrary$base$State$;
    public static final int[] $SwitchMap$com$talretix$lexuelibrary$base$State$$;

    static {
        $SwitchMap$com$talretix$lexuelibrary$base$State[State.PROGRESSING.ordinal()] = 1;
        $SwitchMap$com$talretix$lexuelibrary$base$State[State.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$talretix$lexuelibrary$base$State[State.FAILED.ordinal()] = 3;
        // Allocated after the first table is filled and sized by State.values(), so unlisted
        // ordinals read 0.
        $SwitchMap$com$talretix$lexuelibrary$base$State$ = new int[State.values().length];
        $SwitchMap$com$talretix$lexuelibrary$base$State$[State.PROGRESSING.ordinal()] = 1;
        $SwitchMap$com$talretix$lexuelibrary$base$State$[State.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$talretix$lexuelibrary$base$State$[State.FAILED.ordinal()] = 3;
        // Same mapping a third time; each table is its own array, so changing one leaves the
        // others untouched.
        $SwitchMap$com$talretix$lexuelibrary$base$State$$ = new int[State.values().length];
        $SwitchMap$com$talretix$lexuelibrary$base$State$$[State.PROGRESSING.ordinal()] = 1;
        $SwitchMap$com$talretix$lexuelibrary$base$State$$[State.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$talretix$lexuelibrary$base$State$$[State.FAILED.ordinal()] = 3;
    }
}
