/*
 * A reader fragment that downloads the courseware selected for a lesson and opens it in the base
 * reader. newInstance puts the lesson bean in the arguments, and onActivityCreated reads it back.
 * Each courseware passed to selectCourseware then stores a last-learn mark, requests write
 * permission, downloads the file (or reuses one already in the download directory) and opens it
 * with openDocument. onCreateView lays progress, failure and controller overlays over the base
 * container, and these must exist before onActivityCreated touches them. Full screen either
 * rotates the activity or resizes the container, and onConfigurationChanged maps the new
 * orientation back to those resize methods.
 */
package com.talretix.lexue.lessen.detail

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.talretix.lexue.R
import com.talretix.lexuelibrary.helper.permission.PermissionHelper
import com.talretix.lexuelibrary.reader.BaseReaderFragment
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.FileDownloader
import com.talretix.lexuelibrary.utils.FileTypeUtils
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.StorageDirs
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexueui.preference.LessenPreferenceName
import com.talretix.lexueui.preference.PreferenceStore
import com.talretix.lexueui.vo.LessenDetailBean
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.subjects.BehaviorSubject
import java.io.File

/**
 * Downloads the selected courseware of a lesson and opens it.
 */
class CoursewareFragment : BaseReaderFragment() {
    /**
     * Set from the selected courseware's coursewareUrl, and startDownload does nothing while it is
     * empty. A courseware with a null URL keeps the previous value, so the previous file is
     * fetched again.
     */
    var downloadUrl: String = ""

    lateinit var controller: View

    /**
     * Text after the last dot of the opened file's path, set in openFile. It stays empty until a
     * file opens, and toggleFullScreen reads it through isMediaExtension.
     */
    private var fileExtension: String = ""

    /**
     * -1 until onActivityCreated reads a bean. The last-learn mark is stored only for a real id.
     */
    var lessenId: Long = -1
        private set

    /**
     * The current download subscription, replaced by each startDownload so that disposeDownload
     * can cancel it.
     */
    private var downloadDisposable: Disposable? = null

    lateinit var progressLayout: View

    lateinit var failedLayout: View

    lateinit var topController: View

    lateinit var bottomController: View

    /**
     * Records whether enterFullScreen or exitFullScreen ran last. The rotation branch of
     * toggleFullScreen changes it only once onConfigurationChanged calls one of them.
     */
    private var fullScreen: Boolean = false

    private val handler = Handler()

    /**
     * A BehaviorSubject hands its latest value to a subscriber that arrives later. A courseware
     * selected before the subscription in onActivityCreated() is still handled, but only the most recent one is.
     */
    private val coursewareSubject: BehaviorSubject<LessenDetailBean.DataBean.CourseUnitListBean.CoursewareListBean> = BehaviorSubject.create()

    /**
     * Posted by showControllers. Each ACTION_DOWN reschedules it, so both bars hide 3000 ms after
     * the last touch.
     */
    private val hideControllersTask: Runnable = Runnable {
        topController.visibility = View.GONE
        bottomController.visibility = View.GONE
    }

    /**
     * The view returned by the base onCreateView. The full-screen methods resize it through its
     * layoutParams.
     */
    lateinit var container: View

    lateinit var titleView: TextView

    lateinit var fullScreenButton: ImageView

    lateinit var progressText: TextView

    lateinit var failedText: TextView

    /**
     * Overlays are added as progress, failure, then controller, so the controller is drawn last
     * and gets touches first. If the base view is not a ViewGroup, the lateinit views stay unset
     * and later use throws UninitializedPropertyAccessException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view is ViewGroup) {
            addProgressView(view)
            addFailedView(view)
            addControllerView(view)
        }

        view?.let {
            this.container = it
            return this.container
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Gives the reader container full width and the video_view_height dimension. exitFullScreen
     * restores this same height.
     */
    override fun createContainer(context: Context): FrameLayout {
        val layout = super.createContainer(context)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelSize(R.dimen.video_view_height))
        layout.layoutParams = layoutParams
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A running download is disposed here together with super.onDestroyView().
        disposeDownload()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val arguments = arguments
        // Without the serialized bean the method returns before subscribing, so selectCourseware
        // then never leads to a download.
        val bean: LessenDetailBean.DataBean? = (arguments?.getSerializable("INTENT_ACTY_FRAG_ARGS")
                as LessenDetailBean.DataBean?) ?: return

