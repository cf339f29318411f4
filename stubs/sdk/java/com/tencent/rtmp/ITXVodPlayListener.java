// Stand-in for the Tencent LiteAV player listener (com.tencent.rtmp; served only inside an SDK with native
// code): receives the player's events (TXLiveConstants codes; negative codes are errors).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    void onNetStatus(TXVodPlayer player, Bundle status);
}
