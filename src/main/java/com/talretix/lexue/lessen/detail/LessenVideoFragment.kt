/*
 * Hosts the player for one course. initData reads the serialized course bean, fills the top
 * controller and registers a receiver that pauses playback on mobile data. playVideo later loads
 * one video resource into UniversalVideoView. Two self-rescheduling Handler loops share videoData
 * with the player: the reporter posts the available duration to the progress endpoint every 20
 * seconds from initData until onDestroy, and the recorder saves the current position every second
 * once onRetry starts it. Player callbacks switch orientation and fullscreen flags and publish
 * play state through playState using the State constants.
 */
package com.talretix.lexue.lessen.detail

import android.app.Activity
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.widget.TextView
import com.talretix.lexue.R
import com.talretix.lexue.lessen.intro.LiveFloatingBarManager
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexuelibrary.utils.NetworkStateReceiver
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.preference.LessenPreferenceName
import com.talretix.lexueui.preference.PreferenceStore
import com.talretix.lexueui.view.video.UniversalVideoView
import com.talretix.lexueui.vo.LessenDetailBean
import com.talretix.lexueui.vo.LessenVideoBean

class LessenVideoFragment : BaseLoadingFragment(),
        UniversalVideoView.VideoListener {
    companion object {
        /**
         * Passes the course bean as a Serializable argument; initData returns early if this
         * argument is absent.
         */
        fun newInstance(data: LessenDetailBean.DataBean): LessenVideoFragment {
            val fragment = LessenVideoFragment()
            val args = Bundle()
            args.putSerializable("INTENT_ACTY_FRAG_ARGS", data)
            fragment.arguments = args

            return fragment
        }
    }

    lateinit var video_view: UniversalVideoView
    lateinit var tv_title: TextView

    lateinit var networkStateChangedReceiver: NetworkStateReceiver
    lateinit var networkStateChangedReceiverFilter: IntentFilter

    lateinit var lessenVideoReporter: LessenVideoReporter
    lateinit var lessenVideoRecorder: LessenVideoRecorder
    /**
     * Set by playVideo; while it is null, both Handler loops only reschedule themselves.
     */
    var videoData: LessenVideoBean.DataBean? = null
        private set
    /**
     * Stays -1 when initData finds no argument, and playVideo then skips writing the last-learned
     * keys.
     */
    var lessenId: Long = -1L
        private set

    /**
     * Written with postValue, so values reach observers asynchronously, and of several posts made
     * before dispatch only the last is delivered.
     */
    private val playStateData = MutableLiveData<Int>()

    val playState: LiveData<Int>
        get() = playStateData

    override fun getLayoutId() = R.layout.fragment_lessen_video

    /**
     * video_view is lateinit, so every other method here needs this to have run first.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        video_view = view.findViewById(R.id.video_view)
        video_view.setVideoListener(this)
    }

    /**
     * The Handler, both loops and the receiver are created before the argument check, so onDestroy
     * can stop them even when initData returns early.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val handler = Handler()
        lessenVideoReporter = LessenVideoReporter(handler)
        lessenVideoRecorder = LessenVideoRecorder(handler)
        networkStateChangedReceiver = object : NetworkStateReceiver() {
            override fun onWifiConnected(context: Context?, intent: Intent?) {
            }

            override fun onMobileConnected(context: Context?, intent: Intent?) {
                // Only mobile connections pause; Wi-Fi and disconnection leave playback as it is.
                video_view.pauseForMobileData()
            }

            override fun onDisconnected(context: Context?, intent: Intent?) {
            }
        }

        val data = arguments?.getSerializable("INTENT_ACTY_FRAG_ARGS") as LessenDetailBean.DataBean? ?: return
        val context = context ?: return

        lessenId = data.id

        // Setup Video Cover
        video_view.setVideoCover(data.coverUrl)

        // Setup Top Ctrl
        val topCtrlView = LayoutInflater.from(context).inflate(R.layout.lexueui_view_universal_video_top_controller, null)
        // Top padding of the status bar height keeps the back button and title below the status
        // bar.
        topCtrlView.setPadding(0, DisplayUtils.getStatusBarHeight(context), 0, 0)
        val ivBack: View = topCtrlView.findViewById(R.id.iv_back)
        ivBack.setOnClickListener {
            // onBackPressed needs an Activity; with any other context the button does nothing.
            if (context is Activity) {
                context.onBackPressed()
            }
        }

        tv_title = topCtrlView.findViewById(R.id.tv_title)
        tv_title.text = data.courseName
        // Hidden in portrait; onEnterFullScreen shows it and onExitFullScreen hides it again.
        tv_title.visibility = View.INVISIBLE

        video_view.topController.addView(topCtrlView)

        // register network changed listener
        networkStateChangedReceiverFilter = NetworkStateReceiver.createIntentFilter()
        // Paired with the unregister in onDestroy, which checks the filter assigned just above to
        // know that this line ran.
        context.registerReceiver(networkStateChangedReceiver, networkStateChangedReceiverFilter)

        // start report lesson progress
        lessenVideoReporter.start()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        if (savedInstanceState != null) {
            // Restores the position saved by onSaveInstanceState, or 0 when the key is absent.
            video_view.setResumePosition(savedInstanceState.getInt("KEY_CURRENT_POSITION", 0))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt("KEY_CURRENT_POSITION", video_view.mediaCurrentPostion)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Hiding pauses and showing resumes, so a hidden fragment does not keep playing.
        if (hidden) {
            video_view.pause()
            LogUtils.verbose("LessenVideo", "video pause from onHiddenChanged")
        } else {
            video_view.resume()
            LogUtils.verbose("LessenVideo", "video resume from onHiddenChanged")
        }
    }

    override fun onPause() {
        super.onPause()

        video_view.pause()
        LogUtils.verbose("LessenVideo", "video pause from onPause")
    }

    override fun onResume() {
        super.onResume()

        // A fragment resumed while hidden stays paused until onHiddenChanged shows it.
        if (isVisible) {
            video_view.resume()
            LogUtils.verbose("LessenVideo", "video resume from onResume")
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // stop report lesson progress
        lessenVideoReporter.stop()
        // Stopping both loops before release means no queued run reads video_view after the player
        // is released.
        lessenVideoRecorder.stop()

        // 释放视频框架
        video_view.release()

        // unregister network changed listener (registered only when initData got its arguments)
        if (!::networkStateChangedReceiverFilter.isInitialized) return
        val context = context ?: return
        context.unregisterReceiver(networkStateChangedReceiver)
    }

    /**
     * videoData is set first, so the loops start using this video even if the method returns early
     * for a null context or an empty URL.
     */
    fun playVideo(data: LessenVideoBean.DataBean) {
        videoData = data

        val context = context ?: return

        // The mark and video id are saved before the URL check, so a video with an empty URL is
        // still recorded as last learned.
        if (lessenId != -1L)  {
            PreferenceStore.forCurrentUser(context).putString(LessenPreferenceName.lastLearnMarkKey(lessenId),
                    videoData!!.generateMark(lessenId))
            PreferenceStore.forCurrentUser(context).putLong(LessenPreferenceName.lastLearnVideoKey(lessenId),
                    videoData!!.id)
        }

        // Check actual url
        val videoUrl = data.videoUrl
        if (TextUtils.isEmpty(videoUrl)) {
            LogUtils.error("LessenVideo", "video url is empty, can not play the video")
            return
        }

        video_view.setDataSource(videoUrl)
        video_view.setProgressLimited(true)
        video_view.updateBufferProgress(data.videoNoniusTime, data.videoDuration)
        video_view.prepareVideo()

        // Reads the position the recorder saved for this course and video, 0 if none. For example,
        // videoNoniusTime 300 of videoDuration 600 with a saved 4500 seeks to 4500, while 600 of
        // 600 or a saved 0 starts from the beginning.
        val progress = PreferenceStore.forCurrentUser(context).getInt(LessenPreferenceName.learnVideoKey(lessenId, videoData!!.id), 0)
        if (data.videoNoniusTime != data.videoDuration && progress > 0) {
            video_view.seekTo(progress)
        }
    }

    fun resetVideo() {
        video_view.showAutoNextCountdown()
    }

    /**
     * This is the only place the per-second recorder is started.
     */
    override fun onRetry() {
        lessenVideoRecorder.start()
    }

    /**
     * Reports the full videoDuration as progress, ignoring success or failure. It then resets the
     * saved position to 0, so the next playVideo of this video does not seek.
     */
    override fun onPlaybackEnd() {
        lessenVideoRecorder.stop()

        if (videoData != null) {
            RxHttpService.post("api/student/video/progress")
                    .addBodyParam("videoResourceId", videoData!!.id)
                    .addBodyParam("videoNoniusTime", videoData!!.videoDuration)
                    .setCacheable(false)
                    .asClass(BaseBean::class.java)
                    .subscribe({
                    }, {
                    })

            context?.let {
                PreferenceStore.forCurrentUser(it).putInt(LessenPreferenceName.learnVideoKey(lessenId, videoData!!.id), 0)
            }
        }

        LiveFloatingBarManager.onVideoEnd()

        // Observers get NORMAL here and AUTO_NEXT from onAutoNextConfirmed.
        playStateData.postValue(State.NORMAL)
    }

    override fun onPlayRequested() {
    }

    override fun onPauseRequested() {
    }

    override fun onAutoNextConfirmed() {
        playStateData.postValue(State.AUTO_NEXT)
    }

    override fun onSeek(percent: Float) {

    }

    override fun onEnterFullScreen() {
        tv_title.visibility = View.VISIBLE
        // Full screen forces landscape orientation; the window flag itself is set in
        // onEnterLandscape and cleared in onEnterPortrait.
        hostActivity?.requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onExitFullScreen() {
        tv_title.visibility = View.INVISIBLE
        hostActivity?.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onEnterLandscape() {
        hostActivity?.window?.setFlags(FLAG_FULLSCREEN, FLAG_FULLSCREEN)
    }

    override fun onEnterPortrait() {
        hostActivity?.window?.clearFlags(FLAG_FULLSCREEN)
    }

    /**
     * Prefers activity and, when that is null, falls back to context if it is an Activity; returns
     * null if neither applies.
     */
    val hostActivity: FragmentActivity?
        get() {
            var hostActivity: FragmentActivity? = activity
            if (hostActivity == null) {
                val context = context
                if (context != null) {
                    if (context is Activity) {
                        hostActivity = context as FragmentActivity?
                    }
                }
            }

            return hostActivity
        }

    /**
     * Runs immediately on start, then every 20 seconds until stop.
     */
    inner class LessenVideoReporter(private val handler: Handler) {

        private val reportTask = object : Runnable {
            override fun run() {
                if (videoData != null) {
                    // Divided by 1000 before sending, so for example 65000 becomes 65.
                    val availableDuration = video_view.availableDuration / 1000

                    RxHttpService.post("api/student/video/progress")
                            .addBodyParam("videoResourceId", videoData!!.id)
                            .addBodyParam("videoNoniusTime", availableDuration)
                            .setCacheable(false)
                            .asClass(BaseBean::class.java)
                            .subscribe({
                            }, {
                            })
                    LogUtils.verbose("LessenVideo", "report the available duration: $availableDuration")
                }

                // Reschedules whether or not a video is set, so the loop keeps polling until stop.
                handler.postDelayed(this, 20 * 1000L)
            }
        }

        fun start() {
            // Removing first keeps a repeated start from running two chains of the same task.
            handler.removeCallbacks(reportTask)
            handler.post(reportTask)
        }

        fun stop() {
            handler.removeCallbacks(reportTask)
        }
    }

    /**
     * Saves the player's current position once a second under the course-and-video key that
     * playVideo reads to resume.
     */
    inner class LessenVideoRecorder(private val handler: Handler) {

        private val recordTask = object : Runnable {
            override fun run() {
                if (videoData != null) {
                    context?.let {
                        val mediaCurrentPostion = video_view.mediaCurrentPostion
                        PreferenceStore.forCurrentUser(it).putInt(LessenPreferenceName.learnVideoKey(
                                lessenId, videoData!!.id), mediaCurrentPostion)
                    }
                }

                handler.postDelayed(this, 1000L)
            }
        }

        fun start() {
            handler.removeCallbacks(recordTask)
            handler.post(recordTask)
        }

        fun stop() {
            handler.removeCallbacks(recordTask)
        }
    }

    /**
     * Values published through playState.
     */
    object State {
        const val NORMAL = 1
        const val AUTO_NEXT = 2
    }
}
