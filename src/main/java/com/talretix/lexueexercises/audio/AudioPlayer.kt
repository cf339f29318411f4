/*
 * Wraps one MediaPlayer so that one identified audio item plays at a time, and reports start,
 * progress and stop to a PlaybackListener. play() either toggles pause and resume for the current
 * id, or resets the player and prepares the new path asynchronously. The prepared listener then
 * requests focus, starts playback and begins progress polling. The shared isPlaying flag decides
 * whether the prepared listener, the focus callback and the progress task act. release()
 * unregisters the player and frees it.
 */
package com.talretix.lexueexercises.audio

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.talretix.lexuelibrary.audio.AudioFocusHelper

class AudioPlayer(private val context: Context, val playListener: PlaybackListener) {
    private val player = MediaPlayer()
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val focusHelper: AudioFocusHelper
    var isPlaying: Boolean = false
    private var currentPlayId: String = ""

    private val progressTask = object : Runnable {
        override fun run() {
            val duration = player.duration
            val position = player.currentPosition
            // Clamps position over duration to 0..1 before scaling, so 1500 ms of 3000 gives 50
            // and an overshooting position reports 100.
            val percent = ((position.toFloat() / duration).let { if (it > 1) 1f else it }.let { if (it < 0) 0f else it } * 100).toInt()
            playListener.onProgress(percent, position.toLong(), duration.toLong())
            // The task reposts itself every 500 ms only while playing, and pause and stop also
            // remove any pending post.
            if (isPlaying) {
                handler.postDelayed(this, 500)
            }
        }
    }

    init {
        AudioPlayerManager.add(this)
        focusHelper = AudioFocusHelper(context, object : AudioFocusHelper.FocusCallback {
            override fun isPlayingNow(): Boolean {
                return isPlaying
            }

            override fun onFocusGained() {
            }

            override fun onFocusLost() {
                stop()
            }
        })
        // Preparation is asynchronous, so playback starts here only if nothing paused or stopped
        // the item while it was preparing.
        player.setOnPreparedListener {
            if (isPlaying) {
                focusHelper.requestFocus()
                player.start()
                postProgressUpdate()
            }
        }
    }

    fun play(playId: String, path: String) {
        // Playing the same item again toggles between pause and resume
        if (TextUtils.equals(currentPlayId, playId)) {
            if (isPlaying) {
                pause()
            } else {
                resume()
            }
            return
        }
        if (isPlaying) {
            stop()
        }
        try {
            // Reset returns the player to idle so that a new data source can be set after an
            // earlier item.
            player.reset()
            player.setDataSource(path)
            player.setOnCompletionListener {
                stop()
            }
            // Set before prepareAsync so that the prepared listener sees the item as wanted.
            isPlaying = true
            player.prepareAsync()
            playListener.onStarted()
            this.currentPlayId = playId
        } catch (e: Exception) {
            e.printStackTrace()
            // Clearing the id makes the next call with the same id load the path again instead of
            // toggling.
            currentPlayId = ""
            isPlaying = false
            playListener.onStopped()
        }

    }

    fun resume() {
        player.start()
        isPlaying = true
        handler.post(progressTask)
        playListener.onStarted()
    }

    fun pause() {
        player.pause()
        isPlaying = false
        handler.removeCallbacks(progressTask)
        playListener.onStopped()
    }

    fun stop() {
        // With the id cleared, a later play() with the same id reloads the source rather than
        // resuming.
        currentPlayId = ""
        player.stop()
        isPlaying = false
        handler.removeCallbacks(progressTask)
        playListener.onStopped()
    }

    fun release() {
        AudioPlayerManager.remove(this)
        handler.removeCallbacks(progressTask)
        focusHelper.abandonFocus()
        if (player.isPlaying) {
            player.stop()
        }
        player.release()
    }


    private fun postProgressUpdate() {
        handler.removeCallbacks(progressTask)
        handler.post(progressTask)
    }

    interface PlaybackListener {
        fun onStarted()
        fun onProgress(percent: Int, position: Long, duration: Long)
        fun onStopped()
    }
}
