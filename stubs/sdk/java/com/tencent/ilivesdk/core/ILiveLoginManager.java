// Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk): logs the account in to the cloud
// (LiveCloud) with the signature from the app's backend and reports being taken offline.
package com.tencent.ilivesdk.core;

import com.tencent.LiveCloud;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;

public class ILiveLoginManager {
    public interface TILVBStatusListener {
        void onForceOffline(int error, String message);
    }

    private static final ILiveLoginManager instance = new ILiveLoginManager();
    private TILVBStatusListener statusListener;
    private String myUserId;

    private final LiveCloud.Session session = new LiveCloud.Session() {
        @Override
        public void onForceOffline(int code, String desc) {
            myUserId = null;
            ILiveRoomManager.getInstance().exitRoom();
            if (statusListener != null) statusListener.onForceOffline(code, desc);
        }
    };

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public void setUserStatusListener(TILVBStatusListener listener) {
        statusListener = listener;
    }

    /** The logged-in identifier, or null. */
    public String getMyUserId() {
        return myUserId;
    }

    public void iLiveLogin(final String identifier, String userSig, final ILiveCallBack cb) {
        int appId = ILiveSDK.getInstance().getAppId();
        // Login is settled before this method returns, and only the callback is posted to the main
        // thread; the iLive SDK logs in over the network and reports later.
        final int code = appId == 0 ? 8002 : LiveCloud.login(appId, identifier, userSig, session);
        if (code == 0) myUserId = identifier;
        ILiveLog.d("ILiveLoginManager", "iLiveLogin " + identifier + " -> " + code);
        if (cb == null) return;
        LiveCloud.onMain(() -> {
            if (code == 0) cb.onSuccess(identifier);
            else cb.onError("ILiveSDK", code, code == 8002 ? "sdk not initialised" : "login failed");
        });
    }

    public void iLiveLogout(final ILiveCallBack cb) {
        if (myUserId != null) LiveCloud.logout(myUserId);
        myUserId = null;
        ILiveRoomManager.getInstance().exitRoom();
        if (cb != null) LiveCloud.onMain(() -> cb.onSuccess(0));
    }
}
