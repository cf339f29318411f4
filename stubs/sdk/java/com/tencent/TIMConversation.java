// Stand-in for the Tencent IM SDK (com.tencent.TIM*): the conversation a message belongs to.
package com.tencent;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** The group id for a group conversation. */
    public String getPeer() {
        return peer;
    }
}
