// Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk): constants of the room options.
package com.tencent.ilivesdk.adapter;

public class CommonConstants {
    /** Rights of a room member who watches: join the room, receive audio and video. */
    public static final long Const_Auth_Member = 0x2A;

    public enum E_ChannelMode {
        E_ChannelIMSDK
    }
}
