// Stand-in for the Tencent IM SDK (com.tencent.TIM*): sets the logged-in user's own profile, which
// the cloud (LiveCloud) hands to other members with that user's messages.
package com.tencent;

import com.tencent.ilivesdk.core.ILiveLoginManager;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public void setNickName(String nickName, TIMCallBack cb) {
        update(nickName, null, cb);
    }

    public void setFaceUrl(String faceUrl, TIMCallBack cb) {
        update(null, faceUrl, cb);
    }

    private void update(String nickName, String faceUrl, final TIMCallBack cb) {
        final String me = ILiveLoginManager.getInstance().getMyUserId();
        if (me == null) {
            if (cb != null) LiveCloud.onMain(() -> cb.onError(6014, "not logged in"));
            return;
        }
        LiveCloud.setProfile(me, nickName, faceUrl);
        if (cb != null) LiveCloud.onMain(cb::onSuccess);
    }
}
