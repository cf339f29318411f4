/*
 * Runs a live class room: it joins a Tencent iLive room, shows the stream in video_view, hosts a
 * ChattingFragment for the chat, and sends group text messages. start() packs the room data into
 * the intent. initData() reads it back, sets the video state, adds the fragment, registers
 * listeners, observes the view model and loads members and the announcement, then calls
 * joinRoom(). A successful join sets isJoined, reloads chat history and starts a quality log loop
 * on the main handler. Incoming group messages change the video state, the online count,
 * announcements and isBanned. onDestroy() removes the listeners that initData() registered.
 */
package com.talretix.livechatting

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import com.gyf.barlibrary.ImmersionBar
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.ErrorReporter
import com.talretix.lexuelibrary.utils.KeyboardUtils
import com.talretix.lexuelibrary.utils.LogUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.ui.DialogHelper
import com.talretix.lexueui.view.CusFrameLayout
import com.talretix.lexueui.vo.livechatting.IMCustomMessageBean
import com.talretix.lexueui.vo.livechatting.LiveAnnouncementBean
import com.talretix.lexueui.vo.livechatting.LiveEnterBean
import com.talretix.lexueui.vo.livechatting.LiveMemberListBean
import com.talretix.livechatting.chatting.ChatMemberRegistry
import com.talretix.livechatting.chatting.ChatMessageParser
import com.talretix.livechatting.chatting.ChattingFragment
import com.talretix.livechatting.login.LiveMsgListenerManager
import com.talretix.livechatting.login.RoleProvider
import com.talretix.livechatting.login.StatusListenerDispatcher
import com.tencent.TIMConversationType
import com.tencent.TIMCustomElem
import com.tencent.TIMElemType
import com.tencent.TIMGroupSystemElem
import com.tencent.TIMGroupSystemElemType
import com.tencent.TIMMessage
import com.tencent.TIMUserProfile
import com.tencent.ilivesdk.ILiveCallBack
import com.tencent.ilivesdk.adapter.CommonConstants
import com.tencent.ilivesdk.core.ILiveLoginManager
import com.tencent.ilivesdk.core.ILiveRoomManager
import com.tencent.ilivesdk.core.ILiveRoomOption
import com.tencent.livesdk.ILVCustomCmd
import com.tencent.livesdk.ILVLiveConfig
import com.tencent.livesdk.ILVLiveManager
import com.tencent.livesdk.ILVLiveRoomOption
import com.tencent.livesdk.ILVText
import kotlinx.android.synthetic.main.lexue_livechatting_activity_livechatting.*
import java.nio.charset.Charset

/**
 * Receives forced-offline events through TILVBStatusListener and room messages through
 * ILVLiveMsgListener; both are routed here through the managers registered in initData.
 */
