// Stand-in for the Tencent LiveSDK (com.tencent.livesdk): joins the logged-in account to a room's
// group in the cloud (LiveCloud), sends its texts there, and hands the group's messages to the
// configured listener: texts from other members as onNewTextMsg, other messages as onNewOtherMsg.
package com.tencent.livesdk;

import com.tencent.LiveCloud;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;

import java.nio.charset.StandardCharsets;

public class ILVLiveManager {
    public static final int ERR_NOT_LOGGED_IN = 8006;
    public static final int ERR_NOT_IN_ROOM = 8007;
    public static final int ERR_EMPTY_TEXT = 8008;

    private static final ILVLiveManager instance = new ILVLiveManager();
    private ILVLiveConfig config = new ILVLiveConfig();

    private final LiveCloud.Member member = new LiveCloud.Member() {
        @Override
        public void onText(String groupId, String sender, TIMUserProfile profile, String text) {
            ILiveRoomManager.getInstance().countTraffic(0, text.getBytes(StandardCharsets.UTF_8).length);
            ILVLiveConfig.ILVLiveMsgListener listener = config.getLiveMsgListener();
            if (listener != null) {
                listener.onNewTextMsg(new ILVText(ILVText.ILVTextType.eGroupMsg, groupId, text), sender, profile);
            }
        }

        @Override
        public void onMessage(TIMMessage message) {
            ILVLiveConfig.ILVLiveMsgListener listener = config.getLiveMsgListener();
            if (listener != null) listener.onNewOtherMsg(message);
        }
    };

    public static ILVLiveManager getInstance() {
        return instance;
    }

    public int init(ILVLiveConfig config) {
        this.config = config;
        return 0;
    }

    public int joinRoom(final int roomId, ILVLiveRoomOption option, final ILiveCallBack cb) {
        String me = ILiveLoginManager.getInstance().getMyUserId();
        // The group is joined before joinRoom returns, so its return value is already the outcome;
        // in the iLive SDK joining is asynchronous and the outcome arrives only through the
        // callback.
        final int code = me == null ? ERR_NOT_LOGGED_IN : LiveCloud.joinGroup(String.valueOf(roomId), me, member);
        if (code == 0) ILiveRoomManager.getInstance().enterRoom(roomId, option);
        if (cb != null) {
            LiveCloud.onMain(() -> {
                if (code == 0) cb.onSuccess(roomId);
                else cb.onError("ILVLive", code, "join room failed");
            });
        }
        return code;
    }

    /** 0 when the text went to the cloud; its answer comes to the callback. */
    public int sendText(final ILVText text, final ILiveCallBack cb) {
        String me = ILiveLoginManager.getInstance().getMyUserId();
        if (me == null) return ERR_NOT_LOGGED_IN;
        if (!ILiveRoomManager.getInstance().isEnterRoom()) return ERR_NOT_IN_ROOM;
        if (text == null || text.getText() == null || text.getText().isEmpty()) return ERR_EMPTY_TEXT;
        final int code = LiveCloud.sendText(text.getDestId(), me, text.getText());
        if (code == 0) ILiveRoomManager.getInstance().countTraffic(text.getText().getBytes(StandardCharsets.UTF_8).length, 0);
        if (cb != null) {
            LiveCloud.onMain(() -> {
                if (code == 0) cb.onSuccess(text);
                else cb.onError("IMSDK", code, "send failed");
            });
        }
        return 0;
    }

    /** Leaves the room and its group (the SDK's own spelling). */
    public void onDestory() {
        String groupId = ILiveRoomManager.getInstance().getIMGroupId();
        String me = ILiveLoginManager.getInstance().getMyUserId();
        if (groupId != null && me != null) LiveCloud.quitGroup(groupId, me);
        ILiveRoomManager.getInstance().exitRoom();
    }
}
