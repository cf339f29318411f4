/*
 * Models one message element as a type string plus a content object, and isTextType and
 * isCustomType tell whether to read Text or Data from the content.
 */
package com.talretix.lexueui.vo.livechatting;

import android.text.TextUtils;

public class IMTxMsgBean {

    private ContentBean MsgContent;
    private String MsgType;

    public ContentBean getMsgContent() {
        return MsgContent;
    }

    public String getMsgType() {
        return MsgType;
    }

    /**
     * The literal is never null, so TextUtils.equals returns false when MsgType is null, and a
     * missing type matches neither this check nor isTextType.
     */
    public boolean isCustomType() {
        return TextUtils.equals("TIMCustomElem", MsgType);
    }

    public boolean isTextType() {
        return TextUtils.equals("TIMTextElem", MsgType);
    }

    public void setMsgContent(ContentBean MsgContent) {
        this.MsgContent = MsgContent;
    }

    public void setMsgType(String MsgType) {
        this.MsgType = MsgType;
    }

    public static class ContentBean {

        private String Data;
        private String Text;

        public String getData() {
            return Data;
        }

        public String getText() {
            return Text;
        }

        public void setData(String data) {
            Data = data;
        }

        public void setText(String Text) {
            this.Text = Text;
        }
    }
}
