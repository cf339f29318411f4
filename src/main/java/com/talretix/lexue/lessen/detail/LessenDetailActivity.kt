/*
 * Runs a lesson screen that puts a list fragment in frag_detail and switches container_display
 * between a video fragment and a courseware fragment. The lesson data comes either from the
 * launching Intent or from a network load in the view model, and the list fragment is added only
 * after the detail result succeeds. Each item the list emits goes to showVideo or showCourseware
 * through dispatchSelection. Choosing a video starts a resource load, and when that succeeds the
 * video plays and the list marks it as selected. The data field has to be set before any selection
 * is dispatched, because both display methods read it.
 */
package com.talretix.lexue.lessen.detail

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.WindowManager
import com.gyf.barlibrary.ImmersionBar
import com.talretix.lexue.R
import com.talretix.lexue.lessen.intro.LiveFloatingBarManager
import com.talretix.lexuelibrary.BaseActivity
import com.talretix.lexuelibrary.base.RequestException
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.AudioContextWrapper
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexueui.vo.LessenDetailBean
import com.talretix.lexueui.vo.LessenDetailBean.DataBean.CourseUnitListBean.CoursewareListBean
import com.talretix.lexueui.vo.LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean
import java.io.Serializable

class LessenDetailActivity : BaseActivity() {

    companion object {

        /**
         * The id is always stored, but data and selected are stored only when they are non-null,
         * so they read back as null otherwise. initData rejects a negative id, and when data is
         * present it skips the network request.
         */
        fun launch(context: Context?, id: Long, data: LessenDetailBean?,
                   selected: Serializable?) {
            val args = Bundle()
            args.putLong("INTENT_LESSEN_ID", id)
            if (data != null) {
                args.putSerializable("INTENT_LESSEN_DATA", data)
            }
            if (selected != null) {
                args.putSerializable("INTENT_LESSEN_SELECTED", selected)
            }
            ActivityUtils.startActivity(context, LessenDetailActivity::class.java, args)
        }

    }

    lateinit var viewModel: LessenDetailViewModel
    /**
     * Holds the display fragment shown most recently; it is written here but never read.
     */
    private var mCurrentFragment: Fragment? = null
    /**
     * Set in the detail SUCCESS observer just before showDetail creates the list fragment, so it
     * is ready by the time that fragment emits its first selection.
     */
    private lateinit var data: LessenDetailBean.DataBean

    override fun initView(savedInstanceState: Bundle?) {
        // Keeps the screen awake for as long as the lesson is open; onDestroy clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun initImmersionBar(immersionBar: ImmersionBar) {
        immersionBar
                .transparentStatusBar()
                .init()
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(AudioContextWrapper.wrap(newBase))
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A missing extra gives -1, so the screen closes with a toast; an id of 0 is still
        // accepted.
        val id = intent.getLongExtra("INTENT_LESSEN_ID", -1)
        if (id < 0) {
            ToastUtils.showToast(this, R.string.start_lessen_info_error)
            finish()
            return
        }

        // Both observers are attached before setDetail or loadDetail posts the first value.
        viewModel = ViewModelProviders.of(this).get(LessenDetailViewModel::class.java)
        viewModel.getDetailResult().observe(this, Observer {
            // A null resource is ignored, and PROGRESSING or any unlisted state does nothing.
            val state = it?.state ?: return@Observer
            when (state) {
                State.PROGRESSING -> {
                }

                State.SUCCESS -> {
                    data = it.resp.data
                    showDetail(it.resp)
                }
                else -> {
                }
            }
        })
        viewModel.getVideoResult().observe(this, Observer {
            val state = it?.state ?: return@Observer
            when (state) {
                State.PROGRESSING -> {
                }
                State.SUCCESS -> {
                    // A video result arrives only after the list emitted a video and showVideo
                    // added the video fragment, so both tags are expected to be present.
                    val videoFrag = supportFragmentManager.findFragmentByTag("TAG_LESSEN_VIDEO") as LessenVideoFragment
                    videoFrag.playVideo(it.resp.data)
                    val detailFrag = supportFragmentManager.findFragmentByTag("TAG_LESSEN_DETAIL") as LessenDetailFragment
                    detailFrag.selectVideo(it.resp.data.id)
                }
                State.FAILED -> {
                    val e = it.error
                    // A toast appears only for a RequestException with a non-empty message; every
                    // other failure is silent.
                    if (e is RequestException && !TextUtils.isEmpty(e.message)) {
                        ToastUtils.showToast(this, e.message.orEmpty())
                    }
                }
                else -> {
                }
            }
        })

        // When the caller passed prefetched data, setDetail posts it as SUCCESS directly and no
        // request is made.
        val detailBean = intent.getSerializableExtra("INTENT_LESSEN_DATA") as LessenDetailBean?
        if (detailBean != null) {
            viewModel.setDetail(detailBean)
            return
        }
        viewModel.loadDetail(id)
    }

