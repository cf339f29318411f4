/*
 * Runs the forgotten-password screen: the user enters a phone number, asks for an SMS code, types
 * the code and, once it is accepted, moves on to PwdResetActivity. Button clicks check the input
 * locally and then call PwdForgottenViewModel. The activity observes the view model's send and
 * verify LiveData to show loading, show status text, start a resend countdown on a Handler, or
 * open the reset screen and finish. Text watchers keep the clear icons, the resend button and the
 * next button in line with the two fields. viewModel and handler are lateinit and set only in
 * initData, so the observers, clicks and onDestroy all rely on it having run.
 */
package com.talretix.lexue.login.pwdforgotten

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.res.ResourcesCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.talretix.lexue.R
import com.talretix.lexue.login.pwdreset.PwdResetActivity
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexuelibrary.base.RequestException
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.KeyboardUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.utils.ValueParser
import com.talretix.lexueui.view.CusFrameLayout

class PwdForgottenActivity: BaseLoadingActivity() {

    /**
     * View
     */
    override fun getLayoutId(): Int = R.layout.activity_pwd_forgotten

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<CusFrameLayout>(R.id.cus_layout).setTitleBarVisible(false)
        // When the layout reports that its scroll threshold has been crossed, the scroll view
        // scrolls to the phone field's y position in the window; when it reports the threshold
        // undone, the scroll view returns to the top.
        findViewById<CusFrameLayout>(R.id.cus_layout).addScrollListener(object : CusFrameLayout.ScrollListener {
            override fun onScrollThresholdChanged(changed: Boolean) {
                if (changed) {
                    val location = IntArray(2)
                    findViewById<EditText>(R.id.et_phone).getLocationInWindow(location)
                    findViewById<ScrollView>(R.id.scroll_view)
                            .smoothScrollTo(0, location[1])
                } else {
                    findViewById<ScrollView>(R.id.scroll_view)
                            .smoothScrollTo(0, 0)
                }
            }
        })

        /* setup input views */
        setResendEnabled(false)
        setNextEnabled(false)

