// Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk): render modes of a video view.
package com.tencent.ilivesdk.view;

public class BaseVideoView {
    public enum BaseRenderMode {
        /** Fills the view, cropping the picture. */
        BLACK_TO_FILL,
        /** Shows the whole picture, with black bars. */
        SCALE_TO_FIT
    }
}