class LiveChattingActivity : BaseLoadingActivity(),
        ILiveLoginManager.TILVBStatusListener,
        ILVLiveConfig.ILVLiveMsgListener {

    companion object {
        /**
         * The bean is stored under "INTENT_ROOMDATA", the key initData reads back. A null bean
         * still starts the activity, which then only shows the join error dialog.
         */
        fun start(context: Context, bean: LiveEnterBean.DataBean?) {
            val data = Bundle().apply {
                putSerializable("INTENT_ROOMDATA", bean)
            }
            ActivityUtils.startActivity(context, LiveChattingActivity::class.java, data)
        }
    }


    /**
     * Assigned at the start of initData, before any observer or load call uses it.
     */
    lateinit var viewModel: LiveChattingViewModel
    /**
     * Becomes true only in startQualityReport, after joinRoom succeeds; until then the send button
     * does nothing.
     */
    private var isJoined: Boolean = false
    /**
     * Set in initData; onDestroy checks isInitialized because initData returns early when the
     * intent has no room data.
     */
    private lateinit var chattingFragment: ChattingFragment
    /**
     * Written by the ban-status LiveData observer and by ban or unban system messages;
     * sendTextMessage refuses to send while it is true.
     */
    private var isBanned: Boolean = false
    /**
     * Allows only one sendText call in flight; both SDK callbacks and a nonzero return code clear
     * it again.
     */
    private var isSending: Boolean = false
    /**
     * Created on the main thread, so the quality reporter posted here runs on the main looper.
     */
    private val handler: Handler = Handler()

    override fun initView(savedInstanceState: Bundle?) {
        // Keeps the screen on while the stream plays; onDestroy clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        cus_layout.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0)
        // The placeholder height is the status bar height plus the title bar dimension, so the
        // content starts below both.
        placeholder_top.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.getStatusBarHeight(this) + ResourceUtils.getDimensionPixelOffset(this, R.dimen.title_bar_height))

        et_msg.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                LogUtils.verbose("beforeTextChanged")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                LogUtils.verbose("onTextChanged")
            }

            // Only the send icon changes with the text; sendTextMessage still rejects empty input
            // on its own.
            override fun afterTextChanged(editable: Editable?) {
                if (TextUtils.isEmpty(editable)) {
                    btn_send.setBackgroundResource(R.drawable.lexue_livechatting_icon_msg_send_disable)
                } else {
                    btn_send.setBackgroundResource(R.drawable.lexue_livechatting_icon_msg_send)
                }
                LogUtils.verbose("afterTextChanged")
            }
        })

        btn_send.setOnClickListener {
            // A tap before the room is joined is dropped without any message to the user.
            if (!isJoined) return@setOnClickListener
            sendTextMessage()
        }
    }

    override fun initImmersionBar(immersionBar: ImmersionBar) {
        immersionBar.fitsSystemWindows(true).transparentStatusBar().statusBarDarkFont(true, 0.2F).init()
    }

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders.of(this).get(LiveChattingViewModel::class.java)
        // Missing room data shows the join error and stops here, before any listener is registered
        // or the room is joined.
        val enterModel = intent.getSerializableExtra("INTENT_ROOMDATA") as LiveEnterBean.DataBean? ?: let {
            showJoinError()
            return
        }
        // The render root and the stream type's render mode are set only when video_view supplies
        // a root view.
        video_view.getLiveRootView()?.let {
            ILiveRoomManager.getInstance().initRootViewArr(arrayOf(it))
            updateVideoState(enterModel.liveStreamType)
        }
        // isStreaming decides between hiding every status overlay and showing the idle state.
        setVideoActive(enterModel.isStreaming)

        // A fragment restored with the saved state is reused rather than stacked under a new one.
        chattingFragment = supportFragmentManager.findFragmentById(R.id.container) as? ChattingFragment
                ?: ChattingFragment.newInstance(enterModel.roomId).also {
                    supportFragmentManager
                            .beginTransaction()
                            .add(R.id.container, it)
                            .show(it)
                            .commit()
                }

        // A collapsed layout gives the send bar a solid color; expanded, the background is
        // cleared, through setBackgroundDrawable below Jelly Bean.
        cus_layout.addScrollListener(object : CusFrameLayout.ScrollListener {
            override fun onScrollThresholdChanged(collapsed: Boolean) {
                if (collapsed) {
                    layout_send.setBackgroundColor(ResourceUtils.getColor(resources, R.color._3F4240))
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        layout_send.background = null
                    } else {
                        layout_send.setBackgroundDrawable(null)
                    }
                }
            }
        })

        // The fragment and this activity both get room messages; onDestroy removes all three
        // listeners.
        LiveMsgListenerManager.getInstance().addListener(chattingFragment)
        LiveMsgListenerManager.getInstance().addListener(this)
        StatusListenerDispatcher.getInstance().addListener(this)

        with(viewModel) {
            // Only SUCCESS updates the view; a null wrapper or state returns at once.
            getMemberListLiveData().observe(this@LiveChattingActivity, Observer {
                when (it?.state ?: return@Observer) {
                    State.PROGRESSING -> {
                    }
                    State.SUCCESS -> {
                        updateMemberCount((it.resp as LiveMemberListBean).data)
                    }
                    State.FAILED -> {
                    }
                }
            })
            getAnnouncementLiveData().observe(this@LiveChattingActivity, Observer {
                when (it?.state ?: return@Observer) {
                    State.PROGRESSING -> {
                    }
                    State.SUCCESS -> {
                        if (it?.resp != null && (it.resp as LiveAnnouncementBean).data != null) {
                            // The second argument is the unread flag, so a server announcement
                            // with isRead false is shown as unread.
                            view_announcement.update((it.resp as LiveAnnouncementBean).data, !(it.resp as LiveAnnouncementBean).data.isRead)
                        }
                    }
                    State.FAILED -> {
                    }
                }
            })
            // A null ban value leaves isBanned unchanged.
            getBanStatusLiveData().observe(this@LiveChattingActivity, Observer {
                it?.let {
                    isBanned = it
                }
            })

            // Members and the announcement are requested before the room join begins.
            loadMembers(enterModel.roomId)
            loadAnnouncement(enterModel.roomId)
        }

        cus_layout.setTitle(enterModel.courseName)
        video_view.setTitle(enterModel.courseUnitName)

        // joinRoom treats a room id of -1 as "do not join".
        joinRoom(enterModel.roomId.toInt())
    }

    override fun finish() {
        // Hides the soft keyboard before the window goes away.
        KeyboardUtils.hideKeyboard(this, et_msg)
        super.finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.lexue_livechatting_activity_livechatting
    }

    fun hideKeyboard() {
        // The keyboard is hidden only while cus_layout reports itself collapsed.
        if (cus_layout.isCollapsed()) {
            KeyboardUtils.hideKeyboard(this, et_msg)
        }
    }

    private fun isPortrait(): Boolean {
        val orientation = resources.configuration.orientation
        return orientation == Configuration.ORIENTATION_PORTRAIT
    }

    override fun onBackPressed() {
        // In landscape, Back returns to portrait instead of leaving; a second press in portrait
        // exits.
        if (!isPortrait()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return
        }
        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape goes fullscreen, hides everything but the video and lets it fill the parent;
        // portrait undoes this and restores the video to its fixed height dimension.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            cus_layout.visibility = View.GONE
            placeholder_top.visibility = View.GONE
            container.visibility = View.GONE
            layout_send.visibility = View.GONE
            video_view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            cus_layout.visibility = View.VISIBLE
            placeholder_top.visibility = View.VISIBLE
            container.visibility = View.VISIBLE
            layout_send.visibility = View.VISIBLE
            video_view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ResourceUtils.getDimensionPixelOffset(this, R.dimen.video_view_height))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registrations from initData; the fragment is skipped when initData returned
        // before creating it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (::chattingFragment.isInitialized) {
            LiveMsgListenerManager.getInstance().removeListener(chattingFragment)
        }
        LiveMsgListenerManager.getInstance().removeListener(this)
        StatusListenerDispatcher.getInstance().removeListener(this)
        ILVLiveManager.getInstance().onDestory()
    }

    override fun onForceOffline(code: Int, message: String) {
        // Being forced offline closes the screen.
        finish()
    }

    override fun onNewCustomMsg(cmd: ILVCustomCmd?, identifier: String?, userProfile: TIMUserProfile?) {
        LogUtils.verbose("onNewCustomMsg")
    }

    override fun onNewOtherMsg(message: TIMMessage?) {
        // A group message whose peer differs from the room's IM group id is dropped; messages with
        // no peer, or outside a group conversation, pass on.
        if (message == null) return
        // Ignore messages of groups other than the current room's group
        if (message.conversation?.peer != null
                && message.conversation?.type == TIMConversationType.Group
                && ILiveRoomManager.getInstance().imGroupId != message.conversation?.peer) {
            return
        }

        for (i in 0 until message.elementCount) {
            // Null elements are skipped; the element is then fetched again by the same index.
            message.getElement(i.toInt()) ?: continue
            val elem = message.getElement(i.toInt())

            if (elem.type == TIMElemType.GroupSystem) {
                // A group-delete system element opens a dialog whose confirm button finishes the
                // activity.
                if (TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE == (elem as TIMGroupSystemElem).subtype) {
                    showGroupDeletedDialog()
                } else if (TIMGroupSystemElemType.TIM_GROUP_SYSTEM_CUSTOM_INFO == elem.subtype) {
                    try {
                        // The custom info payload is decoded as UTF-8 and handed to
                        // ChatMessageParser; unparsable content yields null and changes nothing.
                        val content = String((elem as TIMGroupSystemElem).userData, Charset.forName("UTF-8"))
                        LogUtils.debug(content)
                        val cusMsg = ChatMessageParser.parse(content)
                        if (cusMsg != null) {
                            if (ChatMessageParser.isStreamStart(cusMsg)) {
                                // A stream-start message without content counts as streaming, and
                                // its missing stream type becomes -1, which updateVideoState
                                // ignores.
                                setVideoActive(cusMsg.messageContent?.isStreaming ?: true)
                                updateVideoState(cusMsg.messageContent?.liveStreamType ?: -1)
                            } else if (ChatMessageParser.isStreamStop(cusMsg)) {
                                setVideoActive(false)
                            } else if (ChatMessageParser.isResetVideo(cusMsg)) {
                                resetVideo()
                            } else if (ChatMessageParser.isMemberJoin(cusMsg)) {
                                // A join raises the local count and is also forwarded to the view
                                // model; a leave only lowers the local count.
                                video_view.incrementOnlineCount()
                                viewModel.onCustomMessage(cusMsg)
                            } else if (ChatMessageParser.isMemberLeave(cusMsg)) {
                                video_view.decrementOnlineCount()
                            } else if (ChatMessageParser.isAnnouncement(cusMsg)) {
                                // Announcements pushed this way are shown with the unread flag
                                // false.
                                view_announcement.update(cusMsg.buildAnnouncement(), false)
                            }
                            // This runs after the type chain above, whatever that chain matched.
                            // Ban state changes only for the student's own member id, and
                            // only when the isBan flag agrees with the message kind. A ban message
                            // with isBan false leaves isBanned unchanged.
                            if (cusMsg.messageContent != null
                                    && ChatMemberRegistry.isSelfMember(cusMsg.messageContent.memberId)) {
                                if (ChatMessageParser.isBanMessage(cusMsg)) {
                                    if (cusMsg.messageContent.isBan) {
                                        isBanned = true
                                    }
                                } else if (ChatMessageParser.isUnbanMessage(cusMsg)) {
                                    if (!cusMsg.messageContent.isBan) {
                                        isBanned = false
                                    }
                                }
                            }
                        }
                        LogUtils.verbose("cus msg content: $content")
                    } catch (ex: Exception) {
                        // A decode or parse error is printed and the loop goes on with the next
                        // element.
                        ex.printStackTrace()
                    }
                }
            } else if (elem.type == TIMElemType.Custom) {
                try {
                    val content = String((elem as TIMCustomElem).data, Charset.forName("UTF-8"))
                    LogUtils.debug(content)
                    val cusMsg = ChatMessageParser.parse(content)
                    if (cusMsg != null && ChatMessageParser.isAnnouncement(cusMsg) && cusMsg.messageContent != null) {
                        chattingFragment.showAnnouncement(cusMsg.buildAnnouncement(), message.sender)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }
        }
    }

    /**
     * Copies content, title and id from messageContent and stamps createTime with the device's
     * current time, not a time from the message.
     */
    private fun IMCustomMessageBean.buildAnnouncement(): LiveAnnouncementBean.DataBean {
        return LiveAnnouncementBean.DataBean().also {
            it.content = messageContent.content
            it.title = messageContent.title
            it.createTime = System.currentTimeMillis()
            it.id = messageContent.id
        }
    }

    /**
     * Plain text messages get no handling in this activity.
     */
    override fun onNewTextMsg(text: ILVText<out ILVText<*>>?, identifier: String?, userProfile: TIMUserProfile?) {

    }

    private fun updateMemberCount(data: LiveMemberListBean.DataBean?) {
        // A null data block is ignored; otherwise totalCount replaces the count that join and
        // leave messages change step by step.
        if (data == null) return
        video_view.setOnlineCount(data.totalCount)
    }

    private fun setVideoActive(isActive: Boolean) {
        if (isActive) video_view.hideAllStatus()
        else video_view.showIdleStatus()
    }

    /**
     * Types 1 and 3 fill the view and types 2 and 4 fit the stream inside it; -1 and any other
     * value keep the current mode.
     */
    private fun updateVideoState(liveStreamType: Int) {
        when (liveStreamType) {
            1, 3 -> video_view.setFillRenderMode()
            2, 4 -> video_view.setAdjustRenderMode()
            -1 -> return
        }
    }

    private fun resetVideo() {
        // A reset-video message switches the view to its closed status.
        video_view.showCloseStatus()
    }

    private fun joinRoom(roomId: Int) {
        // A room id of -1 returns without joining and without any dialog.
        if (-1 == roomId) return
        // The role comes from RoleProvider, camera and microphone are not opened automatically,
        // and the auth bits are those of a member.
        val roomOption = ILVLiveRoomOption("")
                .controlRole(RoleProvider.getRole())
                .videoMode(1)
                .autoCamera(false)
                .autoMic(false)
                .authBits(CommonConstants.Const_Auth_Member)
                .exceptionListener(ExceptionListener())
                .roomDisconnectListener(RoomDisconnectListener())

        ILVLiveManager.getInstance().joinRoom(roomId, roomOption, object : ILiveCallBack<Any> {
            override fun onError(module: String, errCode: Int, errMsg: String) {
                // A failed join shows a dialog whose confirm button finishes the activity.
                showJoinError()
            }

            override fun onSuccess(data: Any) {
                startQualityReport()
            }
        })
    }

    /**
     * Of the exception codes, only 6 has an effect: it reports a video request failure; every
     * other code is ignored.
     */
    inner class ExceptionListener : ILiveRoomOption.onExceptionListener {
        override fun onException(code: Int, subCode: Int, msg: String?) {
            when (code) {
                1 -> {

                }
                2 -> {
                }
                3 -> {
                }
                4 -> {
                }
                5 -> {
                }
                6 -> {
                    ErrorReporter.reportError("LiveChattingActivity", "EXCEPTION_REQUEST_VIDEO_FAILED")
                }
            }
        }

    }

    inner class RoomDisconnectListener : ILiveRoomOption.onRoomDisconnectListener {
        override fun onRoomDisconnect(errorId: Int, errorMsg: String?) {
            // A room disconnect shows the same non-forced dialog; confirming it finishes the
            // activity.
            showDialog(getString(R.string.lexue_livechatting_live_disconnected_error), false)
        }

    }

    private fun startQualityReport() {
        // isJoined is set first so sending works at once, then chat history is reloaded and the
        // first quality log runs after 500 ms.
        isJoined = true
        chattingFragment.reloadHistory()
        handler.postDelayed(qualityReporter, 500)
    }

    // Logs the AV quality data every 2 seconds while in the room
    private val qualityReporter: Runnable = object : Runnable {
        override fun run() {
            val qualityData = ILiveRoomManager.getInstance().qualityData
            if (qualityData != null) {
                // The loss rates are divided by 100 before being printed with a percent sign.
                var qualityInfo = "AVSDK 版本: \t1.9.9.1013\n\n" +
                        "上行速率:\t" + qualityData.sendKbps + "kbps" + "\t上行丢包率:\t" + qualityData.sendLossRate / 100 + "%\n\n" +
                        "下行速率:\t" + qualityData.recvKbps + "kbps" + "\t下行丢包率:\t" + qualityData.recvLossRate / 100 + "%\n\n" +
                        "应用CPU:\t" + qualityData.appCPURate + "\t" + "系统CPU:\t" + qualityData.sysCPURate + "\n\n"

                val lives = qualityData.lives
                // Adds one line per live stream with its key and its width*height.
                for ((key, value) in lives) {
                    qualityInfo += ("\t" + key + "-" + value.width + "*" + value.height + "\n\n")
                }
                LogUtils.debug(qualityInfo)
            }

            if (ILiveRoomManager.getInstance().isEnterRoom) {
                handler.postDelayed(this, 2000)
            }
        }
    }

    /**
     * Checks run in order: empty text, ban, byte length, then a send already in flight; each
     * failed check returns, with a toast for all but empty text.
     */
    private fun sendTextMessage() {
        val content = et_msg.text.toString()
        if (TextUtils.isEmpty(content)) return

        if (isBanned) {
            ToastUtils.showToast(this, R.string.lexue_livechatting_chatting_ban)
            return
        }

        val message = GroupTextMessage(ILVText.ILVTextType.eGroupMsg, ILiveRoomManager.getInstance().imGroupId, content)
        try {
            // The limit is 160 UTF-8 bytes, not characters: 160 ASCII letters pass, but 54 Chinese
            // characters take 162 bytes and are rejected. If encoding throws, the error is printed
            // and sending goes ahead.
            val realLength = message.text.toByteArray(Charset.forName("utf8")).size
            if (realLength > 160) {
                ToastUtils.showToast(this, R.string.lexue_livechatting_live_send_msg_error_length_limit)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Check and set together, so a second tap while a send is pending only shows the "sending"
        // toast.
        if (!isSending) {
            isSending = true
        } else {
            ToastUtils.showToast(this, R.string.lexue_livechatting_live_sending_msg)
            return
        }

        val sendCode = ILVLiveManager.getInstance().sendText(message, object : ILiveCallBack<Any> {
            override fun onSuccess(data: Any) {
                // On success the fragment shows the sent text locally, then the input is cleared
                // and the keyboard hidden.
                isSending = false
                chattingFragment.sendTextMessage(content)
                et_msg.setText("")
                KeyboardUtils.hideKeyboard(this@LiveChattingActivity, et_msg)
            }

            override fun onError(module: String, errCode: Int, errMsg: String) {
                isSending = false
                ToastUtils.showToast(this@LiveChattingActivity, R.string.lexue_livechatting_live_send_msg_error)
                LogUtils.error("sendText failed:$module|$errCode|$errMsg")
            }
        })

        // A nonzero code returned by sendText is treated as a failed send: the flag is reset, a
        // toast shows and the error is reported with the code.
        if (0 != sendCode) {
            isSending = false
            ToastUtils.showToast(this@LiveChattingActivity, R.string.lexue_livechatting_live_send_msg_failed)
            ErrorReporter.reportError("LiveChattingActivity", "Send msg error with $sendCode")
        }
    }

    private fun showGroupDeletedDialog() {
        // Dialog type 2 with a confirm button that finishes the activity; the second button has an
        // empty label and a no-op listener.
        DialogHelper.showDialog(this, 2, getString(R.string.tips),
                getString(R.string.lexue_livechatting_live_group_delete_error),
                getString(R.string.confirm),
                View.OnClickListener { finish() }, "", NoOpClickListener)
    }

    private fun showJoinError() {
        val errorString = getString(R.string.lexue_livechatting_live_join_room_error)
        showDialog(errorString, false)
    }

    private fun showDialog(message: String, forceExit: Boolean) {
        // No dialog is shown once the activity is finishing; forceExit picks dialog type 1 over 2,
        // and confirming always finishes the activity.
        if (isFinishing) return
        DialogHelper.showDialog(
                this@LiveChattingActivity,
                if (forceExit) 1 else 2,
                getString(R.string.tips),
                message,
                getString(R.string.confirm),
                View.OnClickListener { finish() },
                "",
                DismissClickListener)
    }

    /**
     * A concrete subclass of the generic ILVText, used to build the group text that
     * sendTextMessage sends.
     */
    class GroupTextMessage : ILVText<GroupTextMessage> {
        constructor() : super()
        constructor(type: ILVText.ILVTextType?, groupId: String?, text: String?) : super(type, groupId, text)
    }

    // 空消费函数
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
        }
    }

    /**
     * Passed as the second-button listener in showDialog; its click does nothing.
     */
    private object DismissClickListener : View.OnClickListener {
        override fun onClick(view: View?) {

        }
    }
}
