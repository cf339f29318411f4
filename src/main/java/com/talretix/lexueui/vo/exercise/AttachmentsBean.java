/*
 * Describes one attachment by name, size and location string. It is Serializable, so it can be
 * serialized inside an AnswerBean.
 */
package com.talretix.lexueui.vo.exercise;

import java.io.Serializable;

public class AttachmentsBean implements Serializable {
    private static final long serialVersionUID = 42L;

    private String attachmentName;
    /**
     * An int, so sizes above Integer.MAX_VALUE cannot be held. Nothing in this class states the
     * unit.
     */
    private int attachmentSize;
    private String attachmentUrl;

    public String getAttachmentName() {
        return attachmentName;
    }

    public int getAttachmentSize() {
        return attachmentSize;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public void setAttachmentSize(int attachmentSize) {
        this.attachmentSize = attachmentSize;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }
}
