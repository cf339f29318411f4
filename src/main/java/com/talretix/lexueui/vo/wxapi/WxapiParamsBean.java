package com.talretix.lexueui.vo.wxapi;

import com.talretix.lexuelibrary.base.BaseBean;

public class WxapiParamsBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * The WeChat app id and the scope and state that the auth request carries.
     */
    public static class DataBean {

        private String appid;
        private String scope;
        private String state;

        public String getAppid() {
            return appid;
        }

        public String getScope() {
            return scope;
        }

        public String getState() {
            return state;
        }
    }
}
