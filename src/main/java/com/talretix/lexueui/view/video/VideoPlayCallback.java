/*
 * Events the video player reports to UniversalVideoView during playback.
 */
package com.talretix.lexueui.view.video;

public interface VideoPlayCallback {
    void onPrepared();

    boolean onError();

    void onNearEnd();

    void onBufferingStart();

    void onBufferingEnd();
}
