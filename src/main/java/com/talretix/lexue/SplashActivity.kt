/*
 * Picks the first screen after a short delay. initData stores any deep-link URI and schedules
 * navigateNext with an RxJava delay. navigateNext opens the main screen if stored user info
 * exists, otherwise the login screen, and then finishes. The companion flag lasts for the life of
 * the process: the first splash waits 100 ms, and any later splash waits 1000 ms. onDestroy
 * disposes the pending timer so a destroyed splash cannot navigate.
 */
package com.talretix.lexue

import android.os.Bundle
import android.view.WindowManager
import com.gyf.barlibrary.ImmersionBar
import com.talretix.lexue.login.LoginActivity
import com.talretix.lexue.main.LexueActivity
import com.talretix.lexue.utils.DeepLink
import com.talretix.lexueui.ui.UserDataStore
import com.talretix.lexuelibrary.BaseActivity
import com.talretix.lexuelibrary.utils.ActivityUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {
    companion object {
        /**
         * Shared by every SplashActivity instance in the process. It becomes true only once
         * navigateNext has run.
         */
        private var launched = false
    }

    /**
     * onDestroy checks isInitialized because the activity can be destroyed before initData assigns
     * this.
     */
    lateinit var disposable: Disposable

    private fun navigateNext() {
        // Set before navigating, so any splash created later in this process uses the longer
        // delay.
        launched = true
        if (UserDataStore.getUserInfo(this) != null) {
            // 直接进入（自动登录）
            ActivityUtils.startActivity(this, LexueActivity::class.java)
        } else {
            LoginActivity.start(this)
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish()
    }

    override fun initImmersionBar(immersionBar: ImmersionBar) {
    }

    override fun initView(savedInstanceState: Bundle?) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // intent.data is null when the launch has no URI, and that null is passed through
        // unchanged.
        DeepLink.setPendingUri(intent?.data)
        disposable = Observable.just("").delay(if (launched) 1000L else 100L, TimeUnit.MILLISECONDS).subscribe { navigateNext() }
    }

    override fun getLayoutId() = 0

    override fun onDestroy() {
        if (::disposable.isInitialized) {
            disposable.dispose()
        }
        super.onDestroy()
    }
}
