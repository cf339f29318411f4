/*
 * Binds a WeChat user to a phone number by checking an SMS verification code, then logs the user
 * in. The user info that start puts into the intent is read back by initData and bindWxAccount.
 * The resend button sends a code through WXLoginPhoneViewModel, and its observer starts a
 * countdown on the shared handler. The next button asks the view model to verify the code, and a
 * successful check calls bindWxAccount, which starts the bind-and-login request. The login
 * observer saves the session, opens LexueActivity and finishes this screen, while onDestroy clears
 * any countdown still pending on the handler.
 */
package com.talretix.lexue.wxapi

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
import com.talretix.lexue.main.LexueActivity
import com.talretix.lexue.utils.LoginHelper
import com.talretix.lexuelibrary.base.RequestException
import com.talretix.lexuelibrary.base.RequestUtils
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.KeyboardUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.utils.ValueParser
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.view.CusFrameLayout
import com.talretix.lexueui.vo.VerifyCodeBean
import com.talretix.lexueui.vo.wxapi.WxapiLoginBean
import com.talretix.lexueui.vo.wxapi.WxapiLoginBean.DataBean.UserinfoBean

import kotlinx.android.synthetic.main.activity_wx_login_phone.*

class WXLoginPhoneActivity: BaseLoadingActivity() {
    companion object {

        /**
         * The user info goes in under the key "INTENT_USER_INFO", and initData and bindWxAccount
         * read the same key, so all three must stay in step.
         */
        fun start(context: Context, data: UserinfoBean) {
            val bundle = Bundle()
            bundle.putSerializable("INTENT_USER_INFO", data)

            ActivityUtils.startActivity(context, WXLoginPhoneActivity::class.java, bundle)
        }
    }

    // Runs the once-a-second resend countdown, and onDestroy removes its pending callbacks.
    val handler = Handler()
    // Assigned only in initData, after the user-info check passes; if the extra is missing the
    // activity finishes without ever setting it.
    lateinit var viewModel: WXLoginPhoneViewModel

    // Null hides the label with INVISIBLE, so the layout keeps its space. An empty string still
    // makes the label visible with blank text, which is how btn_next resets it.
    private fun setStatusMessage(message: String?) {
        if (null == message) {
            tv_status.visibility = View.INVISIBLE
        } else {
            tv_status.visibility = View.VISIBLE
            tv_status.text = message
        }
    }

    // A non-null phone keeps the loading indicator up from the verify step, and the login observer
    // hides it later. A null phone ends the flow here with a network-error toast. The cast relies
    // on initData having already checked that the extra exists.
    private fun bindWxAccount(phone: String?) {
        if (null != phone) {
            val info = intent.getSerializableExtra("INTENT_USER_INFO") as UserinfoBean
            viewModel.loginWithBindMobile(info.uninonid, info.nickname, info.sex, info.headimgurl,
                    info.province, info.country, phone)
        } else {
            hideLoading()
            ToastUtils.showToast(this, R.string.network_error)
        }
    }

    // An enabled button is drawn green and a disabled one grey, so the color always matches the
    // clickable state.
    private fun applyResendEnabled(enabled: Boolean) {
        btn_resend.isEnabled = enabled
        btn_resend.setTextColor(ResourcesCompat.getColor(resources,
                if(enabled) R.color._1FCF7C else R.color._888888, null))
    }

    // Shows the seconds left. At 0 it re-enables the button and switches to the resend label, one
    // of the two labels the phone watcher checks before it may toggle the button again.
    private fun showCountdown(countdown: Int) {
        btn_resend.text = getString(R.string.pwd_forgotten_resend, countdown)
        if (countdown == 0) {
            applyResendEnabled(true)
            btn_resend.setText(R.string.pwd_forgotten_resend_verify)
        }
    }

    private fun applyNextEnabled(enabled: Boolean) {
        btn_next.isEnabled = enabled
    }


    override fun getLayoutId(): Int = R.layout.activity_wx_login_phone

