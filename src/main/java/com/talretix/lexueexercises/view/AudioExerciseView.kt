/*
 * A row view that plays one audio clip on tap and animates a speaker icon while the clip plays.
 * Attaching to a window builds the AudioPlayer and sets the tap handler. It also posts
 * registration with a BaseExercisesActivity host. Detaching cancels that post, unregisters from
 * the host and releases the player. Player callbacks start and stop a 600 ms ticker that cycles
 * the icon, and they update the remaining-time text. notifyChanged lets outside code stop
 * playback. Child views are looked up once and then kept in a cache.
 */
package com.talretix.lexueexercises.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.talretix.lexueexercises.BaseExercisesActivity
import com.talretix.lexueexercises.ExercisesChangeListener
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.AudioPlayer
import com.talretix.lexuelibrary.view.ThrottledClickListener

class AudioExerciseView(
    context: Context,
    val name: String,
    val url: String
    ) : RelativeLayout(context), ExercisesChangeListener {

    init {
        inflateLayout()
    }
    /**
     * This is assigned only in initPlayer, which runs on attach, so any access before
     * onAttachedToWindow throws.
     */
    lateinit var audioPlayService: AudioPlayer

    /**
     * Registration is posted, not run inline, and it is cancelled on detach so a pending post
     * cannot register a view that has left the window.
     */
    private val hostNotifier = Runnable {
       if (context is BaseExercisesActivity) {
           context.addAudioPlayer(this)
       }
    }

    /**
     * Each run advances the icon one frame and reposts itself, so it loops every 600 ms until
     * removeCallbacks(ticker).
     */
    private val ticker = object : Runnable {
        override fun run() {
            cycleStatusIcon()
            postDelayed(this, 600)
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 75000 ms gives m=1, s=15
     * and shows "1 ' 15 ''". 3725000 ms gives "1 : 2 ' 5 ''".
     */
    private fun formatDuration(duration: Long): String {
        val second: Long = duration / 1000
        val s= second % 60
        val m = (second / 60) % 60
        val h = second / 60 / 60
        var str: String
        if (h == 0L && m == 0L) {
            // 只显示秒
            str = String.format("%d ''", s)
        } else if (h != 0L){
            // 有小时的话显示所有
            str = String.format("%d : %d ' %d ''", h, m, s)
        } else {
            // 显示分秒
            str = String.format("%d ' %d ''", m, s)
        }
        return str
    }

    private fun setStoppedIcon() {
        // 停止时显示第三张图片
        findCachedView<ImageView>(R.id.iv_status)?.setImageResource(R.drawable.lexueexercise_icon_exercise_audio_c)
        findCachedView<ImageView>(R.id.iv_status)?.tag = 3
    }

    /**
     * A tag of 1 moves to image B with tag 2, and a tag of 2 moves to image C with tag 3. Any
     * other tag, including null or 3, moves to A with tag 1, so the first tick after a stop shows
     * A.
     */
    private fun cycleStatusIcon() {
        findCachedView<ImageView>(R.id.iv_status)?.let {
            // 小喇叭图标在A,B,C这三个图之间循环显示，tag 用来标记当前图片所处的状态
            if (it.tag == 1) {
                findCachedView<ImageView>(R.id.iv_status)?.setImageResource(R.drawable.lexueexercise_icon_exercise_audio_b)
                findCachedView<ImageView>(R.id.iv_status)?.tag = 2
            } else if (it.tag == 2) {
                findCachedView<ImageView>(R.id.iv_status)?.setImageResource(R.drawable.lexueexercise_icon_exercise_audio_c)
                findCachedView<ImageView>(R.id.iv_status)?.tag = 3
            } else {
                findCachedView<ImageView>(R.id.iv_status)?.setImageResource(R.drawable.lexueexercise_icon_exercise_audio_a)
                findCachedView<ImageView>(R.id.iv_status)?.tag = 1
            }
        }
    }

    /**
     * Asks the host activity to pause its audio before this clip starts.
     */
    fun playAudio(id: String, url: String) {
        val host = context
        if (host is BaseExercisesActivity) {
            host.pauseAudio()
        }
        audioPlayService.play(id, url)
    }

    /**
    *
    * 实现回收创建的子View，可以根据id
    *
     * @param viewId
     * @return
    */
    fun <T: View?> findCachedView(viewId: Int): T? {
        // The cache is created on first use.
        viewCache?: let {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        // Only successful lookups are stored, so a missing id is searched again on every call.
        if (view == null) {
            val findViewById = findViewById<T>(viewId)
            findViewById?.let {
                viewCache!![viewId] = it
                view = findViewById
            }
        }
        return view as T
    }

    private var viewCache: HashMap<Int, View>? = null

    /**
     * Works as an outside stop: it halts the player and the ticker, then puts the still frame C
     * back.
     */
    override fun notifyChanged() {
        audioPlayService.stop()
        removeCallbacks(ticker)
        setStoppedIcon()
    }

    fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.lexueexercises_layout_exercise_audio, this, true)
    }

    fun initPlayer() {
        audioPlayService = AudioPlayer(context, object: AudioPlayer.PlaybackListener {
            override fun onStarted() {
                // Any running ticker is cleared first so that repeated onStarted calls never stack
                // two loops.
                removeCallbacks(ticker)
                post(ticker)
            }

            override fun onProgress(progress: Int, elapsed: Long, remaining: Long) {
                findCachedView<TextView>(R.id.tv_duration)?.text = formatDuration(remaining)
            }

            override fun onStopped() {
                removeCallbacks(ticker)
                setStoppedIcon()
            }
        })
        this.setOnClickListener(object: ThrottledClickListener() {
            override fun onSingleClick(view: View?) {
                if (audioPlayService.isPlaying) {
                    audioPlayService.pause()
                } else {
                    // The view's hash code serves as the clip id passed to the player.
                    playAudio(this@AudioExerciseView.hashCode().toString(), url)
                }
            }
        })
        post(hostNotifier)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The player is rebuilt on every attach, which pairs with release in onDetachedFromWindow.
        initPlayer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(hostNotifier)
        removeCallbacks(ticker)
        setStoppedIcon()
        val host = context
        if (host is BaseExercisesActivity) {
            host.removeAudioPlayer(this)
        }
        audioPlayService.release()
    }
}
