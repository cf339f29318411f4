/*
 * Collects a new password for the phone number given at launch, checks it on the device, and sends
 * it through PwdResetViewModel. initView sets up scrolling and keeps the commit button disabled
 * until the field has text. initData reads the launch extras, observes the view model's result and
 * binds the buttons. A commit click runs submitPassword, whose request pushes PROGRESSING and then
 * SUCCESS or FAILED into the observed LiveData. On success a toast shows, the login is cleared and
 * the screen closes. On failure the server's message shows inline, or a generic network toast
 * appears.
 */
package com.talretix.lexue.login.pwdreset

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.talretix.lexue.R
import com.talretix.lexue.utils.LoginHelper
import com.talretix.lexuelibrary.base.RequestException
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.KeyboardUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.view.CusFrameLayout

import kotlinx.android.synthetic.main.activity_pwd_reset.*

class PwdResetActivity : BaseLoadingActivity() {

    // Assigned in initData, which also sets the commit listener, so submitPassword cannot run
    // before the view model exists.
    lateinit var viewModel: PwdResetViewModel

    override fun initView(savedInstanceState: Bundle?) {
        cus_layout.setTitleBarVisible(false)
        // When the layout reports an upward move past its threshold, the scroll view brings the
        // password field up; the other direction returns to the top of the content.
        cus_layout.addScrollListener(object : CusFrameLayout.ScrollListener {
            override fun onScrollThresholdChanged(scrollUp: Boolean) {
                if (scrollUp) {
                    val location = IntArray(2)
                    // location[1] is the field's y position in the window and is used as the
                    // scroll target; a field at y=420 scrolls the view to 420.
                    et_password.getLocationInWindow(location)
                    scroll_view.smoothScrollTo(0, location[1])
                } else {
                    scroll_view.smoothScrollTo(0, 0)
                }
            }
        })

        // Starts disabled so an empty field cannot be submitted; afterTextChanged enables it as
        // soon as any character is typed.
        applyCommitEnabled(false)
        et_password.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Any non-empty text enables the button; the length rule is checked only at submit
                // time in submitPassword.
                val enable = s != null && s.length > 0
                applyCommitEnabled(enable)
            }
        })
    }

    private fun applyCommitEnabled(enable: Boolean) {
        btn_commit.isEnabled = enable
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Defaults to false when the extra is missing, which keeps the layout's own back label.
        val fromLogin = intent.getBooleanExtra(INTENT_START_FROM_LOGIN, false)
        if (fromLogin) {
            tv_back.setText(R.string.back_to_login)
        }
        viewModel = ViewModelProviders.of(this).get(PwdResetViewModel::class.java)
        viewModel.result.observe(this, Observer {
            // A null value falls into the empty else branch, as do any states not listed, so
            // nothing changes on screen.
            when (it?.state) {
                State.PROGRESSING -> {
                    showLoading()
                }
                State.SUCCESS -> {
                    hideLoading()
                    ToastUtils.showToast(this@PwdResetActivity, R.string.change_password_ok)
                    // The stored login is cleared through LoginHelper before the screen finishes.
                    LoginHelper.logout(this@PwdResetActivity)
                    finish()
                }
                State.FAILED -> {
                    hideLoading()
                    val error = it.error
                    // Only a RequestException with non-empty text is shown inline in tv_status;
                    // any other error, or an empty message, falls back to the generic network
                    // toast.
                    if (error is RequestException && !TextUtils.isEmpty(error.message)) {
                        tv_status.text = error.message
                    } else {
                        ToastUtils.showToast(this@PwdResetActivity, R.string.network_error)
                    }
                }
                else -> {}
            }
        })
        btn_commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitPassword()
            }
        })
        tv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // Opens the keyboard on the password field so the user can type straight away.
        KeyboardUtils.showKeyboard(this, et_password)
    }

    override fun getLayoutId() = R.layout.activity_pwd_reset


    private fun submitPassword() {
        // Clears the previous message first, so an error from an earlier attempt does not stay
        // visible next to a new result.
        tv_status.text = ""
        val password = et_password.text.toString()
        if (TextUtils.isEmpty(password)) {
            tv_status.setText(R.string.please_input_password)
            return
        }
        // The minimum is 6 characters: "12345" is rejected with password_limit3, while "123456"
        // goes on to the request.
        if (password.length < 6) {
            tv_status.setText(R.string.password_limit3)
            return
        }
        // The phone number comes from the extra written by Launcher.start and is not entered on
        // this screen.
        val phone = intent.getStringExtra(INTENT_PHONE)
        viewModel.resetPassword(phone, password)
    }

    // Keeps both extra keys private, so start is how callers build a bundle that initData and
    // submitPassword can read.
    companion object Launcher {
        private const val INTENT_START_FROM_LOGIN = "START_FROM_LOGIN"
        private const val INTENT_PHONE = "INTENT_PHONE"

        fun start(context: Context, phone: String, startFromLogin: Boolean) {
            val bundle = Bundle()
            bundle.putBoolean(INTENT_START_FROM_LOGIN, startFromLogin)
            bundle.putString(INTENT_PHONE, phone)
            ActivityUtils.startActivity(context, PwdResetActivity::class.java, bundle)
        }
    }
}
