/*
 * Shows the about screen with the app name and version plus an update hint. initView sets the
 * title and icon, and initData fills the version line. initData then observes
 * LexueViewModel.updateResult before calling checkUpdate, so the answer reaches the observer. A
 * successful result goes to showUpdateTips, a failure clears the hint, and progress leaves it
 * unchanged.
 */
package com.talretix.lexue.mine

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.talretix.lexue.R
import com.talretix.lexue.main.LexueViewModel
import com.talretix.lexuelibrary.BaseActivity
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.AndroidUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexueui.view.CusFrameLayout
import com.talretix.lexueui.vo.UpdateInfoBean

class AboutActivity : BaseActivity() {

    /**
     * Maps the update data to the hint text. Null means the app is already the newest, a bean with
     * an empty package URL blanks the hint, and anything else shows the available version in the
     * highlight color.
     */
    private fun showUpdateTips(bean: UpdateInfoBean.DataBean?) {
        if (bean == null) {
            findViewById<TextView>(R.id.tv_tips).text = getString(R.string.version_newest)
        } else if (TextUtils.isEmpty(bean.packageUrl)) {
            findViewById<TextView>(R.id.tv_tips).text = ""
        } else {
            findViewById<TextView>(R.id.tv_tips).text = getString(R.string.version_newer_available, bean.version)
            // Only this branch sets a color, so the other branches keep the color the view already
            // has.
            findViewById<TextView>(R.id.tv_tips).setTextColor(ResourceUtils.getColor(this.resources, R.color._1FCF7C))
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CusFrameLayout>(R.id.cus_layout).setTitle(R.string.about_lexue)
        findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.icon_display_poke)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initImmersionBar(immersionBar: ImmersionBar) {
        super.initImmersionBar(immersionBar)
        immersionBar.statusBarColor(R.color._F9F9F9)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Formats as name, a space, then "v" and the version; an app named Lexue at 1.2.0 reads
        // "Lexue v1.2.0".
        findViewById<TextView>(R.id.tv_info).text = String.format(
                "%s v%s", AndroidUtils.getAppName(this), AndroidUtils.getVersionName(this)
        )

        val viewModel = ViewModelProviders.of(this).get(LexueViewModel::class.java)
        viewModel.updateResult.observe(this, Observer {
            // A null emission is ignored and leaves the hint as it is.
            val result = it ?: return@Observer
            when (result.state) {
                State.PROGRESSING -> {
                }
                State.SUCCESS -> {
                    val data = result.resp.data
                    showUpdateTips(data)
                }
                State.FAILED -> {
                    findViewById<TextView>(R.id.tv_tips).text = ""
                }
                else -> return@Observer
            }
        })
        // Called after observe is registered, so the update result is delivered to the observer
        // above.
        viewModel.checkUpdate()
    }
}
