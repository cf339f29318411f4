/*
 * Shows the student's profile screen and lets the student replace the avatar. initData fills the
 * views from the copy cached in UserDataStore and wires the click listeners, and onResume
 * refreshes that copy from the server. Picking an image goes through onActivityResult to
 * uploadAvatar, which uploads it to OSS and hands the resulting URL to updateAvatar. The loading
 * indicator opened at the start of the upload is closed once the upload fails or the follow-up
 * portrait POST answers.
 */
package com.talretix.lexue.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.talretix.lexue.R
import com.talretix.lexue.mine.MineMoreActivity
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.image.ImageLoader
import com.talretix.lexueui.ui.PermissionHelper
import com.talretix.lexueui.ui.UserDataStore
import com.talretix.lexueui.vo.LoginBean
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.oss.ImageUploader
import com.talretix.lexuelibrary.oss.OssManager
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.livechatting.chatting.ChatMemberRegistry
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_lexue_mine.*

class MineFragment : BaseLoadingFragment() {

    // Re-reads the profile from the server and merges portrait, class, counsellor and nickname
    // into the cached user info, so the copy initData reads stays current.
    private fun loadUserInfo() {
        context?.let { context ->
            RxHttpService.get("api/student/info")
                    .setCacheable(false)
                    .asClass(LoginBean::class.java)
                    .subscribe({
                        // The Activity captured as context may be finishing by the time the
                        // response arrives; the store and views are then left untouched.
                        if (context is Activity && context.isFinishing) {
                            return@subscribe
                        }
                        val infoBean = it.body()
                        if (infoBean.isSuccessful) {
                            val userInfo = UserDataStore.getUserInfo(context)
                            // Nothing is written unless a cached user already exists, so this
                            // response never creates a local user.
                            if (userInfo != null && infoBean != null && infoBean.data != null) {
                                userInfo.photo = infoBean.data.portraitUrl
                                userInfo.className = infoBean.data.className
                                userInfo.counsellorName = infoBean.data.counsellorName
                                userInfo.name = infoBean.data.nickname
                                UserDataStore.saveUserInfo(context, userInfo)

                                // The views are refreshed only after the store is saved; the
                                // avatar view is not reloaded here.
                                tv_name.text = infoBean.data.nickname
                                tv_class.text = infoBean.data.className
                                tv_teacher_name.text = infoBean.data.counsellorName
                            }
                        }
                        // Logged for every response that reaches this callback, including
                        // unsuccessful ones.
                        LogUtils.verbose("Update user info ok")
                    }, {
                        LogUtils.error("Update user info failed")
                    })
        }
    }

    // The new URL goes into the local store and ChatMemberRegistry before the server confirms it,
    // so a failed POST leaves the stored photo changed while the on-screen avatar keeps the old
    // image.
    private fun updateAvatar(context: Context, url: String) {
        UserDataStore.getUserInfo(context)?.let {
            it.photo = url
            UserDataStore.saveUserInfo(context, it)
            if (ChatMemberRegistry.isReady()) {
                ChatMemberRegistry.register(url)
            }
        }
        RxHttpService.post("api/student/portrait")
                .addBodyParam("portraitUrl", url)
                .setCacheable(false)
                .asClass(BaseBean::class.java)
                .subscribe({
                    // Closes the loading indicator opened in uploadAvatar; both callbacks do this
                    // because this request ends the upload chain.
                    hideLoading()
                    val baseBean = it.body()
                    if (baseBean.isSuccessful) {

                        // The displayed avatar is reloaded only when the server reports success.
                        ImageLoader.loadAvatar(context, iv_avatar, url)

                        ToastUtils.showToast(context, R.string.update_avatar_ok)
                    } else {
                        ToastUtils.showToast(context, R.string.update_avatar_failed)
                    }
                }, {
                    hideLoading()
                    ToastUtils.showToast(context, R.string.update_avatar_failed)
                })
    }

    // Uploads on the io thread and handles callbacks on the main thread; showLoading here is ended
    // in onError, in onComplete without a finished result, or in updateAvatar.
    private fun uploadAvatar(imagePath: String) {
        context?.let { context ->
            showLoading()
            // If uploadImage returns null, the safe calls skip subscribing altogether.
            OssManager.getUploader().uploadImage(imagePath)?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : Observer<ImageUploader.UploadResult> {
                        override fun onComplete() {
                            // onNext may fire several times; only the last result kept in
                            // uploadResult decides the outcome, and the URL is built from its
                            // objectKey only when that result reports the upload as finished.
                            if (null != uploadResult && uploadResult!!.isUploadFinished) {
                                val avatarUrl = OssManager.getImageUrl(uploadResult!!.objectKey)
                                updateAvatar(context, avatarUrl)
                            } else {
                                hideLoading()
                                ToastUtils.showToast(context, R.string.update_avatar_failed)
                            }
                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(result: ImageUploader.UploadResult) {
                            LogUtils.verbose(result.toString())
                            uploadResult = result
                        }

                        override fun onError(e: Throwable) {
                            hideLoading()
                            ToastUtils.showToast(context, R.string.update_avatar_failed)
                            LogUtils.error(e.toString())
                        }

                        // Holds the latest result from onNext so that onComplete, which receives
                        // no value, can read it.
                        private var uploadResult: ImageUploader.UploadResult? = null
                    })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The check of request and result codes is left to PermissionHelper.
        if (PermissionHelper.isActivityResultOk(requestCode, resultCode)) {
            val paths = PermissionHelper.getStringList(data)
            paths?.let {
                // Only the first selected path is uploaded; an empty list uploads nothing but is
                // still logged.
                if (it.size > 0) {
                    uploadAvatar(it[0])
                }

                LogUtils.verbose("Matisse", "mSelected: $it")
            }
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    override fun initData(savedInstanceState: Bundle?) {
        context?.let { context ->
            val userInfo = UserDataStore.getUserInfo(context)
            // Views and both click listeners are set only when a cached user exists; without one
            // the screen stays empty and taps do nothing.
            userInfo?.let {
                ImageLoader.loadAvatar(context, iv_avatar, it.photo)
                tv_name.text = it.name
                tv_class.text = it.className
                tv_teacher_name.text = it.counsellorName

                iv_more.setOnClickListener(object : ThrottledClickListener() {

                    override fun onSingleClick(view: View?) {
                        ActivityUtils.startActivity(context, MineMoreActivity::class.java)
                    }
                })
                // Opens the picker whose result comes back through onActivityResult.
                iv_avatar.setOnClickListener(object : ThrottledClickListener() {

                    override fun onSingleClick(view: View?) {
                        // request code 1: picking the new avatar image
                        PermissionHelper.pickImage(1, this@MineFragment)
                    }
                })
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_lexue_mine

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes only while the fragment is visible, so a hidden fragment resuming sends no
        // request.
        if (isVisible) {
            loadUserInfo()
        }
    }
}
