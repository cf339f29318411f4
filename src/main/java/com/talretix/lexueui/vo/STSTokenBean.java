/*
 * Response of the request for temporary OSS credentials. data holds the access key id, its secret,
 * the security token and the expiry text, and all of them are read-only once the response is read.
 */
package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

public class STSTokenBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Temporary OSS credentials; expiration as the OSS SDK reads it (ISO 8601 text).
     */
    public static class DataBean {

        private String accessKeyId;
        private String accessKeySecret;
        private String securityToken;
        private String expiration;

        public String getAccessKeyId() {
            return accessKeyId;
        }

        public String getAccessKeySecret() {
            return accessKeySecret;
        }

        public String getSecurityToken() {
            return securityToken;
        }

        /**
         * Returned as the raw string: nothing here parses it or compares it with the current time.
         */
        public String getExpiration() {
            return expiration;
        }
    }
}
