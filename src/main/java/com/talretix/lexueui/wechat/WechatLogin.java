/*
 * Starts WeChat sign-in with an app id and auth parameters fetched from the server, keeping the
 * registered WeChat API in static fields for the whole process. init fetches the parameters while
 * showing the caller's loading view, then hands them to sendAuthRequest. That method caches the
 * app id in the public preferences as wechatkey, registers the API once, checks that WeChat is
 * installed and sends an authorization request. initWechat only registers, first from the cached
 * id and then from a fresh fetch. The registered flag is never cleared, so after the first
 * registration a newer app id is stored but not applied until the process restarts.
 */
package com.talretix.lexueui.wechat;

import android.content.Context;
import android.text.TextUtils;

import com.talretix.lexuelibrary.base.BaseErrorHandler;
import com.talretix.lexuelibrary.net.rxhttp.Result;
import com.talretix.lexuelibrary.utils.LogUtils;
import com.talretix.lexuelibrary.utils.ToastUtils;
import com.talretix.lexueui.BaseLoadingActivity;
import com.talretix.lexueui.R;
import com.talretix.lexueui.preference.PreferenceStore;
import com.talretix.lexueui.preference.PublicPreferenceName;
import com.talretix.lexueui.vo.wxapi.WxapiParamsBean;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

public class WechatLogin {

    public static IWXAPI api;
    public static String appId;
    private static boolean registered;

    public static void init(Context context) {
        fetchAppIdAndRegister(context);
    }

    public static void initWechat(final Context context) {
        if (!registered) {
            // Registering from the cached key lets the API work before the network call below
            // returns; an empty key skips this step.
            String key = PreferenceStore.forName(context, PublicPreferenceName.getInstance()).getString("wechatkey", "");
            if (!TextUtils.isEmpty(key)) {
                initApi(context, key);
            }
        }
        // The fetch runs even when the cached key was used, to refresh the stored id. Failures are
        // ignored here.
        new WxapiParamsApi().fetchCodeParams()
                .subscribe(new Observer<Result<WxapiParamsBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Result<WxapiParamsBean> responseResult) {
                        // Nothing happens unless the result, its body and the body's data are all
                        // present and the body reports success.
                        if (responseResult != null) {
                            WxapiParamsBean bean = responseResult.body();
                            if (bean != null && bean.isSuccessful()) {
                                if (bean.getData() != null) {
                                    String wechatkey = bean.getData().getAppid();
                                    PreferenceStore.forName(context, PublicPreferenceName.getInstance()).
                                            putString("wechatkey", wechatkey);
                                    if (!registered) {
                                        initApi(context, wechatkey);
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * dataBean is non-null here, because fetchAppIdAndRegister calls this only after checking the
     * response, the body's success flag and its data.
     */
    private static void sendAuthRequest(Context context, WxapiParamsBean.DataBean dataBean) {
        PreferenceStore.forName(context, PublicPreferenceName.getInstance()).
                putString("wechatkey", dataBean.getAppid());
        if (!registered) {
            initApi(context, dataBean.getAppid());
        }
        // api is set at this point, since initApi ran just above or on an earlier call.
        if (!api.isWXAppInstalled()) {
            showNotInstalled(context);
            return;
        }

        if (!registered) {
            showNetworkError(context);
            return;
        }
        // Scope and state are taken from the server response as given.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = dataBean.getScope();
        req.state = dataBean.getState();
        api.sendReq(req);
    }

    private static void initApi(Context context, String appId) {
        // The application context is passed, so the static api does not keep an Activity alive.
        registerApp(context.getApplicationContext(), appId);
        LogUtils.verbose("wx init");
    }

    private static void fetchAppIdAndRegister(final Context context) {

        new WxapiParamsApi().fetchCodeParams()
                .subscribe(new Observer<Result<WxapiParamsBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Only a BaseLoadingActivity gets a loading view; other contexts load
                        // silently. Both onNext and onError hide it again.
                        if (context instanceof BaseLoadingActivity) {
                            ((BaseLoadingActivity)context).showLoading();
                        }
                    }

                    @Override
                    public void onNext(Result<WxapiParamsBean> responseResult) {
                        if (context instanceof BaseLoadingActivity) {
                            ((BaseLoadingActivity)context).hideLoading();
                        }
                        if (responseResult != null) {
                            WxapiParamsBean bean = responseResult.body();
                            if (bean != null && bean.isSuccessful()) {
                                if (bean.getData() != null) {
                                    WechatLogin.sendAuthRequest(context, bean.getData());
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable t) {
                        if (context instanceof BaseLoadingActivity) {
                            ((BaseLoadingActivity)context).hideLoading();
                        }
                        // Errors the shared handler recognises show their own message. Any other
                        // failure shows the generic network error.
                        if (BaseErrorHandler.isHandledError(t)) {
                            ToastUtils.showToast(context, t.getMessage());
                        } else {
                            ToastUtils.showToast(context, R.string.network_error);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    private static void registerApp(Context context, String appId) {
        registered = true;
        // appId and api are public statics, so other code reads the values set here.
        WechatLogin.appId = appId;
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    private static void showNetworkError(Context context) {
        ToastUtils.showToast(context, R.string.network_error);
    }

    private static void showNotInstalled(Context context) {
        ToastUtils.showToast(context, R.string.wxapi_error_not_installed);
    }

}