    override fun getLayoutId(): Int = R.layout.activity_lessen_detail
    override fun onBackPressed() {
        // In landscape, Back turns the screen to portrait instead of leaving; a second press in
        // portrait exits.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return
        }


        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window format is set before super.onCreate so it is already in place when the base
        // setup runs.
        window.setFormat(PixelFormat.TRANSLUCENT)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun showCourseware(data: LessenDetailBean.DataBean,
                               selected: LessenDetailBean.DataBean.CourseUnitListBean.CoursewareListBean?) {
        val tx = supportFragmentManager.beginTransaction()
        // The courseware fragment is created once, found by its tag and reused; later calls only
        // show it again.
        var fragment = supportFragmentManager.findFragmentByTag("TAG_LESSEN_COURSEWARE")

        if (fragment == null) {
            fragment = CoursewareFragment.newInstance(data)
            tx.add(R.id.container_display, fragment, "TAG_LESSEN_COURSEWARE")
        }

        val videoFrag = supportFragmentManager.findFragmentByTag("TAG_LESSEN_VIDEO")
        if (videoFrag != null) {
            tx.hide(videoFrag)
        }
        mCurrentFragment = fragment
        tx.show(fragment).commit()
        if (videoFrag != null) {
            // Runs the commit immediately instead of leaving it queued on the main thread, so the
            // hide and show are applied before selectCourseware is called.
            supportFragmentManager.executePendingTransactions()
        }
        selected?.run {
            (fragment as CoursewareFragment).selectCourseware(this)
        }
    }

    private fun showVideo(data: LessenDetailBean.DataBean,
                          selected: LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean?) {
        val tx = supportFragmentManager.beginTransaction()
        // The video fragment is created once, so only one playState observer is ever attached.
        var fragment = supportFragmentManager.findFragmentByTag("TAG_LESSEN_VIDEO")
        if (fragment == null) {
            fragment = LessenVideoFragment.newInstance(data)
            tx.add(R.id.container_display, fragment, "TAG_LESSEN_VIDEO")
            fragment.playState.observe(this, Observer {
                val detailFrag = supportFragmentManager.findFragmentByTag("TAG_LESSEN_DETAIL")
                if (detailFrag != null && detailFrag is LessenDetailFragment) {
                    if (it == null) {
                        return@Observer
                    }
                    when (it) {
                        // When playback returns to NORMAL, the video is reset if the list still
                        // has a selected video; otherwise the user is told the lesson is done.
                        LessenVideoFragment.State.NORMAL -> {
                            val hasSelectedVideo = detailFrag.hasSelectedVideo()
                            if (hasSelectedVideo) {
                                fragment.resetVideo()
                            } else {
                                ToastUtils.showToast(this, R.string.lessen_done_and_start_exercise)
                            }
                        }

                        LessenVideoFragment.State.AUTO_NEXT -> {
                            // AUTO_NEXT passes control to the list fragment's playSelected.
                            detailFrag.playSelected()
                        }
                    }
                }
            })
        }

        fragment.apply {
            val beforeFrag = supportFragmentManager.findFragmentByTag("TAG_LESSEN_COURSEWARE")
            if (beforeFrag != null) {
                tx.hide(beforeFrag)
            }

            mCurrentFragment = this
            tx.show(this).commit()

            // Here id is the selected video's id, because run makes selected the innermost
            // receiver. Playback starts later, in the getVideoResult observer.
            selected?.run {
                viewModel.loadVideo(id)
            }
        }
    }

    /**
     * The list fragment is added only once; later successful detail results leave the existing
     * fragment untouched.
     */
    private fun showDetail(detailBean: LessenDetailBean?) {
        if (detailBean == null) {
            return
        }
        val data = detailBean.data ?: return

        val detailFrag = supportFragmentManager.findFragmentByTag("TAG_LESSEN_DETAIL")
        if (detailFrag == null) {
            // The initial selection from the Intent, which may be null, goes to the fragment.
            val fragment = LessenDetailFragment.newInstance(data, intent.getSerializableExtra("INTENT_LESSEN_SELECTED"))
            fragment.selectedItemData.observe(this, Observer {
                if (it is VideoResourceListBean) {
                    // Example: a selected video with id 7, duration 0 and progress 0, where a unit
                    // lists id 7 with duration 300 and progress 40, leaves this loop with 300 and
                    // 40.
                    if (it.id > 0 && it.videoDuration == 0L && it.videoProgress == 0) {
                        // Take the missing duration and progress from the matching video of the course units
                        data.courseUnitList?.forEach { unit ->
                            unit?.videoResourceList?.forEach { videoRes ->
                                if (it.id == videoRes.id) {
                                    it.videoDuration = videoRes.videoDuration
                                    it.videoProgress = videoRes.videoProgress
                                }
                            }
                        }
                    }
                    // Each video selection records its position and updates the floating bar
                    // before it is displayed.
                    LessenVideoRecordStore.saveRecordPosition(this, data.id, it.id, it.videoName)
                    LiveFloatingBarManager.playVideo(data.coverUrl, data.courseName, data.id,
                        detailBean, it)
                }
                // Courseware and other items skip the recording step and go straight to dispatch.
                dispatchSelection(it)
            })
            val tx = supportFragmentManager.beginTransaction()
            tx.add(R.id.frag_detail, fragment, "TAG_LESSEN_DETAIL")
                    .show(fragment)
                    .commit()
        }
    }

    /**
     * Null and any type other than the two bean types are ignored.
     */
    private fun dispatchSelection(selected: Any?) {
        if (selected == null) return

        if (selected is VideoResourceListBean) {
            showVideo(data, selected)
        } else if (selected is CoursewareListBean) {
            showCourseware(data, selected)
        }
    }
}