    override fun initView(savedInstanceState: Bundle?) {
        cus_layout.setTitleBarVisible(false)
        // When the threshold is crossed downward, the scroll view moves to the phone field's y
        // position in the window; otherwise it returns to the top.
        cus_layout.addScrollListener(object: CusFrameLayout.ScrollListener {
            override fun onScrollThresholdChanged(down: Boolean) {
                if (down) {
                    val location = IntArray(2)
                    et_phone.getLocationInWindow(location)
                    scroll_view.smoothScrollTo(0, location[1])
                } else {
                    scroll_view.smoothScrollTo(0, 0)
                }
            }
        })
        // Both buttons start disabled and are enabled only by the text watchers once input exists.
        applyResendEnabled(false)
        applyNextEnabled(false)
        et_phone.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The "!= false" treats a null Editable the same as empty text.
                val isNullOrEmpty = s?.run { this.isEmpty() } != false
                iv_phone_clear.visibility = if (isNullOrEmpty) View.INVISIBLE else View.VISIBLE
                // The label acts as the countdown flag. While it shows seconds, neither label
                // matches, so typing cannot re-enable resend in the middle of a countdown.
                if (TextUtils.equals(btn_resend.text, getString(R.string.get_verify_code))
                        || TextUtils.equals(btn_resend.text, getString(R.string.pwd_forgotten_resend_verify))) {
                    applyResendEnabled(!isNullOrEmpty)
                }
                // Next needs both fields non-empty, so each watcher also reads the other field,
                // and an edit to either one updates the button.
                applyNextEnabled(!isNullOrEmpty && !et_verify_code.text.toString().isNullOrEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        et_verify_code.addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                iv_verify_code_clear.visibility = if (s?.run { this.isNotEmpty() } == true) View.VISIBLE else View.INVISIBLE
                // Mirrors the phone watcher: an empty code disables next even when a phone number
                // is present.
                applyNextEnabled(!(s?.run { this.isEmpty() } != false) && !et_phone.text.toString().isNullOrEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Clearing the text fires the phone watcher, which hides this icon and disables the
        // buttons again.
        iv_phone_clear.setOnClickListener {
            et_phone.setText("")
            KeyboardUtils.showKeyboard(this, et_phone)
        }
        iv_verify_code_clear.setOnClickListener {
            et_verify_code.setText("")
            KeyboardUtils.showKeyboard(this, et_verify_code)
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Without the user info there is nothing to bind, so the screen shows a data error and
        // closes before the view model is created.
        if (null == intent.getSerializableExtra("INTENT_USER_INFO")) {
            ToastUtils.showToast(this, R.string.data_error)
            this@WXLoginPhoneActivity.finish()
            return
        }
        viewModel = ViewModelProviders.of(this@WXLoginPhoneActivity).get(WXLoginPhoneViewModel::class.java)
        // The checks run in order (empty, then format), and a request is sent only when both pass.
        btn_resend.setOnClickListener {
            val phone = et_phone.text.toString()
            if (TextUtils.isEmpty(phone)) {
                setStatusMessage(getString(R.string.please_input_phone))
            } else if(!ValueParser.isPhoneNumber(phone)) {
                setStatusMessage(getString(R.string.wrong_input_phone))
            } else {
                viewModel.sendVerifyCode(phone)
            }
        }
        btn_next.setOnClickListener {
            setStatusMessage("")
            val phone = et_phone.text.toString()
            val verifyCode = et_verify_code.text.toString()
            if (TextUtils.isEmpty(phone)) {
                setStatusMessage(getString(R.string.please_input_phone))
            } else if(!ValueParser.isPhoneNumber(phone)) {
                setStatusMessage(getString(R.string.wrong_input_phone))
            } else {
                // The code is checked only after the phone passes both checks, so a phone error
                // takes priority in the status line.
                if (TextUtils.isEmpty(verifyCode)) {
                    setStatusMessage(getString(R.string.please_input_verify_code))
                } else {
                    viewModel.verifyPhoneCode(phone, verifyCode)
                }
            }
        }

        tv_back.setOnClickListener {
            onBackPressed()
        }
        viewModel.getSendCodeData().observe(this, Observer{ resource ->
            when(resource?.state) {
                State.PROGRESSING -> showLoading()
                State.SUCCESS -> {
                    hideLoading()
                    val phone = resource.response.phone
                    // Only the last four digits of the number are shown
                    val number = if (!phone.isNullOrEmpty() && phone.length > 4) {
                        phone.substring(phone.length - 4, phone.length)
                    } else {
                        ""
                    }
                    // Disabled now, and only showCountdown reaching 0 enables it again.
                    applyResendEnabled(false)
                    setStatusMessage(getString(R.string.pwd_foggotten_verify_code_sent, number))
                    // Each run shows the value and then decrements it. The first run is immediate
                    // and shows 59, and later runs follow every 1000 ms. After 0 is shown the
                    // counter becomes -1 and nothing is reposted, so there are 60 ticks in about
                    // 59 seconds.
                    var countdown = 59
                    handler.post(object: Runnable {
                        override fun run() {
                            showCountdown(countdown--)
                            if (countdown >= 0) {
                                handler.postDelayed(this, 1000)
                            }
                        }
                    })
                    KeyboardUtils.showKeyboard(this, et_verify_code)

                }
                State.FAILED -> {
                    hideLoading()
                    val error = resource.error
                    // A server message is shown only for a RequestException that carries text; any
                    // other failure gets the generic toast.
                    if(error is RequestException && !TextUtils.isEmpty(error.message)) {
                        setStatusMessage(error.message)
                    } else {
                        ToastUtils.showToast(this, R.string.get_verify_code_failed)
                    }
                }
                else -> {}
            }
        })
        viewModel.getVerifyCodeData().observe(this, Observer {resource ->
            when(resource?.state) {
                State.PROGRESSING -> showLoading()
                State.SUCCESS -> {
                    // Loading is not hidden here, because the flow goes straight into the login
                    // request.
                    bindWxAccount(resource.response.phone)
                }
                State.FAILED -> {
                    hideLoading()
                    val error = resource.error
                    val errorMsg = error.message
                    // These exact message strings are turned into localized prompts. They are
                    // checked before the RequestException branch, so they apply whatever the error
                    // type.
                    if (TextUtils.equals(errorMsg, "phone number")) {
                        setStatusMessage(getString(R.string.please_input_phone_correct))
                    } else if (TextUtils.equals(errorMsg, "verify code")) {
                        setStatusMessage(getString(R.string.please_input_verify_code_correct))
                    } else if (TextUtils.equals(errorMsg, "no verify")) {
                        setStatusMessage(getString(R.string.please_verify_code))
                    } else if(error is RequestException && !TextUtils.isEmpty(errorMsg)) {
                        setStatusMessage(errorMsg)
                    } else {
                        ToastUtils.showToast(this, R.string.verify_code_verification_failed)
                    }
                }
                else -> {}
            }
        })
        viewModel.getLoginData().observe(this, Observer{ resource ->
            when(resource?.state) {
                State.PROGRESSING -> {
                    showLoading()
                }
                State.SUCCESS -> {
                    hideLoading()
                    val data = resource.response.data
                    // Several fields are saved as empty strings; the token and profile fields come
                    // from the response.
                    LoginHelper.saveLoginInfo(this, data.nickname, "", data.portraitUrl, data.className,
                            data.counsellorName, data.token, "", "")
                    ActivityUtils.startActivity(this, LexueActivity::class.java)
                    this@WXLoginPhoneActivity.finish()
                }
                State.FAILED -> {
                    hideLoading()
                    // A request error shows its own message; any other error is reported as a
                    // network failure.
                    if (RequestUtils.isRequestException(resource.error)) {
                        ToastUtils.showToast(this, resource.error.message)
                    } else {
                        ToastUtils.showToast(this, R.string.network_error)
                    }
                }
                else -> {}
            }
        })
        KeyboardUtils.showKeyboard(this, et_phone)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown runnable so it does not touch btn_resend after the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

}
