// Stand-in for the Tencent IM SDK (com.tencent.TIM*): one element of a message.
package com.tencent;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
