// Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk): render modes of a video view.
package com.tencent.ilivesdk.view;

public class BaseVideoView {
    public enum BaseRenderMode {
        /** Shows the whole picture, with black bars. */
        BLACK_TO_FILL,
        /** Fills the view, cropping the picture. */
        SCALE_TO_FIT
    }
}
