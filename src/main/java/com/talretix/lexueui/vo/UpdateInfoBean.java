/*
 * Holds the result of an update check. The wrapper extends BaseBean and holds one DataBean whose
 * fields describe the offered package, and isForce turns the numeric updateType into a yes/no
 * flag. Fields stay null or 0 until their setters fill them.
 */
package com.talretix.lexueui.vo;

import com.talretix.lexuelibrary.base.BaseBean;

public class UpdateInfoBean extends BaseBean {

    /**
     * Null until setData is called, so callers must check it before they read any package detail.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String contentMd5;
        private String version;
        private String packageUrl;
        private String updateDescribe;
        /**
         * Also read through isForce. The default 0, and any value other than 1, mean the update is
         * not forced.
         */
        private int updateType;
        private String downloadLink;
        private int clientType;

        public String getContentMd5() {
            return contentMd5;
        }

        public void setContentMd5(String contentMd5) {
            this.contentMd5 = contentMd5;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getPackageUrl() {
            return packageUrl;
        }

        public void setPackageUrl(String packageUrl) {
            this.packageUrl = packageUrl;
        }

        public String getUpdateDescribe() {
            return updateDescribe;
        }

        public void setUpdateDescribe(String updateDescribe) {
            this.updateDescribe = updateDescribe;
        }

        public int getUpdateType() {
            return updateType;
        }

        public void setUpdateType(int updateType) {
            this.updateType = updateType;
        }

        /**
         * Compares against exactly 1: updateType 1 gives true, while 0 or 2 give false.
         */
        public boolean isForce() {
            return updateType == 1;
        }

        public String getDownloadLink() {
            return downloadLink;
        }

        public void setDownloadLink(String downloadLink) {
            this.downloadLink = downloadLink;
        }

        public int getClientType() {
            return clientType;
        }

        public void setClientType(int clientType) {
            this.clientType = clientType;
        }
    }


}
