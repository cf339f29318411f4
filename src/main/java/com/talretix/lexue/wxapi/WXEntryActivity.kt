/*
 * Receives WeChat SDK callbacks for a WeChat login. initData and onNewIntent pass the launching
 * intent to the shared WechatLogin.api, which calls back onResp. A successful auth response's code
 * is sent to the server through WXLoginApi. The result then either saves the login and opens
 * LexueActivity, opens phone binding, or shows an error toast. The response paths end in
 * finishWxFlow, which hides the loading indicator shown in initData and closes this activity.
 */
package com.talretix.lexue.wxapi

import android.content.Intent
import android.os.Bundle
import com.talretix.lexue.R
import com.talretix.lexue.main.LexueActivity
import com.talretix.lexue.utils.LoginHelper
import com.talretix.lexuelibrary.base.BaseErrorHandler
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.wechat.WechatLogin
import com.talretix.lexueui.vo.wxapi.WxapiLoginBean
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * 微信开放平台默认跳转方案WXEntryActivity回调
 * 登录认证：根据微信回调onResp返回的Code，通过服务器方法，获取用户信息
 */
class WXEntryActivity : BaseLoadingActivity(), IWXAPIEventHandler {

    override fun initView(savedInstanceState: Bundle?) {}

    override fun initData(savedInstanceState: Bundle?) {
        // This loading indicator stays visible until finishWxFlow hides it.
        showLoading()
        val wechatApi = WechatLogin.api
        // Without an initialized API the intent cannot be parsed, so the activity closes at once.
        if (null == wechatApi) {
            ToastUtils.showToast(this,  R.string.wxapi_error_not_init)
            finishWxFlow()
            return
        }
        wechatApi.handleIntent(intent, this)
    }

    override fun getLayoutId(): Int {
        return 0
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return the newest WeChat
        // callback rather than the one that first launched this activity.
        setIntent(intent)
        val wechatApi = WechatLogin.api
        if (null == wechatApi) {
            ToastUtils.showToast(this,  R.string.wxapi_error_not_init)
            finishWxFlow()
            return
        }
        wechatApi.handleIntent(intent, this)
    }

    //微信向第三方应用传递数据
    override fun onReq(req: BaseReq?) {}

    //接收微信请求的响应结果 微信终端在用户处理完后返回第三方应用程序
    override fun onResp(baseResp: BaseResp?) {
        // A missing response is treated like a failure and closes the flow without a message.
        if (null == baseResp) {
            finishWxFlow()
            return
        }
        //BaseResp.getType可查看是什么类型
        //BaseResp.errCode判断成功还是失败
        //BaseResp.errCode
        //ERR_OK = 0(用户同意)
        //ERR_AUTH_DENIED = -4（用户拒绝授权）
        //ERR_USER_CANCEL = -2（用户取消）
        //ERR_UNSUPPORT = -5（不支持错误）
        val errorMsg: Int = when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> R.string.wxapi_errcode_success
            BaseResp.ErrCode.ERR_AUTH_DENIED -> R.string.wxapi_errcode_deny
            BaseResp.ErrCode.ERR_USER_CANCEL -> R.string.wxapi_errcode_cancel
            BaseResp.ErrCode.ERR_UNSUPPORT -> R.string.wxapi_errcode_unsupported
            else -> R.string.wxapi_errcode_unknown
        }
        if (R.string.wxapi_errcode_success != errorMsg) {
            ToastUtils.showToast(this,  errorMsg)
            finishWxFlow()
            return
        }
        //如果是微信授权请求
        if (baseResp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            //用授权code向服务器换取用户信息
            val code = (baseResp as SendAuth.Resp).code
            requestWxLogin(code)
        } else {
            // A successful response that is not an auth response has nothing to exchange, so the
            // flow just closes.
            finishWxFlow()
        }
    }

    private fun requestWxLogin(code:String?) {
        // Without a code there is nothing to exchange, so no request is made.
        if (null == code) {
            finishWxFlow()
            return
        }
        WXLoginApi()
                .weChatLogin(code)
                .subscribe(Consumer {
                    // Login goes on only if the server reply is present, marked successful, and
                    // carries data; any other case shows the generic login error.
                    val wxapiLoginBean: WxapiLoginBean? = it.value
                    val data = wxapiLoginBean?.data
                    if (wxapiLoginBean != null && wxapiLoginBean.isSuccessful && data != null) {
                        applyLoginBean(data)
                    } else {
                        ToastUtils.showToast(this, R.string.wxapi_error_login)
                        finishWxFlow()
                    }
                }, Consumer<Throwable> {
                    // Request or parsing failures go to the shared error handler, with wxapi_error
                    // as its message argument.
                    BaseErrorHandler.handleError(this, it, R.string.wxapi_error)
                    finishWxFlow()
                }, Action {})
    }

    private fun applyLoginBean(bean:WxapiLoginBean.DataBean) {
        // This data bean has its own success flag, separate from the outer reply. Here it decides
        // between saving the login and the binding or error paths. The three string arguments
        // other than the user details are passed as empty strings.
        if (bean.isSuccessful) {
            LoginHelper.saveLoginInfo(this,
                    bean.nickname,
                    "",
                    bean.portraitUrl,
                    bean.className,
                    bean.counsellorName,
                    bean.token,
                    "",
                    "")

            ActivityUtils.startActivity(this, LexueActivity::class.java)
        } else {
            // A failed login that needs a phone binding hands the user info to the binding screen
            // instead of showing an error.
            if (bean.isNeedBindingPhone) {
                WXLoginPhoneActivity.start(this, bean.userinfo)
            } else {
                ToastUtils.showToast(this,  R.string.wxapi_error_login)
            }
        }
        // This runs on every branch, so this activity closes even after starting LexueActivity or
        // the binding screen.
        finishWxFlow()
    }

    /**
     * This is the shared exit: it hides the loading indicator and finishes this activity.
     */
    private fun finishWxFlow() {
        hideLoading()
        finish()
    }
}
