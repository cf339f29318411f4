/*
 * Wraps one response whose DataBean carries an account type, a member id, an SDK application id
 * and a signature string. Every field starts at its Java default, so a response missing data
 * leaves getData() null.
 */
package com.talretix.lexueui.vo.livechatting;

import com.talretix.lexuelibrary.base.BaseBean;

public class LiveSignatureBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private int accountType;
        private String memberId;
        /**
         * An int, so the application id must fit in 32 bits; it reads 0 when the field is missing.
         */
        private int sdkAppid;
        /**
         * Null when absent; nothing here checks its content.
         */
        private String signature;

        public int getAccountType() {
            return accountType;
        }

        public String getMemberId() {
            return memberId;
        }

        public int getSdkAppid() {
            return sdkAppid;
        }

        public String getSignature() {
            return signature;
        }

        public void setAccountType(int accountType) {
            this.accountType = accountType;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public void setSdkAppid(int sdkAppid) {
            this.sdkAppid = sdkAppid;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }
}
