// Stand-in for the Tencent IM SDK (com.tencent.TIM*): the IM SDK's entry; only its environment.
package com.tencent;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    public static TIMManager getInstance() {
        return instance;
    }

    /** 0: the production environment (the only one here). */
    public int getEnv() {
        return 0;
    }
}
