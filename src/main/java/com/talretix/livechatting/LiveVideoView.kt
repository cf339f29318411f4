/*
 * Wraps the live video surface with an overlay of status hints and media controllers. Construction
 * inflates the layout, adds the top controller, wires the full-screen toggle and the video
 * listener, and then shows the controllers. Every show restarts a 2000 ms timer on hideRunnable
 * that hides the controllers again, and each touch-down or switch to landscape triggers a show.
 * Video callbacks clear or add the status hints, while the host sets the online count, status and
 * render mode through the public methods. Orientation is requested from the hosting Activity and
 * applied in onConfigurationChanged.
 */
package com.talretix.livechatting

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.ErrorReporter
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.tencent.ilivesdk.view.BaseVideoView
import com.tencent.ilivesdk.view.ILiveRootView
import com.tencent.ilivesdk.view.VideoListener

class LiveVideoView : FrameLayout {


    /**
     * Assigned in the init block, which runs after the superclass constructor and before each
     * secondary constructor body. It therefore already exists when initView calls showControllers.
     */
    private val hideRunnable: Runnable
    /**
     * Holds the last shown count, kept at 1 or more by setOnlineCount; increment and decrement
     * both start from this value.
     */
    private var onlineCount = 0

    lateinit var tvTitle: TextView
    lateinit var btnBack: View

