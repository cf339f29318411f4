/*
 * Hosts the main screen: a three-tab bar that swaps the Study, Timetable and Mine fragments inside
 * one container, plus start-up work. initData wires the tabs, shows the first tab and preloads the
 * second hidden. It then observes LexueViewModel for update info, loads config, and starts the
 * live-chat session and the standards fetch. Fragments are created lazily into a fixed array and
 * switched by hide and show, and currentFragment tracks the visible one. Every onResume asks for
 * update info, and a successful answer opens an update dialog guarded by a flag. Pending deep
 * links are handled on create and on each new intent.
 */
package com.talretix.lexue.main

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.View

import com.talretix.lexue.R
import com.talretix.lexue.main.study.StudyFragment
import com.talretix.lexue.main.timetable.TimeTableFragment
import com.talretix.lexue.utils.DeepLink
import com.talretix.lexue.view.LexueTabViewV2
import com.talretix.lexuelibrary.base.ResultCallback
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.update.AppUpdater
import com.talretix.lexuelibrary.utils.LocalBroadcastUtils
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.ui.DialogHelper
import com.talretix.lexueui.ui.StandardAccuracyCache
import com.talretix.lexueui.view.ShadowButton
import com.talretix.lexueui.vo.UpdateInfoBean
import com.talretix.livechatting.LiveEntry

import java.io.File

class LexueActivity : BaseLoadingActivity() {
    /**
     * Indexed by tab: 0 StudyFragment, 1 TimeTableFragment, 2 MineFragment; a slot stays null
     * until createFragment fills it.
     */
    private val fragments = arrayOfNulls<Fragment>(3)
    /**
     * The fragment that showTab last made visible; it is hidden before the next one is shown.
     */
    private var currentFragment: Fragment? = null
    lateinit var viewModel: LexueViewModel
    /**
     * True from show until dismiss, so the update check that repeats on each resume does not stack
     * dialogs.
     */
    private var updateDialogShowing = false
    lateinit var tabView: LexueTabViewV2

    override fun initView(savedInstanceState: Bundle?) {
        tabView = findViewById(R.id.tabView)
    }

    override fun initData(savedInstanceState: Bundle?) {
        tabView.setTabClickListeners(View.OnClickListener { showHomeTab() },
                View.OnClickListener { showTimetableTab() },
                View.OnClickListener { showMineTab() })
        tabView.performTabClick(0)
        // Adds the timetable fragment hidden ahead of time, so switching to it later needs only a
        // show.
        preloadTab(1)

        viewModel = ViewModelProviders.of(this).get(LexueViewModel::class.java)
        viewModel.updateResult.observe(this, Observer {
            when (it?.state) {
                State.SUCCESS -> {
                    // On SUCCESS the response bean's data, which may be null, goes to
                    // showUpdateDialog; every other state is ignored.
                    val updateInfoBean: UpdateInfoBean = it.resp
                    showUpdateDialog(updateInfoBean.data)
                }
                else -> {
                }
            }
        })
        // Config is loaded once per creation, while the update check repeats on every resume.
        viewModel.loadConfig(this)
        LiveEntry.restoreSession(this)
        LiveEntry.startChatService(this)
        StandardAccuracyCache.fetchStandards(this)
    }

    private fun showHomeTab() {
        showTab(0)
    }

    private fun showTimetableTab() {
        showTab(1)
    }

    private fun showMineTab() {
        showTab(2)
    }

