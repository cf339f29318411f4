// Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk): what a room is joined with (role,
// rights, camera and mic) and the listeners of its exceptions and disconnection.
package com.tencent.ilivesdk.core;

public class ILiveRoomOption {
    public interface onExceptionListener {
        void onException(int exceptionId, int errCode, String errMsg);
    }

    public interface onRoomDisconnectListener {
        void onRoomDisconnect(int errCode, String errMsg);
    }

    protected String hostId;
    protected String controlRole;
    protected int videoMode;
    protected boolean autoCamera;
    protected boolean autoMic;
    protected long authBits;
    protected onExceptionListener exceptionListener;
    protected onRoomDisconnectListener roomDisconnectListener;

    public ILiveRoomOption(String hostId) {
        this.hostId = hostId;
    }
}
