// Stand-in for the Tencent LiteAV video view (com.tencent.rtmp.ui; served only inside an SDK with native code):
// the view a TXVodPlayer plays into. The player stand-in plays a clock, so it shows no pixels.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
