/*
 * Response of a WeChat login: data says whether the WeChat account already maps to a student. On
 * success it carries the token and profile fields, as LoginBean does; otherwise userinfo holds the
 * WeChat user to send back when binding a phone. Every field is read-only once the response is
 * read.
 */
package com.talretix.lexueui.vo.wxapi;

import com.talretix.lexuelibrary.base.BaseBean;

import java.io.Serializable;

public class WxapiLoginBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * successful is false when the WeChat account has no student yet; then needBindingPhone tells
     * whether binding a phone (with userinfo) logs it in.
     */
    public static class DataBean {

        private boolean successful;
        private boolean needBindingPhone;
        /**
         * Nothing here links token to successful, so a caller checks isSuccessful before it relies
         * on the token or the profile fields.
         */
        private String token;
        private String nickname;
        private String portraitUrl;
        private String className;
        private String counsellorName;
        private UserinfoBean userinfo;

        public boolean isSuccessful() {
            return successful;
        }

        public boolean isNeedBindingPhone() {
            return needBindingPhone;
        }

        public String getToken() {
            return token;
        }

        public String getNickname() {
            return nickname;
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

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        /**
         * The WeChat user, as the backend got it from WeChat; sent back when binding a phone.
         */
        public static class UserinfoBean implements Serializable {

            /**
             * UserinfoBean is Serializable and holds only String and int fields, so the whole
             * object can travel in an Intent extra or a Bundle.
             */
            private String uninonid;
            private String nickname;
            /**
             * Kept as the integer the backend sent; nothing here maps it to a label.
             */
            private int sex;
            private String headimgurl;
            private String province;
            private String country;

            public String getUninonid() {
                return uninonid;
            }

            public String getNickname() {
                return nickname;
            }

            public int getSex() {
                return sex;
            }

            public String getHeadimgurl() {
                return headimgurl;
            }

            public String getProvince() {
                return province;
            }

            public String getCountry() {
                return country;
            }
        }
    }
}
