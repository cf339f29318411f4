// Stand-in for the Tencent IM SDK (com.tencent.TIM*): conversation kinds.
package com.tencent;

public enum TIMConversationType {
    Group
}
