/*
 * Builds the settings screen with three throttled entries: change password, about, and log out.
 * Logging out first asks for confirmation in a dialog. Confirming calls the logout endpoint while
 * a loading indicator shows. Either a response or an error then leads to the same local logout
 * through LoginHelper, which clears the user and returns to the login screen.
 */
package com.talretix.lexue.mine

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.talretix.lexue.R
import com.talretix.lexue.login.pwdforgotten.PwdForgottenActivity
import com.talretix.lexue.utils.LoginHelper
import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.ui.DialogHelper
import com.talretix.lexueui.ui.UserDataStore
import com.talretix.lexueui.view.CusFrameLayout
import com.gyf.barlibrary.ImmersionBar
import io.reactivex.functions.Consumer

class MineMoreActivity : BaseLoadingActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_more
    }

    override fun initImmersionBar(immersionBar: ImmersionBar) {
        super.initImmersionBar(immersionBar)
        immersionBar.statusBarColor(R.color._F9F9F9)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CusFrameLayout>(R.id.cus_layout).setTitle(R.string.setting)
    }

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<LinearLayout>(R.id.layout_change_password).setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(v: View) {
                // Passes the stored phone, or an empty string when no user info is saved.
                PwdForgottenActivity.startDirect(this@MineMoreActivity, UserDataStore.getUserInfo(this@MineMoreActivity)?.phone ?: "")
            }
        })
        findViewById<RelativeLayout>(R.id.layout_about_lexue).setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(v: View) {
                ActivityUtils.startActivity(this@MineMoreActivity, AboutActivity::class.java)
            }
        })
        findViewById<LinearLayout>(R.id.layout_exit_login).setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(v: View) {
                showExitDialog()
            }
        })
    }

    private fun showExitDialog() {
        // The confirm listener runs logout, and the other button gets EmptyClickListener, a no-op.
        DialogHelper.showDialog(this, 1, getString(R.string.tips),
                getString(R.string.mine_more_exit_confirm), "",
                View.OnClickListener {
                    logout()
                }, "", EmptyClickListener
        )
    }

    private fun logout() {
        showLoading()
        // Caching is turned off for this request, so each logout goes to the server.
        RxHttpService.get("api/student/account/logout")
                .setCacheable(false).asClass(BaseBean::class.java)
                .subscribe(Consumer<Result<BaseBean>> {
                    hideLoading()
                    goToLogin()
                }, Consumer<Throwable> {
                    hideLoading()
                    goToLogin()
                }, EmptyAction)
    }

    private fun goToLogin() {
        LoginHelper.logout(this)
    }
}