        val theContext = context ?: return

        // The elvis above already returned on null, so this !! cannot throw.
        lessenId = bean!!.id

        titleView.text = bean.courseName

        fullScreenButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(view: View?) {
                toggleFullScreen()
            }
        })

        // Each emission runs the whole mark, URL, permission and download chain again.
        // startDownload disposes any running download first.
        coursewareSubject
                .subscribe(Consumer { selected ->
                    if (lessenId != (-1).toLong()) {
                        // The mark is stored per lesson id in the current user's preferences.
                        PreferenceStore.forCurrentUser(theContext)
                                .putString(LessenPreferenceName.lastLearnMarkKey(lessenId),
                                        selected.generateMark(lessenId))
                    }

                    if (selected.coursewareUrl != null) {
                        downloadUrl = selected.coursewareUrl
                    }

                    // The permission result arrives asynchronously. The download starts only if it
                    // is granted; otherwise a toast is shown.
                    requestWritePermission()
                })
    }

    /**
     * With no download running, this does nothing.
     */
    private fun disposeDownload() {
        downloadDisposable?.dispose()
        downloadDisposable = null
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Added visible. startDownload's onSubscribe callback resets its text to 0 before progress
     * arrives.
     */
    private fun addProgressView(group: ViewGroup) {
        progressLayout = LayoutInflater.from(context)
                .inflate(R.layout.lexueui_view_universal_progress_display, group, false)
        progressText = progressLayout.findViewById(R.id.tv_progress)
        group.addView(progressLayout)
    }

    private fun addFailedView(group: ViewGroup) {
        failedLayout = LayoutInflater.from(context)
                .inflate(R.layout.lexueui_view_course_reader_open_failed, group, false)
        failedText = failedLayout.findViewById(R.id.tv_failed)
        group.addView(failedLayout)
        // Hidden until showOpenError reveals it.
        failedLayout.visibility = View.GONE
    }

    private fun addControllerView(group: ViewGroup) {
        controller = LayoutInflater.from(context)
                .inflate(R.layout.lexueui_view_universal_media_display_controller, group, false)
        topController = controller.findViewById(R.id.top_media_controller)
        // Top padding of the status bar height keeps the top bar's content below the status bar.
        topController.setPadding(0, DisplayUtils.getStatusBarHeight(context), 0, 0)
        bottomController = controller.findViewById(R.id.bottom_media_controller)
        // Forwards to the activity's onBackPressed, and only when the context is an Activity.
        controller.findViewById<View>(R.id.iv_back).setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(view: View?) {
                val theActivity = context
                if (theActivity is Activity) {
                    theActivity.onBackPressed()
                }
            }
        })
        titleView = controller.findViewById(R.id.tv_title)
        // Kept invisible until exitFullScreen shows it.
        titleView.visibility = View.INVISIBLE
        fullScreenButton = controller.findViewById(R.id.iv_full_screen)
        // Returning false leaves the event to other views. The listener only reveals the
        // controllers and restarts the hide timer.
        controller.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    showControllers()
                }

                return false
            }
        })
        // Shows the controllers once at creation, which starts the first 3000 ms hide timer.
        showControllers()
        group.addView(controller)
    }

    /**
     * If the context is not an Activity, nothing happens and no download starts.
     */
    private fun requestWritePermission() {
        val context = context
        if (context is Activity) {
            PermissionHelper.getInstance().with(context)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(Consumer {
                        if (it) {
                            startDownload()
                        } else {
                            ToastUtils.showToast(context, R.string.lessen_courseware_permission_writing)
                        }
                    })
        }
    }


    /**
     * The target name is the URL's last path segment inside the download directory. For example, a
     * URL ending in "/unit1/lesson.pptx" gives "lesson.pptx".
     */
    private fun startDownload() {
        disposeDownload()
        if (!TextUtils.isEmpty(downloadUrl)) {
            LogUtils.verbose("LessenCourseware", "courseware start downloading")
            val source = downloadUrl
            val target = File(StorageDirs.getDownloadDir(context),
                    getFileName(downloadUrl))
            val downloadObservable: Observable<Int>

            // An existing file is reused without checking its contents. CompleteOnSubscribe
            // completes at once, so only onSubscribe and onComplete run and openFile follows
            // immediately.
            if (target.exists()) {
                downloadObservable = Observable.create(CompleteOnSubscribe())
            } else {
                downloadObservable = FileDownloader
                        .create()
                        .download(context, source, target, true)
            }

            // onSubscribe runs first at subscription and resets the progress UI. onNext updates
            // the percent, onError shows code 99, and onComplete hides the overlays and opens the
            // file.
            downloadDisposable = downloadObservable
                    // 处理已下载或首次下载的情况(成功: 隐藏loadingUI, 打开文件; 失败: 隐藏loadingUI, 显示失败提示)
                    .subscribe(Consumer { percent ->
                        updateProgress(percent!!)
                        LogUtils.verbose("LessenCourseware",
                                "courseware downloading progress is " + percent)
                    }, Consumer { throwable ->
                        showOpenError(99, null)
                        LogUtils.error("LessenCourseware",
                                "courseware downloading has been failed")
                        throwable.printStackTrace()
                    }, Action {
                        progressLayout.visibility = View.GONE
                        failedLayout.visibility = View.GONE
                        fullScreenButton.visibility = View.VISIBLE

                        openFile(target)
                    }, Consumer {
                        progressText.text = 0.toString()
                        progressLayout.visibility = View.VISIBLE

                        failedLayout.visibility = View.GONE

                        fullScreenButton.visibility = View.INVISIBLE
                    })
        }
    }

    /**
     * For extensions accepted by isMediaExtension, only the requested orientation changes here.
     * The resize follows when onConfigurationChanged reports the new orientation.
     */
    private fun toggleFullScreen() {
        if (fullScreen) {
            if (isMediaExtension()) {
                setPortrait()
            } else {
                exitFullScreen()
            }
        } else {
            if (isMediaExtension()) {
                setLandscape()
            } else {
                enterFullScreen()
            }
        }
    }

    /**
     * Restores the fixed height, shows the title and clears FLAG_FULLSCREEN before notifying the
     * base class.
     */
    private fun exitFullScreen() {
        val context = context
        if (context is Activity) {
            fullScreen = false

            titleView.visibility = View.VISIBLE
            fullScreenButton.setImageResource(R.drawable.lexue_ui_icon_video_view_full_screen)

            // The params are changed in place and then assigned back, because the assignment is
            // what makes the view lay itself out again.
            var params = container.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ResourceUtils.getDimensionPixelOffset(context, R.dimen.video_view_height)
            container.layoutParams = params

            context.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

            onFullScreenExited(context)
        }
    }

    private fun enterFullScreen() {
        val context = context
        if (context is Activity) {
            fullScreen = true

            titleView.visibility = View.INVISIBLE
            fullScreenButton.setImageResource(R.drawable.lexue_ui_icon_video_view_shrink_screen)

            var params = container.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            container.layoutParams = params

            // Hides the status bar while in full screen. exitFullScreen clears the same flag.
            context.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)

            onFullScreenEntered()
        }
    }

    /**
     * Removing the pending task first keeps at most one hide task queued, so the 3000 ms timer
     * restarts.
     */
    private fun showControllers() {
        topController.visibility = View.VISIBLE
        bottomController.visibility = View.VISIBLE
        handler.removeCallbacks(hideControllersTask)
        handler.postDelayed(hideControllersTask, 3000)
    }

    private fun isMediaExtension(): Boolean {
        return FileTypeUtils.isPpt(fileExtension)
    }

    /**
     * Both device rotation and setLandscape or setPortrait end here. Portrait exits full screen,
     * landscape enters it, and other orientations are ignored.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullScreen()
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen()
        }
    }

    fun setLandscape() {
        val context = context
        if (context is Activity) {
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    fun setPortrait() {
        val context = context
        if (context is Activity) {
            context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Shows the failure view for the given error code. For a file that could not be opened,
     * clicking the view tries to open it again.
     */
    private fun showOpenError(error: Int, target: File?) {
        progressLayout.visibility = View.GONE
        failedLayout.visibility = View.VISIBLE

        fullScreenButton.visibility = View.GONE

        // Clearing the listener first means a retry handler set by an earlier code 2 does not
        // remain for other codes.
        failedLayout.setOnClickListener(null)
        // Code 99 comes from a failed download, while 1, 2 and 3 come from openDocument's result.
        // Any other code leaves the previous text shown.
        when (error) {
            3 -> failedText.text = getString(R.string.lexue_ui_office_unsupport_format)
            99 -> failedText.text = getString(R.string.lexue_ui_office_download_failed)
            1 -> failedText.text = getString(R.string.lexue_ui_office_open_error)
            2 -> {
                failedText.text = getString(R.string.lexue_ui_office_open_file_failed)
                // The retry hides the overlays and reopens the same file. If it fails again,
                // openFile calls showOpenError again.
                failedLayout.setOnClickListener {
                    target?.let {
                        progressLayout.visibility = View.GONE
                        failedLayout.visibility = View.GONE

                        fullScreenButton.visibility = View.GONE

                        openFile(target)
                    }
                }
            }
        }

    }

    /**
     * Keeps the text after the last slash. With no slash, lastIndexOf gives -1, so position 0
     * keeps the whole URL. A URL ending in "/" leaves an empty result, which becomes the current
     * milliseconds as a name without an extension.
     */
    private fun getFileName(url: String): String {
        var result: String = "unresolvefilename.pptx"

        try {
            val position = url.lastIndexOf("/") + 1
            result = url.substring(position)
        } finally {
            if (TextUtils.isEmpty(result)) {
                result = System.currentTimeMillis().toString()
            }
        }

        return result
    }

    /**
     * Android passes true when the fragment becomes hidden, so a running download is disposed on
     * hiding.
     */
    override fun onHiddenChanged(visible: Boolean) {
        super.onHiddenChanged(visible)
        if (visible) {
            disposeDownload()
        }
    }

    /**
     * Opens the given file and shows the failure view when it can't be opened.
     */
    private fun openFile(file: File) {
        val path = file.path
        val position = path.lastIndexOf(".") + 1
        // For "/dl/unit1.pdf", position is 12, giving "pdf". A path with no dot yields position 0,
        // so the whole path is used.
        fileExtension = path.substring(position)
        // 0 means the document opened. Any other result is passed to showOpenError as its code,
        // together with the file for a retry.
        val result = openDocument(File(file.path))
        if (result != 0) {
            showOpenError(result, file)
        }
    }

    private fun updateProgress(percent: Int) {
        progressText.text = percent.toString()
    }

    /**
     * May be called before onActivityCreated subscribes. The subject keeps only the latest
     * selection for that later subscriber.
     */
    fun selectCourseware(seleted: LessenDetailBean.DataBean.CourseUnitListBean.CoursewareListBean) {
        coursewareSubject
                .onNext(seleted)
    }

    /**
     * Used for an already downloaded file. It completes without emitting progress, so only the
     * completion path runs.
     */
    private class CompleteOnSubscribe : ObservableOnSubscribe<Int> {
        override fun subscribe(e: ObservableEmitter<Int>) {
            e.onComplete()
        }
    }

    companion object {
        /**
         * Stores the bean under the key that onActivityCreated reads. The bean must be
         * serializable to fit in the Bundle.
         */
        fun newInstance(courseDetail: LessenDetailBean.DataBean): CoursewareFragment {
            val fragment = CoursewareFragment()
            val args = Bundle()
            // Same key that onActivityCreated() reads the bean from.
            args.putSerializable("INTENT_ACTY_FRAG_ARGS", courseDetail)
            fragment.arguments = args
            return fragment
        }
    }
}
