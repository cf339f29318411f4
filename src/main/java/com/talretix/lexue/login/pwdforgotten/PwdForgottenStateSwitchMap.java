/*
 * Holds two identical tables that map State ordinals to case numbers, PROGRESSING to 1, SUCCESS to
 * 2 and FAILED to 3, both filled once in the static initializer.
 */
package com.talretix.lexue.login.pwdforgotten;

import com.talretix.lexuelibrary.base.State;

/**
 * State 枚举序号到 switch 分支的映射表
 */
public final class PwdForgottenStateSwitchMap {
    public static final int[] $SwitchMap$com$talretix$lexuelibrary$base$State = new int[State.values().length];
    /**
     * A blank final, so the static block must assign it exactly once before its entries are
     * written.
     */
    public static final int[] $SwitchMap$com$talretix$lexuelibrary$base$State$;

    static {
        $SwitchMap$com$talretix$lexuelibrary$base$State[State.PROGRESSING.ordinal()] = 1;
        $SwitchMap$com$talretix$lexuelibrary$base$State[State.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$talretix$lexuelibrary$base$State[State.FAILED.ordinal()] = 3;
        // Allocated only here, after the first table is filled; the ordinal of any unlisted
        // constant stays 0.
        $SwitchMap$com$talretix$lexuelibrary$base$State$ = new int[State.values().length];
        $SwitchMap$com$talretix$lexuelibrary$base$State$[State.PROGRESSING.ordinal()] = 1;
        $SwitchMap$com$talretix$lexuelibrary$base$State$[State.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$talretix$lexuelibrary$base$State$[State.FAILED.ordinal()] = 3;
    }
}
