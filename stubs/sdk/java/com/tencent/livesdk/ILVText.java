// Stand-in for the Tencent LiveSDK (com.tencent.livesdk): a text message to a group.
package com.tencent.livesdk;

public class ILVText<T extends ILVText> {
    public enum ILVTextType {
        eGroupMsg
    }

    private ILVTextType type = ILVTextType.eGroupMsg;
    private String destId;
    private String text;

    public ILVText() {
    }

    public ILVText(ILVTextType type, String destId, String text) {
        this.type = type;
        this.destId = destId;
        this.text = text;
    }

    public ILVTextType getType() {
        return type;
    }

    public String getDestId() {
        return destId;
    }

    public String getText() {
        return text;
    }
}
