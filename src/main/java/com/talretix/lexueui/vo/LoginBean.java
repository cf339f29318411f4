/*
 * Response of the login request: data carries the session token and the profile the app shows for
 * the student. Only phone and password have setters, so the fields the server filled stay as they
 * were read, while the app adds the credentials afterward.
 */
package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

public class LoginBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The student and the session token. phone and password are filled in by the app from what
     * the user typed.
     */
    public static class DataBean {

        private String token;
        private String nickname;
        private String phone;
        private String password;
        private String portraitUrl;
        private String className;
        private String counsellorName;

        /**
         * Each getter returns null for any field the response left out.
         */
        public String getToken() {
            return token;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        /**
         * The setters change only this object; nothing here stores the values anywhere else.
         */
        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPortraitUrl() {
            return portraitUrl;
        }

        public String getClassName() {
            return className;
        }

        public String getCounsellorName() {
            return counsellorName;
        }
    }
}