    private fun showTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // On the first visit to a tab, its fragment is created and added in the same transaction
        // that shows it; later visits only hide and show.
        if (fragments[index] == null) {
            createFragment(index)
            transaction.add(R.id.container, fragments[index]!!)
        }
        val fragmentToShow = fragments[index]
        // currentFragment is null only before the first showTab. Tapping the current tab hides and
        // shows it in one transaction, so it stays visible.
        if (currentFragment != null) {
            transaction.hide(currentFragment!!)
        }
        transaction.show(fragmentToShow!!).commit()
        currentFragment = fragmentToShow
    }

    private fun preloadTab(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Skips tabs that already exist, so a preload never adds a fragment twice.
        if (fragments[index] == null) {
            createFragment(index)
            transaction.add(R.id.container, fragments[index]!!).hide(fragments[index]!!)
            transaction.commit()
        }
    }

    /**
     * Indexes other than 0, 1 and 2 assign nothing.
     */
    private fun createFragment(index: Int) {
        when (index) {
            0 -> fragments[index] = StudyFragment()
            1 -> fragments[index] = TimeTableFragment()
            2 -> fragments[index] = MineFragment()
        }
    }


    override fun getLayoutId() = R.layout.activity_lexue

    /**
     * A cold start and a reused instance (through onNewIntent) both send the creation broadcast
     * and consume any pending deep link.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logActivityCreated()
        handleDeepLink()
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        logActivityCreated()
        handleDeepLink()
    }

    private fun logActivityCreated() {
        LocalBroadcastUtils.sendBroadcast(this, "LexueActivityCreated")
    }

    private fun handleDeepLink() {
        // The pending URI is cleared before it is handled, so the same link is not processed again
        // on a later create or new intent.
        val uri = DeepLink.getPendingUri() ?: return
        DeepLink.clearPendingUri()
        val scheme = uri.scheme
        // Links with any other scheme are still cleared but are not acted on.
        if (DeepLink.isAppScheme(scheme)) {
            DeepLink.handleLink(this, uri)
        }
    }

    /**
     * Nothing is written to the bundle here, and onRestoreInstanceState reads nothing, so tab
     * state comes only from initData.
     */
    override fun onSaveInstanceState(outState: Bundle?) {}

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {}
    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from the background; updateDialogShowing stops
        // a second dialog from opening over a visible one.
        viewModel.checkUpdate()
    }

    private fun showUpdateDialog(dataBean: UpdateInfoBean.DataBean?) {
        // Three guards run in order (dialog already showing, no data, empty package URL), and each
        // one returns without showing anything.
        if (updateDialogShowing) {
            return
        }
        if (dataBean == null) {
            return
        }
        if (TextUtils.isEmpty(dataBean.packageUrl)) {
            LogUtils.error("Failed to update app because of illegal url")
            return
        }
        val type: Int
        val cancelable: Boolean
        // Forced updates use dialog type 2 and cannot be cancelled; optional updates use type 1
        // and can.
        if (dataBean.isForce) {
            type = 2
            cancelable = false
        } else {
            type = 1
            cancelable = true
        }
        val contentView = layoutInflater.inflate(R.layout.layout_dialog_update, null)
        val btnUpdate = contentView.findViewById<ShadowButton>(R.id.btn_confirm)
        val dialog = DialogHelper.createDialog(this, type,
                contentView,
                getString(R.string.update_tips, dataBean.version),
                dataBean.updateDescribe,
                getString(R.string.update_tips_confirm),
                cancelable, View.OnClickListener {
            // Only optional updates tell the user the download continues in the background.
            if (!dataBean.isForce) {
                ToastUtils.showToast(this, R.string.update_tips_start_background)
            }
            btnUpdate.text = getString(R.string.update_tips_start)
            // The button stays disabled during the download so a second tap cannot start another
            // one; onSuccess and onError enable it again.
            btnUpdate.isEnabled = false
            downloadUpdate(this, dataBean.packageUrl, dataBean.contentMd5,
                    object : ResultCallback<File> {
                        override fun onProgress(progress: Float) {
                            // progress is scaled by 100 and truncated, so 0.375 shows as 37.
                            btnUpdate.text = getString(R.string.update_tips_progress, (100 * progress).toInt())
                        }

                        override fun onSuccess(t: File) {
                            btnUpdate.text = getString(R.string.update_tips_confirm)
                            btnUpdate.isEnabled = true
                        }

                        override fun onError(e: Exception) {
                            btnUpdate.text = getString(R.string.update_tips_confirm)
                            btnUpdate.isEnabled = true
                            // An MD5 mismatch and a missing storage permission each get their own
                            // message; any other exception gets the generic one.
                            val toast = when (e) {
                                is AppUpdater.MD5MismatchingException -> R.string.update_tips_error_md5
                                is AppUpdater.StoragePermissionException -> R.string.update_tips_error_permission
                                else -> R.string.update_tips_error
                            }
                            ToastUtils.showToast(this@LexueActivity, toast)
                        }
                    })
        }, getString(R.string.update_tips_cancel), true, NoOpClickListener)
        // Reset on dismiss so a later update check can show the dialog again.
        dialog.setOnDismissListener {
            updateDialogShowing = false
        }
        // Set before show so the flag is already true if the observer fires again while the dialog
        // opens.
        updateDialogShowing = true
        dialog.show()
    }

    private fun downloadUpdate(context: Context, packageUrl: String,
                               md5: String, callback: ResultCallback<File>) {
        AppUpdater.update(context, packageUrl, md5, callback)
    }

    companion object
}
