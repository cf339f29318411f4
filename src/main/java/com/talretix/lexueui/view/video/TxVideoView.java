/*
 * Plays on-demand video through a TXVodPlayer drawn into this view and exposes millisecond-based
 * controls, while the player works in seconds. The player listener maps player events to
 * VideoPlayCallback calls. On play begin, it marks the view prepared and runs any seek that was
 * requested too early. setVideoPath resets that flag, so seeks made between starting a video and
 * its play-begin event are held as a single pending Runnable. Negative event codes are treated as
 * errors: they are reported, playback is stopped, and the callback is told.
 */
package com.talretix.lexueui.view.video;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;

import com.talretix.lexuelibrary.utils.ErrorReporter;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TxVideoView extends TXCloudVideoView {

    TXVodPlayer player;
    VideoPlayCallback playCallback;
    /**
     * Becomes true on the play-begin event. Set back to false when a new video is started.
     */
    boolean prepared = false;
    /**
     * Holds at most one deferred seek. A later early seekTo replaces an earlier one, so only the
     * last position requested before play begins is applied.
     */
    Runnable pendingSeek;

    public TxVideoView(Context context) {
        super(context);
        initPlayer();
    }

    public TxVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    private void initPlayer(){
        Context context = getContext();
        player = new TXVodPlayer(context);
        player.setPlayerView(this);
        player.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle param) {
                if(event == TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED){
                    if(playCallback!=null){
                        playCallback.onPrepared();
                    }
                } else if(event == TXLiveConstants.PLAY_EVT_PLAY_END){
                    if(playCallback!=null){
                        playCallback.onNearEnd();
                    }
                } else if(event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN){
                    prepared = true;
                    // The field is cleared before running. The re-entered seekTo now sees prepared
                    // as true, so it performs the seek and the Runnable runs only once.
                    if(pendingSeek!=null){
                        Runnable runnable = pendingSeek;
                        pendingSeek = null;
                        runnable.run();
                    }
                    if(playCallback!=null){
                        playCallback.onBufferingEnd();
                    }
                } else if(event == TXLiveConstants.PLAY_EVT_PLAY_LOADING){
                    if(playCallback!=null){
                        playCallback.onBufferingStart();
                    }
                }
                // This check sits outside the chain above, so it runs for any event code below
                // zero.
                if(event<0){
                    ErrorReporter.reportError("TxVideoView","video can not play and error code is "+event);
                    // Playback is stopped before the callback, so onError is reached after
                    // stopPlay has been called.
                    player.stopPlay(true);
                    if(playCallback!=null) {
                        playCallback.onError();
                    }
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

            }
        });
    }

    public void resume() {
        player.resume();
    }

    public void seekTo(final int position) {
        // defer the seek until playback has begun
        if(!prepared){
            pendingSeek = new Runnable() {
                @Override
                public void run() {
                    seekTo(position);
                }
            };
            return;
        }
        // Playback is resumed before seeking, so seeking from a paused state also continues
        // playback.
        resume();
        // Milliseconds become whole seconds by integer division: 12700 ms seeks to 12 s, and the
        // 700 ms are dropped.
        player.seek(position / 1000);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void pause() {
        player.pause();
    }

    public int getCurrentPosition() {
        // The seconds are converted to milliseconds before the cast, so 12.7 s gives 12700 ms.
        return (int) (player.getCurrentPlaybackTime() * 1000);
    }

    public int getDuration() {
        // As above, the seconds are converted to milliseconds before the cast.
        return (int) (player.getDuration() * 1000);
    }

    public void setOnVideoPlayCallback(VideoPlayCallback callback) {
        this.playCallback = callback;
    }

    public void setVideoPath(String path){
        // Cleared before startPlay, so seekTo calls made for the new video wait for that video's
        // own play-begin event.
        prepared = false;
        player.startPlay(path);
    }

    public void setVideoURI(Uri uri){
        // A file Uri is handed over as its decoded path (as before), any other Uri, such as a
        // network address, whole.
        setVideoPath("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
    }

}
