/*
 * Maps each State constant's ordinal to a case number: PROGRESSING to 1, SUCCESS to 2, FAILED to
 * 3.
 */
package com.talretix.lexue.login.pwdreset;

import com.talretix.lexuelibrary.base.State;

/**
 * State 枚举序号到 switch 分支的映射表
 */
public final class PwdResetStateSwitchMap {
    /**
     * Sized by State.values(), so the ordinal of any constant not set below keeps the default 0.
     */
    public static final int[] $SwitchMap$com$talretix$lexuelibrary$base$State = new int[State.values().length];

    static {
        $SwitchMap$com$talretix$lexuelibrary$base$State[State.PROGRESSING.ordinal()] = 1;
        $SwitchMap$com$talretix$lexuelibrary$base$State[State.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$talretix$lexuelibrary$base$State[State.FAILED.ordinal()] = 3;
    }
}
