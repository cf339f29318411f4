// Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk): the view a room's stream renders into.
// This stand-in carries no video, so it shows black in the set render mode and rotation; when a room's
// stream plays in it, it reports the video and its first frame to the listener, as the SDK does.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ILiveRootView extends View {
    private boolean autoOrientation = true;
    private BaseVideoView.BaseRenderMode renderMode = BaseVideoView.BaseRenderMode.SCALE_TO_FIT;
    private VideoListener videoListener;
    private int rotation;

    public ILiveRootView(Context context) {
        super(context);
    }

    public ILiveRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoOrientation(boolean auto) {
        autoOrientation = auto;
    }

    public void setSameDirectionRenderMode(BaseVideoView.BaseRenderMode mode) {
        renderMode = mode;
        invalidate();
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setDeviceRotation(int degrees) {
        rotation = degrees;
        invalidate();
    }

    /** The stream of the identifier (a camera's, source type 1) plays here from now on. */
    public void play(final String identifier) {
        post(() -> {
            if (videoListener == null) return;
            videoListener.onHasVideo(identifier, 1);
            videoListener.onFirstFrameRecved(getWidth(), getHeight(), rotation, identifier);
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
    }
}
