// Stand-in for the Tencent IM SDK (com.tencent.TIM*): element kinds.
package com.tencent;

public enum TIMElemType {
    Custom, GroupSystem
}
