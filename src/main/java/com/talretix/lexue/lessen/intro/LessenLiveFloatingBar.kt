/*
 * Floating bar that shows either a live course (animated radio icon) or a saved video (play icon).
 * It slides between an expanded and a shrunk position. While attached it registers with
 * LiveFloatingBarManager, which drives it: showCourse, showVideo or hide set its content, and
 * expand or shrink set its position. The canAnimate flag is set only by the bar's own close and
 * background clicks, and it decides whether the next expand or shrink springs or jumps. A
 * background tap while expanded runs the runnable stored by the last show call; while shrunk it
 * asks the manager to expand every bar.
 */
package com.talretix.lexue.lessen.intro

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.talretix.lexue.R
import com.talretix.lexue.lessen.detail.LessenDetailActivity
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.SpringHelper
import com.talretix.lexuelibrary.view.LexueImageView
import com.talretix.lexueui.image.ImageLoader
import com.talretix.lexueui.vo.LessenVideoBundle
import com.talretix.livechatting.LiveEntry

class LessenLiveFloatingBar : FrameLayout {
    private val barWidth: Int = DisplayUtils.getScreenWidth(context) - ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp20)
    private val iconWidth: Int = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp52)
    /**
     * How far the background slides right when fully shrunk, leaving roughly the icon width
     * visible. If dp20, dp52 and dp10 resolve to 60, 156 and 30 px on a 1080 px screen, barWidth
     * is 1020 and this is 1020 - 156 + 30 = 894 px.
     */
    private val translationDistance: Int = barWidth - iconWidth + ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp10)
    private val iconOffset: Int = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp10)
    /**
     * One-shot flag consumed by expand() and shrink(). Because manager-driven calls, such as the
     * one on attach, leave it false, those calls jump straight to the end state.
     */
    var canAnimate: Boolean = false
    /**
     * True once the slide last reached value 0 (expanded), false once it reached 1 (shrunk).
     */
    var expand: Boolean = true
    val click: View.OnClickListener = View.OnClickListener {
        if (isExpanded) {
            // Stays null until showVideo or showCourse runs, so a tap before then does nothing.
            runnable?.run()
        } else {
            canAnimate = true
            // Goes through the manager, so every registered bar expands, not just this one.
            LiveFloatingBarManager.onAction(LiveFloatingBarManager.Action.expand)
        }
    }
    var runnable: Runnable? = null

    private class LiveEnterRunnable(private val context: Context,
                                    private val bundle: LessenVideoBundle) : Runnable {
        override fun run() {
            // Enters the live room by course id only; the other bundle fields are not used here.
            LiveEntry.enterLive(context, bundle.courseId)
        }
    }

    private class DetailOpenRunnable(private val context: Context,
                                     private val bundle: LessenVideoBundle) : Runnable {
        override fun run() {
            LessenDetailActivity.launch(context, bundle.courseId, bundle.data, bundle.selectedVideo)
        }
    }

    /**
     * 视图缓存,避免重复findViewById
     */
    private var viewCache: HashMap<Int, View>? = null


    var courseId: Long = -1

    /**
     * Looks up ids only within this bar's own subtree and stores each result after the first
     * lookup.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view

        }
        return view
    }

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes) {
        initViews()
    }

    private fun initViews() {
        // attachToRoot is true, so the layout's children become direct children of this
        // FrameLayout and findViewById on it can reach them.
        LayoutInflater.from(context).inflate(R.layout.layout_lessen_intro_floating_bar, this, true)
        (findCachedView(R.id.iv_close) as ImageView).setOnClickListener({
            canAnimate = true
            // Like the collapsed click, this broadcasts through the manager, so all bars shrink
            // together.
            LiveFloatingBarManager.onAction(LiveFloatingBarManager.Action.shrink)
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering makes the manager immediately push its current content and expand/shrink
        // state to this bar.
        LiveFloatingBarManager.addBar(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After unregistering, the manager no longer updates this bar, and the radio frame
        // animation is stopped so it does not keep running while detached.
        LiveFloatingBarManager.removeBar(this)
        if (findCachedView(R.id.iv_radio) != null) {
            val ic_radio = findCachedView(R.id.iv_radio) as ImageView
            val drawable = ic_radio.drawable
            if (drawable != null && drawable is AnimationDrawable) {
                drawable.stop()
            }
        }
    }

    /**
     * value 0 is fully expanded and 1 is fully shrunk; spring updates pass in-between values. At
     * 0.5 with a 894 px distance and a 30 px offset, the background moves 447 px, both icons move
     * 15 px, and the description is at half width and half opacity.
     */
    private fun setAnimState(value: Double) {
        val background = findCachedView(R.id.view_background)!!
        background.translationX = (translationDistance * value).toFloat()

        val radio = findCachedView(R.id.iv_radio) as ImageView
        radio.translationX = (iconOffset * value).toFloat()

        val playView = findCachedView(R.id.iv_play) as ImageView
        playView.translationX = (iconOffset * value).toFloat()

        val descView = findCachedView(R.id.layout_live_info) as RelativeLayout
        descView.scaleX = (1 - value).toFloat()
        descView.alpha = (1 - value).toFloat()
        // Only at an end value is the expand flag updated and the background click listener put
        // back; expand() and shrink() removed it, so taps during the spring are ignored.
        if (value >= 1f) {
            setIsExpand(false)
            findCachedView(R.id.view_background)!!.setOnClickListener(click)
        }
        if (value <= 0f) {
            setIsExpand(true)
            findCachedView(R.id.view_background)!!.setOnClickListener(click)
        }
    }

    /**
     * 外部显示视频时调用该方法
     */
    fun showVideo(bundle: LessenVideoBundle) {
        val context = context
        visibility = View.VISIBLE
        ImageLoader.loadBordered(context, findCachedView(R.id.iv_live_cover) as LexueImageView,
                bundle.cover, 0, R.drawable.icon_default_course, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4),
                ResourceUtils.getColor(resources, R.color._EFF1F0), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp1).toFloat())
        (findCachedView(R.id.tv_live_title) as TextView).text = context.getString(R.string.live_floating_bar_video_title,
                bundle.title)
        // Without a selected video, the info line shows an empty duration and 0 progress.
        var progress = 0
        var durationText = ""
        val video = bundle.selectedVideo
        if (video != null) {
            progress = video.videoProgress
            durationText = CatalogueAdapter.formatDuration(video.videoDuration)
        }
        (findCachedView(R.id.tv_live_info) as TextView).text = context.getString(R.string.live_floating_bar_video_info, durationText,
                progress)
        // The background click now opens the detail screen instead of entering a live room.
        runnable = DetailOpenRunnable(context, bundle)
        findCachedView(R.id.view_background)!!.setOnClickListener(click)
        if (findCachedView(R.id.iv_radio) != null) {
            val ic_radio = findCachedView(R.id.iv_radio) as ImageView
            val drawable = ic_radio.drawable
            // This stops the radio animation before the icon is swapped for the play icon, in case
            // showCourse had started it.
            if (drawable != null && drawable is AnimationDrawable) {
                drawable.stop()
            }
        }
        (findCachedView(R.id.iv_radio) as ImageView).visibility = View.GONE
        (findCachedView(R.id.iv_play) as ImageView).visibility = View.VISIBLE
    }

    /**
     * 外部显示直播/课程时调用该方法
     */
    fun showCourse(bundle: LessenVideoBundle) {
        val context = context
        visibility = View.VISIBLE
        ImageLoader.loadBordered(context, findCachedView(R.id.iv_live_cover) as LexueImageView,
                bundle.cover, 0, R.drawable.icon_default_course, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4),
                ResourceUtils.getColor(resources, R.color._EFF1F0), ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp1).toFloat())
        (findCachedView(R.id.tv_live_title) as TextView).text = bundle.title
        (findCachedView(R.id.tv_live_info) as TextView).text = bundle.info
        // courseId stays -1 until a course is shown, and showVideo does not change it.
        courseId = bundle.courseId
        runnable = LiveEnterRunnable(context, bundle)
        findCachedView(R.id.view_background)!!.setOnClickListener(click)
        (findCachedView(R.id.iv_radio) as ImageView).visibility = View.VISIBLE
        (findCachedView(R.id.iv_play) as ImageView).visibility = View.GONE
        val ic_radio = findCachedView(R.id.iv_radio) as ImageView
        val drawable = ic_radio.drawable
        // The radio drawable is started only when it is an AnimationDrawable; any other drawable
        // is simply shown as is.
        if (drawable is AnimationDrawable) {
            drawable.start()
        }
    }

    private val isExpanded: Boolean
        get() = expand

    /**
     * true springs from 1.0 to 0.0 (shrunk to expanded); false springs from 0.0 to 1.0. Each
     * update passes spring.currentValue to setAnimState.
     */
    private fun animateSlide(expand: Boolean) {
        val desc = findCachedView(R.id.layout_live_info) as RelativeLayout
        // Pivoting at the right edge makes the description shrink toward the icons on the right as
        // scaleX drops.
        desc.pivotX = desc.width.toFloat()
        SpringHelper.animateSpring(object : com.facebook.rebound.SimpleSpringListener() {
            override fun onSpringUpdate(spring: com.facebook.rebound.Spring?) {
                super.onSpringUpdate(spring)
                if (spring == null) {
                    return
                }
                setAnimState(spring.currentValue)
            }
        }, if (expand) 1.0 else 0.0, if (expand) 0.0 else 1.0)
    }

    fun shrink() {
        // When the animation runs, the flag is reset and taps are blocked until setAnimState
        // reaches 1.
        if (canAnimate) {
            canAnimate = false
            findCachedView(R.id.view_background)!!.setOnClickListener(null)
            animateSlide(false)
        } else {
            setAnimState(1.0)
        }
    }

    fun expand() {
        // When the animation runs, the flag is reset and taps are blocked until setAnimState
        // reaches 0.
        if (canAnimate) {
            canAnimate = false
            findCachedView(R.id.view_background)!!.setOnClickListener(null)
            animateSlide(true)
        } else {
            setAnimState(0.0)
        }
    }

    private fun setIsExpand(isExpand: Boolean) {
        this.expand = isExpand
    }

    fun hide() {
        // The content and runnable are kept, so a later show call only needs to make the bar
        // visible again.
        visibility = View.GONE
    }

}
