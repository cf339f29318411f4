// Stand-in for update-app's UpdateAppBean (com.vector.update_app, the UpdateAppManager library,
// not served): what to download, where to, with which HttpManager, and the expected MD5.
package com.vector.update_app;

public class UpdateAppBean {
    private boolean constraint;
    private String apkFileUrl;
    private String targetPath;
    private HttpManager httpManager;
    private String newMd5;

    public void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }

    public void setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
    }

    public String getApkFileUrl() {
        return apkFileUrl;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setHttpManager(HttpManager httpManager) {
        this.httpManager = httpManager;
    }

    public HttpManager getHttpManager() {
        return httpManager;
    }

    public void setNewMd5(String newMd5) {
        this.newMd5 = newMd5;
    }
}
