// Stand-in for the Tencent IM SDK (com.tencent.TIM*): a user's profile as the cloud keeps it.
package com.tencent;

public class TIMUserProfile {
    String nickName = "";
    String faceUrl = "";

    TIMUserProfile() {
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
