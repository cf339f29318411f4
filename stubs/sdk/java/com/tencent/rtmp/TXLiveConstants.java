// Stand-in for the Tencent LiteAV event codes (com.tencent.rtmp; served only inside an SDK with native code):
// the codes the player stand-in fires.
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_PLAY_END = 2006;
    public static final int PLAY_EVT_PLAY_LOADING = 2007;
    public static final int PLAY_EVT_VOD_PLAY_PREPARED = 2013;
    public static final int PLAY_ERR_NET_DISCONNECT = -2301;
    public static final int PLAY_ERR_FILE_NOT_FOUND = -2303;
}
