/*
 * Drives entry into a live room through a chain of asynchronous steps. checkAndEnter uses a fast
 * path when the live SDK and chat login are both ready; otherwise it fetches a signature, and
 * SignatureConsumer initializes the SDK and logs into chat. After chat login, ILiveLoginCallback
 * caches the user's name and photo and then enters the room. Entering fetches enter info and
 * starts LiveChattingActivity on success. Every failure path goes to showEnterError, and a null
 * roomId prepares the SDK and login without entering any room.
 */
package com.talretix.livechatting

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.ui.UserDataStore
import com.talretix.lexueui.vo.livechatting.LiveEnterBean
import com.talretix.lexueui.vo.livechatting.LiveSignatureBean
import com.talretix.livechatting.chatting.ChatMemberRegistry
import com.talretix.livechatting.chatting.ChatUserStore
import com.talretix.livechatting.login.StatusListenerDispatcher
import com.tencent.TIMManager
import com.tencent.ilivesdk.core.ILiveLoginManager
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * The nested consumers and callback each hold the context, and some also hold the room id and api,
 * so that a later asynchronous step can reach them.
 */
class LiveEntry {

    class EnterErrorConsumer(
        private val context: Context
    ) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            showEnterError(context)
        }
    }

    class ShowLoadingConsumer(
        private val context: Context
    ) : Consumer<Disposable> {
        override fun accept(disposable: Disposable?) {
            (context as? BaseLoadingActivity)?.showLoading()
        }
    }

    class EnterSuccessConsumer(
        private val context: Context
    ) : Consumer<Result<LiveEnterBean>> {
        /**
         * This hides the loading indicator that ShowLoadingConsumer showed for this request before
         * either outcome is handled.
         */
        override fun accept(result: Result<LiveEnterBean>) {
            (context as? BaseLoadingActivity)?.hideLoading()

            val enterBean = result.value
            // The activity starts only when the result has a value that reports success and also
            // carries data; any other result shows the error toast.
            if (enterBean != null && enterBean.isSuccessful() && enterBean.data != null) {
                LiveChattingActivity.start(context, enterBean.data)
            } else {
                showEnterError(context)
            }
        }
    }

    class ILiveLoginCallback(
        private val context: Context,
        private val roomId: Long?,
        private val api: LiveApi
    ) : com.tencent.ilivesdk.ILiveCallBack<Any> {
        override fun onError(module: String, code: Int, errMsg: String) {
            showEnterError(context)
        }

        /**
         * The shared dispatcher is set as the SDK's status listener, so forced-offline events
         * reach every listener registered with it.
         */
        override fun onSuccess(data: Any) {
            LogUtils.verbose("ILVB_LINK", "iLiveLogin->env: ${TIMManager.getInstance().env}")
            ILiveLoginManager.getInstance()
                    .setUserStatusListener(StatusListenerDispatcher.getInstance())

            // cache name and photo for chat
            val userInfo = UserDataStore.getUserInfo(context)
            // If the user info or one of its fields is null, an empty string is cached instead.
            val name = userInfo?.name ?: ""
            ChatUserStore.setName(name)

            val photo = userInfo?.photo ?: ""
            ChatUserStore.setPhoto(photo)

            // When roomId is null, as it is from restoreSession, the chain ends here after login
            // and no room is entered.
            roomId?.let { enterRoom(context, it, api) }
        }
    }

    class ShowSignatureLoadingConsumer(
        private val context: Context
    ) : Consumer<Disposable> {
        override fun accept(disposable: Disposable?) {
            (context as? BaseLoadingActivity)?.showLoading()
        }
    }

    class SignatureErrorConsumer(
        private val context: Context
    ) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            showEnterError(context)
        }
    }

    class SignatureConsumer(
        private val context: Context,
        private val roomId: Long?,
        private val api: LiveApi
    ) : Consumer<Result<LiveSignatureBean>> {
        override fun accept(result: Result<LiveSignatureBean>) {
            val signatureBean = result.value
            if (signatureBean != null && signatureBean.isSuccessful() && signatureBean.data != null) {
                // Both flags are read before initSdk or login runs, so the check on entering
                // below uses the state from before this call.
                val isSdkReady = LiveSdkManager.isSdkReadyFlag()
                val isChatMemberReady = ChatMemberRegistry.isReady()

                // init sdk for live
                if (!isSdkReady) {
                    LiveSdkManager.initSdk(context,
                            signatureBean.data.sdkAppid, signatureBean.data.accountType)
                }

                // login im for chat
                if (!isChatMemberReady) {
                    loginAndEnter(context, signatureBean.data.memberId,
                            signatureBean.data.signature, roomId, api)
                }

                // The room is entered here only when chat login was ready before this call.
                // When login runs, ILiveLoginCallback.onSuccess enters the room
                // instead, so entering here as well would fetch enter info twice.
                if (isChatMemberReady && roomId != null) {
                    enterRoom(context, roomId, api)
                }
            } else {
                showEnterError(context)
            }
        }
    }

    companion object {
        /**
         * Only a logged-in user is restored, and the call goes through the application context
         * with no room id, so it prepares the SDK and chat login only.
         */
        fun restoreSession(context: Context) {
            if (UserDataStore.isLoggedIn(context)) {
                val applicationContext = context.applicationContext
                checkAndEnter(applicationContext, null)
            }
        }

        fun enterLive(context: Context, roomId: Long?) {
            checkAndEnter(context, roomId)
        }

        /**
         * One LiveApi is created for each call and passed down the chain, so the signature, login
         * and enter steps all use the same instance.
         */
        private fun checkAndEnter(context: Context, roomId: Long?) {
            val api = LiveApi()

            // Both readiness flags must be set to skip the signature fetch; if only one is set,
            // SignatureConsumer repeats only the missing step.
            if (LiveSdkManager.isSdkReadyFlag() && ChatMemberRegistry.isReady()) {
                if (roomId != null) {
                    enterRoom(context, roomId, api)
                }
            } else {
                api.fetchSignature()
                        .doOnSubscribe(ShowSignatureLoadingConsumer(context))
                        .subscribe(SignatureConsumer(context, roomId, api),
                                SignatureErrorConsumer(context))
            }
        }

        /**
         * The loading indicator is shown when the request is subscribed; EnterSuccessConsumer or
         * EnterErrorConsumer hides it again through its own path.
         */
        private fun enterRoom(context: Context, roomId: Long, api: LiveApi) {
            api.fetchEnterInfo(roomId)
                    .doOnSubscribe(ShowLoadingConsumer(context))
                    .subscribe(EnterSuccessConsumer(context), EnterErrorConsumer(context))
        }

        private fun loginAndEnter(
            context: Context,
            identifier: String?,
            userSig: String?,
            roomId: Long?,
            api: LiveApi
        ) {
            // If either value is null, this returns without logging in, so this call leads to
            // neither a room entry nor an error toast.
            if (identifier == null || userSig == null) return
            ChatMemberRegistry.login(identifier, userSig, ILiveLoginCallback(context, roomId, api))
        }

        private fun showEnterError(context: Context) {
            // The loading indicator and the toast need a BaseLoadingActivity, so other contexts,
            // such as the application context from restoreSession, get no visible feedback.
            if (context is BaseLoadingActivity) {
                context.hideLoading()
                ToastUtils.showToast(context, R.string.lexue_livechatting_live_error)
            }
        }

        fun startChatService(activity: Activity?) {
            // A null activity returns without starting the service.
            if (activity == null) return
            activity.startService(Intent(activity, LiveChattingService::class.java))
        }
    }
}