        /* phone input */
        findViewById<EditText>(R.id.et_phone)
                .addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // The clear icon is shown only while the field has text; INVISIBLE keeps
                        // its space in the layout, so the row does not shift.
                        val phoneEmpty = s == null || s.isEmpty()
                        findViewById<ImageView>(R.id.iv_phone_clear)
                                .visibility = if (phoneEmpty) View.INVISIBLE else View.VISIBLE
                        // Typing re-enables resend only while its label is one of the two idle
                        // strings; during a countdown the label shows seconds, so editing the
                        // phone cannot cut the wait short.
                        if (TextUtils.equals(findViewById<TextView>(R.id.btn_resend).text, getString(R.string.get_verify_code))
                                || TextUtils.equals(findViewById<TextView>(R.id.btn_resend).text, getString(R.string.pwd_forgotten_resend_verify))) {
                            setResendEnabled(!phoneEmpty)
                        }
                        // Next needs both fields non-empty; the code watcher makes the mirror
                        // check, so whichever field changes last decides.
                        setNextEnabled(!phoneEmpty && findViewById<EditText>(R.id.et_verify_code).text.isNotEmpty())
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })

        /* verify code input */
        findViewById<EditText>(R.id.et_verify_code)
                .addTextChangedListener(object: TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        findViewById<ImageView>(R.id.iv_verify_code_clear)
                                .visibility = if (s == null || s.isEmpty())
                            View.INVISIBLE
                        else
                            View.VISIBLE
                        setNextEnabled(s.isNullOrEmpty().not()
                                && findViewById<EditText>(R.id.et_phone).text.isNotEmpty())
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })

        // Clearing the field sets empty text, which fires the watcher above and so hides the icon
        // and disables the buttons.
        findViewById<ImageView>(R.id.iv_phone_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_phone).setText("")
            KeyboardUtils.showKeyboard(this, findViewById(R.id.et_phone))
        }

        findViewById<ImageView>(R.id.iv_verify_code_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_verify_code).setText("")
            KeyboardUtils.showKeyboard(this, findViewById(R.id.et_verify_code))
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The same extra is read again when starting PwdResetActivity, so the from-login choice is
        // passed on to the next screen.
        if (intent.getBooleanExtra(START_FROM_LOGIN, false)) {
            findViewById<TextView>(R.id.tv_back).text = getString(R.string.back_to_login)
        }
        viewModel = ViewModelProviders.of(this).get(PwdForgottenViewModel::class.java)
        handler = Handler()

        findViewById<TextView>(R.id.btn_resend).setOnClickListener {
            sendVerifyCode()
        }

        findViewById<Button>(R.id.btn_next).setOnClickListener {
            submitVerifyCode()
        }

        findViewById<TextView>(R.id.tv_back).setOnClickListener { onBackPressed() }

        // Null values are skipped; each ResponseResource drives loading, status and buttons
        // through its state.
        viewModel.getSendResult().observe(this, Observer { response ->
            if (response == null) {
                return@Observer
            }
            when (response.state) {
                State.PROGRESSING -> {
                    showLoading()
                }
                State.SUCCESS -> {
                    hideLoading()
                    // The masked suffix stays empty unless the phone is longer than 4 characters,
                    // e.g. "5550001234" gives substring(6, 10) = "1234".
                    var lastFourPhone = ""
                    response.resp.phone?.let {
                        if (it.length > 4) {
                            lastFourPhone = it.substring(it.length - 4, it.length)
                        }
                    }
                    setResendEnabled(false)
                    showStatus(getString(R.string.pwd_foggotten_verify_code_sent, lastFourPhone))
                    // The Runnable posts itself every 1000 ms: it shows 59, then 58, down to 0,
                    // when countDown becomes -1 and it stops. That is 60 ticks, and at 0
                    // showResendCountdown enables resend again.
                    var countDown = 59
                    handler.post(object: Runnable {
                        override fun run() {
                            showResendCountdown(countDown--)
                            if (countDown >= 0) {
                                handler.postDelayed(this, 1000)
                            }
                        }
                    })
                    // After a successful send, focus moves to the code field so the user can type
                    // the SMS code at once.
                    KeyboardUtils.showKeyboard(this, findViewById(R.id.et_verify_code))
                }
                State.FAILED -> {
                    hideLoading()
                    // The smart cast lets the server's own message be shown in the status line;
                    // any other error, or a blank message, falls back to a generic toast.
                    if (response.error is RequestException
                            && response.error.message.isNullOrEmpty().not()) {
                        showStatus(response.error.message)
                    } else {
                        ToastUtils.showToast(this, R.string.get_verify_code_failed)
                    }
                }
                else -> {}
            }
        })

        viewModel.getVerifyResult().observe(this, Observer { response ->
            if (response == null) {
                return@Observer
            }
            when (response.state) {
                State.PROGRESSING -> {
                    showLoading()
                }
                State.SUCCESS -> {
                    hideLoading()
                    // The view model writes the checked phone into the bean before posting
                    // success, so this is the number that was verified.
                    val phoneNumber = response.resp.phone
                    PwdResetActivity.start(this,
                            phoneNumber, intent.getBooleanExtra(START_FROM_LOGIN, false))
                    finish()
                }
                State.FAILED -> {
                    hideLoading()
                    // The three literal messages are the ones PwdForgottenViewModel creates for
                    // its local checks, and each maps to a localized hint. Any other error uses
                    // the RequestException message or a toast and returns early, which skips the
                    // final showStatus.
                    val statusText = when {
                        TextUtils.equals(response.error.message, "phone number") -> R.string.please_input_phone_correct
                        TextUtils.equals(response.error.message, "verify code") -> R.string.please_input_verify_code_correct
                        TextUtils.equals(response.error.message, "no verify") -> R.string.please_verify_code
                        else -> {
                            if (response.error is RequestException
                                    && response.error.message.isNullOrEmpty().not()) {
                                showStatus(response.error.message)
                            } else {
                                ToastUtils.showToast(this, R.string.verify_code_verification_failed)
                            }
                            return@Observer
                        }
                    }
                    showStatus(getString(statusText))
                }
                else -> {}
            }
        })

        // A phone passed in the intent is filled in and a code is requested straight away without
        // a tap. That request runs the same validation as the resend button.
        val phone = intent.getStringExtra(AUTO_PHONE)
        if (phone.isNullOrEmpty().not()) {
            findViewById<EditText>(R.id.et_phone).setText(phone)
            sendVerifyCode()
        }

        // With a prefilled phone the cursor goes to the code field; otherwise the keyboard opens
        // on the empty phone field.
        if (phone.isNullOrEmpty()) {
            KeyboardUtils.showKeyboard(this, findViewById(R.id.et_phone))
        } else {
            findViewById<EditText>(R.id.et_verify_code).requestFocus()
        }
    }

    /**
     * Enabled state and text color always change together, so the label never looks tappable while
     * disabled.
     */
    private fun setResendEnabled(enabled: Boolean) {
        findViewById<TextView>(R.id.btn_resend).isEnabled = enabled
        findViewById<TextView>(R.id.btn_resend)
                .setTextColor(ResourcesCompat.getColor(resources,
                        if (enabled) R.color._1FCF7C else R.color._888888, null))
    }

    private fun setNextEnabled(enabled: Boolean) {
        findViewById<Button>(R.id.btn_next).isEnabled = enabled
    }

    /**
     * Each tick overwrites the label with the seconds left; at 0 the label becomes the resend
     * string, which the phone watcher counts as idle.
     */
    private fun showResendCountdown(sec: Int) {
        findViewById<TextView>(R.id.btn_resend).text = getString(R.string.pwd_forgotten_resend, sec)
        if (sec == 0) {
            setResendEnabled(true)
            findViewById<TextView>(R.id.btn_resend).setText(R.string.pwd_forgotten_resend_verify)
        }
    }

    /**
     * A null text hides the status line. Any non-null text, even empty, shows it, so an empty
     * string clears the message but keeps its space.
     */
    private fun showStatus(text: String?) {
        text?.let {
            findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_status).text = it
        } ?: run {
            findViewById<TextView>(R.id.tv_status).visibility = View.INVISIBLE
        }
    }

    /**
     * Model
     */
    lateinit var viewModel: PwdForgottenViewModel
    lateinit var handler: Handler

    private fun submitVerifyCode() {
        // The old message is cleared before validation so a stale error is not left beside a new
        // request.
        showStatus("")
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val verifyCode = findViewById<EditText>(R.id.et_verify_code).text.toString()
        // The checks run in order and only the first failure is shown; when all pass, the request
        // is sent and the method returns before any status is written.
        val error = when {
            TextUtils.isEmpty(phone) -> R.string.please_input_phone
            ValueParser.isPhoneNumber(phone).not() -> R.string.wrong_input_phone
            TextUtils.isEmpty(verifyCode) -> R.string.please_input_verify_code
            else -> {
                viewModel.submitVerifyCode(phone, verifyCode)
                return
            }
        }
        showStatus(getString(error))
    }

    private fun sendVerifyCode() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString()
        val error = when {
            TextUtils.isEmpty(phone) -> R.string.please_input_phone
            ValueParser.isPhoneNumber(phone).not() -> R.string.wrong_input_phone
            else -> {
                viewModel.sendSmsCode(phone)
                return
            }
        }
        showStatus(getString(error))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback, so a running countdown stops posting
        // updates once the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        private const val START_FROM_LOGIN = "START_FROM_LOGIN"
        private const val AUTO_PHONE = "AUTO_PHONE"

        /**
         * 从登陆界面跳转过来
         * 返回按钮文字为“返回登录”
         */
        fun startFromLogin(context: Context, phone: String) {
            launch(context, phone, true)
        }

        /**
         * 非登陆界面跳转过来
         */
        fun startDirect(context: Context, phone: String) {
            launch(context, phone, false)
        }

        private fun launch(context: Context, phone: String, fromLogin: Boolean) {
            val bundle = Bundle()
            bundle.putBoolean(START_FROM_LOGIN, fromLogin)
            // An empty phone is not stored, so getStringExtra returns null and the screen opens
            // with the phone field focused and no automatic send.
            if (phone.isNotEmpty()) {
                bundle.putString(AUTO_PHONE, phone)
            }
            ActivityUtils.startActivity(context, PwdForgottenActivity::class.java, bundle)
        }
    }
}