    /**
     * Set by the first received frame and never reset; until then, onNoVideo shows no hint.
     */
    private var videoReady = false

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
        defStyleAttr) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int,
                defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    init {
        hideRunnable = HideControllersTask(this)
    }

    /**
     * Inflates the main layout attached to this view, then inflates the top controller unattached
     * and adds it into top_media_controller. btnBack and tvTitle are assigned here, before
     * showControllers reads btnBack at the end.
     */
    private fun initView() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.lexue_livechatting_layout_livechatting_video_view, this, true)
        val topController =
                LayoutInflater.from(context).inflate(R.layout.lexueui_view_universal_video_top_controller, null)

        btnBack = topController.findViewById(R.id.layout_back)
        btnBack.setOnClickListener(BackClickListener(context))
        // The back button starts hidden; showControllers makes it visible only in landscape.
        btnBack.visibility = View.GONE

        tvTitle = topController.findViewById(R.id.tv_title)
        tvTitle.visibility = View.VISIBLE
        topController.findViewById<View>(R.id.tv_back).visibility = View.VISIBLE

        findViewById<RelativeLayout>(R.id.top_media_controller).addView(topController)
        // Toggles between landscape and portrait by asking the host Activity; if the context is
        // not an Activity, the tap does nothing. The actual rotation arrives later through
        // onConfigurationChanged.
        findViewById<ImageView>(R.id.iv_full_screen).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isPortrait()) {
                    if (context !is Activity) {
                        return
                    }
                    (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    if (context !is Activity) {
                        return
                    }
                    (context as Activity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }
        })

        findViewById<TxLiveView>(R.id.arv_root).setAutoOrientation(false)
        findViewById<TxLiveView>(R.id.arv_root).setSameDirectionRenderMode(BaseVideoView.BaseRenderMode.BLACK_TO_FILL)
        // Incoming video clears all three status hints. The first frame hides the spinner and arms
        // the no-video hint.
        findViewById<TxLiveView>(R.id.arv_root).setVideoListener(object : VideoListener {
            override fun onHasVideo(identify: String?, videoSrcType: Int) {
                hideAllStatus()
            }

            override fun onFirstFrameRecved(width: Int, height: Int, rotate: Int, identify: String?) {
                videoReady = true
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            }

            // Every loss of video is reported. A hint appears only after a first frame was seen,
            // so a stream that never started keeps its spinner or status.
            override fun onNoVideo(identify: String?, videoSrcType: Int) {
                ErrorReporter.reportError("LiveChattingActivity", "onNoVideo")
                if (videoReady) {
                    showNoVideoHint()
                }
            }
        })
        showControllers()
    }

    /**
     * Shows the no-video hint only if no idle, close or loading state is on screen, so it never
     * covers a more specific state.
     */
    private fun showNoVideoHint() {
        if (findViewById<TextView>(R.id.tv_status_idle).visibility != View.VISIBLE
                && findViewById<TextView>(R.id.tv_status_close).visibility != View.VISIBLE
                && findViewById<ProgressBar>(R.id.progress).visibility != View.VISIBLE) {
            findViewById<TextView>(R.id.tv_status_no_video).visibility = View.VISIBLE
        }
    }

    private fun isPortrait(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    private fun isBottomControllerVisible(): Boolean {
        return findViewById<RelativeLayout>(R.id.bottom_media_controller).visibility == View.VISIBLE
    }

    /**
     * Cancels any pending hide first, so repeated calls push the hide back to 2000 ms after the
     * last call instead of stacking timers. Landscape pads the top bar by the status bar height
     * and shows the back button; portrait uses the dp12 padding and hides it.
     */
    private fun showControllers() {
        this.removeCallbacks(hideRunnable)
        if (!isPortrait()) {
            btnBack.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.top_media_controller).setPadding(0, DisplayUtils.getStatusBarHeight(getContext()), 0, 0)
        } else {
            btnBack.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.top_media_controller).setPadding(0,
                ResourceUtils.getDimensionPixelOffset(getContext(), R.dimen.dp12), 0, 0)
        }
        findViewById<RelativeLayout>(R.id.top_media_controller).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.bottom_media_controller).visibility = View.VISIBLE
        this.postDelayed(hideRunnable, 2000L)
    }

    private fun hideControllers() {
        this.removeCallbacks(hideRunnable)
        findViewById<RelativeLayout>(R.id.top_media_controller).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.bottom_media_controller).visibility = View.GONE
    }

    fun hideAllStatus() {
        findViewById<TextView>(R.id.tv_status_idle).visibility = View.GONE
        findViewById<TextView>(R.id.tv_status_close).visibility = View.GONE
        findViewById<TextView>(R.id.tv_status_no_video).visibility = View.GONE
    }

    /**
     * Clamps to a minimum of 1 before formatting, so setOnlineCount(0) and setOnlineCount(-3) both
     * store and show 1.
     */
    fun setOnlineCount(count: Int) {
        onlineCount = count
        if (onlineCount < 1) onlineCount = 1
        findViewById<TextView>(R.id.tv_status).text = context.getString(R.string.lexue_livechatting_live_online_count,
            onlineCount)
    }

    /**
     * Shows only the idle hint and hides the spinner; showCloseStatus below does the same with the
     * close hint.
     */
    fun showIdleStatus() {
        val idleView: TextView = findViewById<TextView>(R.id.tv_status_idle)
        idleView.visibility = View.VISIBLE
        val closeView: TextView = findViewById<TextView>(R.id.tv_status_close)
        closeView.visibility = View.GONE
        val novideoView: TextView = findViewById<TextView>(R.id.tv_status_no_video)
        novideoView.visibility = View.GONE

        val progressBar: ProgressBar = findViewById<ProgressBar>(R.id.progress)
        progressBar.visibility = View.GONE
    }

    fun showCloseStatus() {
        val idleView: TextView = findViewById<TextView>(R.id.tv_status_idle)
        idleView.visibility = View.GONE
        val closeView: TextView = findViewById<TextView>(R.id.tv_status_close)
        closeView.visibility = View.VISIBLE
        val novideoView: TextView = findViewById<TextView>(R.id.tv_status_no_video)
        novideoView.visibility = View.GONE

        val progressBar: ProgressBar = findViewById<ProgressBar>(R.id.progress)
        progressBar.visibility = View.GONE
    }

    fun incrementOnlineCount() {
        // Works from the stored, clamped value: after setOnlineCount(-3) the stored value is 1, so
        // this shows 2.
        setOnlineCount(++onlineCount)
    }

    fun decrementOnlineCount() {
        // Going below 1 is clamped back: from 1 this computes 0, which setOnlineCount stores and
        // shows as 1.
        setOnlineCount(--onlineCount)
    }

    /**
     * Returns the TxLiveView from the layout through its ILiveRootView type.
     */
    fun getLiveRootView(): ILiveRootView {
        return findViewById<TxLiveView>(R.id.arv_root)
    }

    fun setFillRenderMode() {
        findViewById<TxLiveView>(R.id.arv_root).applyRenderMode(1)
    }

    fun setAdjustRenderMode() {
        findViewById<TxLiveView>(R.id.arv_root).applyRenderMode(2)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration leaves the rotation and the controllers unchanged.
        if (newConfig == null) {
            return
        }
        // In landscape this sets rotation 270, shows the shrink icon, and shows the controllers
        // with the 2000 ms auto-hide. In portrait it sets rotation 0, shows the expand icon, and
        // hides the controllers at once. Other orientation values change nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById<TxLiveView>(R.id.arv_root).setDeviceRotation(270)
            findViewById<RelativeLayout>(R.id.top_media_controller).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_full_screen).setImageResource(R.drawable.lexue_ui_icon_video_view_shrink_screen)
            showControllers()
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById<TxLiveView>(R.id.arv_root).setDeviceRotation(0)
            findViewById<RelativeLayout>(R.id.top_media_controller).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_full_screen).setImageResource(R.drawable.lexue_ui_icon_video_view_full_screen)
            hideControllers()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the pending hide, so the task cannot run against a detached view.
        this.removeCallbacks(hideRunnable)

    }

    /**
     * Acts only on ACTION_DOWN, hiding the keyboard when hosted by LiveChattingActivity and
     * showing the controllers. Whether to intercept is left to the superclass, so children such as
     * the full-screen button still receive the tap.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            if (it.action == MotionEvent.ACTION_DOWN) {
                (getContext() as? LiveChattingActivity)?.let {
                    it.hideKeyboard()
                }
                // the result is not used; the controllers are shown again on every touch
                isBottomControllerVisible()
                showControllers()
            }
        }
        return super.onInterceptTouchEvent(event)
    }


    /**
     * The single instance stored in hideRunnable is used by both postDelayed and removeCallbacks,
     * which match by instance.
     */
    private class HideControllersTask(private val videoView: LiveVideoView) : Runnable {
        override fun run() {
            videoView.hideControllers()
        }
    }

    /**
     * Calls onBackPressed only when the context is an Activity; otherwise the tap is ignored.
     */
    private class BackClickListener(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View?) {
            if (context is Activity) {
                context.onBackPressed()
            }
        }
    }


    /**
     * tvTitle is set in initView, which every constructor calls, so this works right after
     * construction; passing null leaves the title empty.
     */
    fun setTitle(title: String?) {
        tvTitle.text = title
    }

}
