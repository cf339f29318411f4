// Stand-in for the Tencent IM SDK (com.tencent.TIM*): a group system notice (deletion, custom info).
package com.tencent;

public class TIMGroupSystemElem extends TIMElem {
    private final TIMGroupSystemElemType subtype;
    private final byte[] userData;

    TIMGroupSystemElem(TIMGroupSystemElemType subtype, byte[] userData) {
        this.subtype = subtype;
        this.userData = userData;
    }

    public TIMGroupSystemElemType getSubtype() {
        return subtype;
    }

    public byte[] getUserData() {
        return userData;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupSystem;
    }
}
