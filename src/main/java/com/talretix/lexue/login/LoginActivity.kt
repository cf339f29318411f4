/*
 * Login screen: it checks a phone number and password, passes them to LoginViewModel, and reacts
 * to the ViewModel's LiveData. While the request runs it shows a spinner; on success it saves the
 * session and opens LexueActivity, and on failure it shows an error. The companion starters set
 * intent flags that initData reads to show an expired or kicked-out dialog and to prefill the last
 * phone from the "login_tmp" store, plus the decrypted last password after a kickout. Text
 * watchers keep the login button enabled only while both fields hold text, and showStatus both
 * shows messages and shakes the matching input row. A paused flag, kept by onPause and onResume,
 * lets a local broadcast close this screen only while it is in the background.
 */
package com.talretix.lexue.login

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.talretix.lexue.R
import com.talretix.lexue.login.pwdforgotten.PwdForgottenActivity
import com.talretix.lexue.main.LexueActivity
import com.talretix.lexue.utils.LoginHelper
import com.talretix.lexuelibrary.base.RequestException
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.CipherUtil
import com.talretix.lexuelibrary.utils.KeyboardUtils
import com.talretix.lexuelibrary.utils.LocalBroadcastUtils
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.SpringHelper
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.utils.ValueParser
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.ui.DialogHelper
import com.talretix.lexueui.preference.PreferenceName
import com.talretix.lexueui.preference.PreferenceStore
import com.talretix.lexueui.wechat.WechatLogin
import com.talretix.lexueui.view.CusFrameLayout
import com.talretix.lexueui.vo.LoginBean
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseLoadingActivity() {
    companion object LoginCompanion {
        fun start(context: Context) {
            ActivityUtils.startActivity(context, LoginActivity::class.java)
        }

        /**
         * The "INTENT_EXPIRES" key must match the one initData reads, and there the expired dialog
         * wins when both flags are set.
         */
        fun startWithExpired(context: Context) {
            val bundle = Bundle()
            bundle.putBoolean("INTENT_EXPIRES", true)
            ActivityUtils.startActivity(context, LoginActivity::class.java, bundle)
        }

        /**
         * Besides its dialog, the kickout flag is the only case in which initData refills the
         * saved password.
         */
        fun startWithKickout(context: Context) {
            val bundle = Bundle()
            bundle.putBoolean("INTENT_KICKOUT", true)
            ActivityUtils.startActivity(context, LoginActivity::class.java, bundle)
        }
    }

    // Assigned in initData before the login button gets its click listener, so attemptLogin never
    // reaches it uninitialized.
    lateinit var viewModel: LoginViewModel
    // The same view as the synthetic et_phone. It is assigned in initView only after the scroll
    // listener that reads it is registered, so that listener must not fire before the assignment.
    lateinit var etPhone: EditText
    lateinit var etPassword: EditText
    // Shifts target sideways by the spring's current value times a dp16 pixel offset, so a value
    // of 0.5 with a 32 px offset gives 16 px. A null spring yields 0, which puts the view back in
    // place.
    private fun shakeView(target: View) {
        val spring = SpringHelper.createBouncySpring(60.0, 22.0)
        val listener = object : SimpleSpringListener() {
            private val offset = ResourceUtils.getDimensionPixelOffset(this@LoginActivity, R.dimen.dp16)
            private val toRight = true
            override fun onSpringUpdate(spring1: Spring?) {
                super.onSpringUpdate(spring1)
                val value = spring1?.currentValue ?: 0.0
                target.translationX = (if (toRight) (value * offset) else (-value * offset)).toFloat()
            }
        }
        SpringHelper.configureSpring(spring, listener, 0.6, 0.0)
    }

    // Only null hides the label. Any other string, including the empty one used to clear old
    // errors, leaves the label visible and sets its text.
    private fun showStatus(statusString: String?) {
        if (statusString == null) {
            tv_status.visibility = View.INVISIBLE
            return
        }
        tv_status.visibility = View.VISIBLE
        tv_status.text = statusString
        // Shake the input row the message refers to
        when {
            // Only the first matching keyword shakes a row, so a message containing both shakes
            // just the password row, and an empty string shakes nothing.
            statusString.contains("密码") -> shakeView(layout_password)
            statusString.contains("手机") -> shakeView(layout_phone)
        }
    }

    private fun enableLoginButton(enable: Boolean) {
        btn_login.isEnabled = enable

    }

    private fun attemptLogin() {
        // Clears any earlier error before validating. Validation still matters although the button
        // needs both fields filled, because the phone format is only checked here.
        showStatus("")
        val phoneInput = et_phone.text.toString()
        val passwordInput = et_password.text.toString()
        // Checks run in order and the first failure picks the message: empty phone, then a
        // non-empty phone that fails isPhoneNumber, then empty password. Only when all pass does
        // it start the login and return, skipping showStatus.
        @StringRes val tip: Int = when {
            TextUtils.isEmpty(phoneInput) -> R.string.please_input_phone
            !ValueParser.isPhoneNumber(phoneInput) -> R.string.wrong_input_phone
            TextUtils.isEmpty(passwordInput) -> R.string.please_input_password
            else -> {
                viewModel.login(phoneInput, passwordInput)
                return
            }
        }
        showStatus(getString(tip))
    }

    private fun showExpiredDialog() {
        DialogHelper.showNotificationDialog(this, getString(R.string.login_tips),
                getString(R.string.logon_expires), getString(R.string.haode), null)
    }

    private fun showKickoutDialog() {
        DialogHelper.showNotificationDialog(this, getString(R.string.login_tips),
                getString(R.string.login_tips_kickout), getString(R.string.haode), null)
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CusFrameLayout>(R.id.cus_layout).setTitleBarVisible(false)
        // When the threshold is reached, it scrolls to the phone field's window y, and it returns
        // to the top when the threshold is left.
        findViewById<CusFrameLayout>(R.id.cus_layout).addScrollListener(object : CusFrameLayout.ScrollListener {
            override fun onScrollThresholdChanged(thresholdReached: Boolean) {
                if (thresholdReached) {
                    val location = intArrayOf(0, 0)
                    etPhone.getLocationInWindow(location)
                    scroll_view.smoothScrollTo(0, location[1])
                } else {
                    scroll_view.smoothScrollTo(0, 0)
                }
            }
        })
        etPhone = findViewById(R.id.et_phone)
        etPassword = findViewById(R.id.et_password)
        // The button starts disabled, and the watchers below enable it once both fields hold text.
        enableLoginButton(false)
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                showStatus("")
                // Enabling needs both fields non-empty, so each watcher also reads the other
                // field's current text. The clear icon shows only while its own field has text.
                val phoneInputEmpty = editable == null || editable.length <= 0
                val passwordInputEmpty = et_password.text.toString().isEmpty()
                enableLoginButton(!phoneInputEmpty && !passwordInputEmpty)
                iv_phone_clear.visibility = if (editable == null || editable.length <= 0) View.INVISIBLE else View.VISIBLE
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        et_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                showStatus("")
                val passwordInputEmpty = editable == null || editable.length <= 0
                val phoneInputEmpty = et_phone.text.toString().isEmpty()
                enableLoginButton(!passwordInputEmpty && !phoneInputEmpty)
                iv_password_clear.visibility = if (editable == null || editable.length <= 0) View.INVISIBLE else View.VISIBLE
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        // Clearing fires the watcher, which disables the button and hides this icon.
        iv_phone_clear.setOnClickListener {
            et_phone.setText("")
            KeyboardUtils.showKeyboard(this, et_phone)
        }
        iv_password_clear.setOnClickListener {
            et_password.setText("")
            KeyboardUtils.showKeyboard(this, et_password)
        }
        iv_wechat.setOnClickListener {
            WechatLogin.init(this)
        }
    }


    override fun initData(savedInstanceState: Bundle?) {
        // Both flags come from the companion starters, and expired takes precedence for the
        // dialog.
        val expired = intent.getBooleanExtra("INTENT_EXPIRES", false)
        val kickout = intent.getBooleanExtra("INTENT_KICKOUT", false)
        if (expired) {
            showExpiredDialog()
        } else if (kickout) {
            showKickoutDialog()
        }
        // Prefill only happens while the phone field is still empty, so text already present is
        // never overwritten.
        if (TextUtils.isEmpty(et_phone.text.toString())) {
            val lastPhone = PreferenceStore.forName(this, PreferenceName { "login_tmp" }).getString("lastPhone", "")
            if (!TextUtils.isEmpty(lastPhone)) {
                et_phone.setText(lastPhone)
                if (kickout) {
                    // The password is restored only after a kickout, only with a saved phone, and
                    // only when decryption gives non-empty text.
                    val password = PreferenceStore.forName(this, PreferenceName { "login_tmp" }).getString("lastPassword", "")
                    val decryptedPassword = CipherUtil.decrypt(password)
                    if (!TextUtils.isEmpty(decryptedPassword)) {
                        et_password.setText(decryptedPassword)
                    }
                }
            }
        }
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // A null resource is ignored. SUCCESS saves the session from the returned data, whose
        // phone and password LoginViewModel set from the typed input, then opens LexueActivity and
        // finishes this screen. FAILED shows a RequestException's message in the status line, or
        // else a network-error toast.
        viewModel.loginLiveData.observe(this, Observer<ResponseResource<LoginBean>> { t ->
            when (t?.state ?: return@Observer) {
                State.PROGRESSING -> showLoading()
                State.SUCCESS -> {
                    hideLoading()
                    val data = t.resp.data
                    LoginHelper.saveLoginInfo(this, data.nickname, data.phone, data.portraitUrl, data.className, data.counsellorName, data.token, data.phone, data.password)
                    ActivityUtils.startActivity(this@LoginActivity, LexueActivity::class.java)
                    finish()
                }
                State.FAILED -> {
                    hideLoading()
                    val error = t.error
                    if (error is RequestException && !TextUtils.isEmpty(error.message)) {
                        showStatus(error.message)
                    } else {
                        ToastUtils.showToast(this, R.string.network_error)
                    }
                    LogUtils.error(error.message)
                }
                else -> {
                }
            }
        })
        btn_login.setOnClickListener { attemptLogin() }
        tv_password_fogotten.setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(v: View?) {
                val phone = et_phone.text.toString()
                // The phone is forwarded only when it passes isPhoneNumber; otherwise the next
                // screen gets an empty string.
                val defaultInputPhone = if (TextUtils.isEmpty(phone) || !ValueParser.isPhoneNumber(phone)) "" else phone
                PwdForgottenActivity.startFromLogin(this@LoginActivity, defaultInputPhone)
            }
        })
        // Focuses the phone field if it is still empty after prefill, and the password field
        // otherwise.
        val defaultShowEditText = if (TextUtils.isEmpty(et_phone.text.toString())) R.id.et_phone else R.id.et_password
        KeyboardUtils.showKeyboard(this, findViewById<EditText>(defaultShowEditText))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    // True between onPause and onResume, and read by the broadcast callback registered in
    // onCreate.
    private var paused = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Close this screen if the main screen gets created while it is in the background
        LocalBroadcastUtils.registerReceiver(this, this, Runnable {
            // Only a paused instance finishes, so a login screen in the foreground stays open when
            // the broadcast arrives.
            if (isPaused()) {
                finish()
            }
        }, "LexueActivityCreated")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the receiver that onCreate registered for this activity.
        LocalBroadcastUtils.unregisterReceiver(this, this)
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    fun isPaused(): Boolean {
        return paused
    }

}
