// Stand-in for the Tencent IM SDK (com.tencent.TIM*): kinds of group system notice.
package com.tencent;

public enum TIMGroupSystemElemType {
    TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE, TIM_GROUP_SYSTEM_CUSTOM_INFO
}
