/*
 * Shows a live room's chat as a scrolling list: live text from the listener callback and locally
 * typed text are appended at the bottom, while pages of stored history fetched through the shared
 * view model are parsed and inserted at the top. Every row comes from one of two base builders
 * that set sender flags and take a name and portrait from the current user's stored info or the
 * view model's member lookup; wrappers then fill any blanks from the message's own profile or
 * history fields. A one-shot filter compares the first live message with the newest history row
 * and drops whichever arrives second if they match. initData uses recyclerView, so initView must
 * have run before it.
 */
package com.talretix.livechatting.chatting

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.JsonUtil
import com.talretix.lexuelibrary.view.recyclerview.PullRefreshRecyclerView
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.ui.UserDataStore
import com.talretix.lexueui.view.recyclerview.LexueRecyclerView
import com.talretix.lexueui.view.recyclerview.LoadMoreFooter
import com.talretix.lexueui.vo.livechatting.IMMsgHistoryBean
import com.talretix.lexueui.vo.livechatting.IMTxMsgBean
import com.talretix.lexueui.vo.livechatting.LiveAnnouncementBean
import com.talretix.livechatting.LiveChattingActivity
import com.talretix.livechatting.LiveChattingViewModel
import com.talretix.livechatting.R
import com.tencent.TIMMessage
import com.tencent.TIMUserProfile
import com.tencent.livesdk.ILVCustomCmd
import com.tencent.livesdk.ILVLiveConfig
import com.tencent.livesdk.ILVText
import org.json.JSONObject

class ChattingFragment : BaseLoadingFragment(), ILVLiveConfig.ILVLiveMsgListener {
    /**
     * Stays -1 until initData reads the arguments, and stays -1 when the argument is missing.
     */
    private var roomId = -1L
    private lateinit var recyclerView: LexueRecyclerView
    private lateinit var adapter: ChattingAdapter
    lateinit var viewModel: LiveChattingViewModel
    private lateinit var duplicateMessageHandler: DuplicateMessageHandler

    // Drops the one message that may arrive both live and in the first history page
    private class DuplicateMessageHandler {
        private var lastTime = 0L
        /**
         * Window in milliseconds, measured from the time given to setTimestamp.
         */
        private val maxDuration = 1500
        /**
         * Once set, every method returns false, so at most one message is ever dropped.
         */
        private var consumed = false
        private var firstMessage: ChatMessage? = null
        private var secondMessage: ChatMessage? = null

        fun setTimestamp(timestamp: Long) {
            lastTime = timestamp
        }

        /**
         * Records only the first live message and returns true only if a history row is already
         * waiting. Any later live message returns false because the slot is already filled.
         */
        fun offerFirst(chatMessage: ChatMessage): Boolean {
            if (consumed) return false
            if (firstMessage == null) {
                firstMessage = chatMessage
                return secondMessage != null
            }
            return false
        }

        /**
         * Mirror of offerFirst for the newest row of the first non-empty history page.
         */
        fun offerSecond(chatMessage: ChatMessage): Boolean {
            if (consumed) return false
            if (secondMessage == null) {
                secondMessage = chatMessage
                return firstMessage != null
            }
            return false
        }

        /**
         * Called once both slots are filled. For example, with the window starting at 10 000 ms, a
         * pair completed at 11 200 ms is compared, while one completed at 12 000 ms is not
         * compared because it is past 1500 ms. In both cases the handler is consumed. A mismatch
         * also consumes it.
         */
        fun isDuplicate(): Boolean {
            if (consumed) return false
            if (System.currentTimeMillis() - lastTime > maxDuration) {
                consumed = true
                return false
            }
            val firstMessage = firstMessage
            val secondMessage = secondMessage
            if (firstMessage == null || secondMessage == null) {
                return false
            }
            consumed = true
            return firstMessage.type == secondMessage.type &&
                    TextUtils.equals(firstMessage.text, secondMessage.text) &&
                    TextUtils.equals(firstMessage.memberId, secondMessage.memberId)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Throws if the base class passes a null view.
        recyclerView = view!!.findViewById(R.id.recycler_view)
        // Captured by the listener and kept across calls, so the keyboard is hidden once per
        // gesture, on the first MOVE or UP after a DOWN.
        var fingerDown = false
        recyclerView.setOnTouchListener(View.OnTouchListener { _, event ->
            val context = context
            if (event != null && context != null && context is LiveChattingActivity) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    fingerDown = true
                } else if (event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_UP) {
                    if (fingerDown) {
                        fingerDown = false
                        context.hideKeyboard()
                    }
                }
            }
            // Not consuming the event lets the list keep scrolling normally.
            return@OnTouchListener false
        })
        // Pull-to-refresh stays off until a full history page shows that older messages may exist.
        // The refresh header at the top serves as the loading indicator for older pages.
        recyclerView.setPullRefreshEnabled(false)
        recyclerView.setLoadingMoreEnabled(false)
        recyclerView.setRefreshHeader(LoadMoreFooter(recyclerView.context, R.color.white))
    }

    /**
     * Base builder for text rows. Role flags are false when the view model is not yet set.
     */
    private fun buildMessage(text: String?, timestamp: Long, memberId: String?): ChatMessage {
        val result = ChatMessage()
        result.timestamp = timestamp
        result.text = text ?: ""
        result.isSelf = ChatMemberRegistry.isSelfMember(memberId)
        result.memberId = memberId ?: ""
        result.isTeacher = isAdmin(result.memberId)
        result.isHeadTeacher = isMuted(result.memberId)
        result.type = MessageType.Txt
        if (result.isSelf) {
            // Without a context, a self message keeps empty name and portrait.
            val context = context ?: return result
            val userInfo = UserDataStore.getUserInfo(context)
            result.portraitUrl = userInfo?.photo ?: ""
            result.nickName = userInfo?.name ?: ""
        } else {
            val member = if (memberId != null) viewModel.getMember(memberId) else null
            // An unknown member leaves the name and portrait empty so that a wrapper builder can
            // fill them.
            member ?: return result
            result.portraitUrl = member.portraitUrl ?: ""
            result.nickName = member.nickName ?: ""
        }
        return result
    }

    /**
     * Used for live messages. The SDK profile only fills fields the member lookup left blank, and
     * never for the user's own rows.
     */
    private fun buildMessageWithProfile(text: String?, timestamp: Long, memberId: String?, profile: TIMUserProfile?): ChatMessage {
        val result = buildMessage(text, timestamp, memberId)
        if (!result.isSelf && profile != null) {
            if (TextUtils.isEmpty(result.portraitUrl)) {
                result.portraitUrl = profile.faceUrl
            }
            if (TextUtils.isEmpty(result.nickName)) {
                result.nickName = profile.nickName
            }
        }
        return result
    }

    /**
     * Same fill-in rule as buildMessageWithProfile, using the names that come with a history
     * record.
     */
    private fun buildMessageWithNames(text: String?, timestamp: Long, memberId: String?, nickName: String?, portraitUrl: String?): ChatMessage {
        val result = buildMessage(text, timestamp, memberId)
        if (!result.isSelf) {
            if (TextUtils.isEmpty(result.portraitUrl)) {
                result.portraitUrl = portraitUrl ?: ""
            }
            if (TextUtils.isEmpty(result.nickName)) {
                result.nickName = nickName ?: ""
            }
        }
        return result
    }

    private fun appendMessage(chatMessage: ChatMessage) {
        // Must be read before appending, because once the new row is in the list the view is no
        // longer at the bottom.
        val scrolledToBottom = recyclerView.isAtBottom()
        adapter.appendItem(chatMessage)
        if (scrolledToBottom) {
            recyclerView.scrollToPosition(adapter.itemCount)
        }
    }

    /**
     * Handles one fetched page. The rows are built in reverse of the page order and inserted above
     * the existing rows.
     */
    private fun showHistory(historyList: List<IMMsgHistoryBean.DataBean.ListBean>?) {
        // Taken before insertion so that the first page can be told apart from later pages.
        val firstTime = adapter.items.isEmpty()
        recyclerView.refreshComplete()
        // An empty page means there is nothing older, so pull-to-refresh is switched off.
        if (historyList.isNullOrEmpty()) {
            recyclerView.setPullRefreshEnabled(false)
            return
        }
        val chatMessageList = mutableListOf<ChatMessage>()
        val size = historyList.size
        for (i in 0 until size) {
            val listBean = historyList[size - i - 1]
            // Each record's body is a JSON list, and one record can yield several rows.
            val historyMessage = JsonUtil.fromJsonList(listBean.msgBody, IMTxMsgBean::class.java)
            historyMessage ?: continue
            for (msgBody in historyMessage) {
                if (msgBody == null) continue
                if (msgBody.isTextType()) {
                    val content = msgBody.msgContent?.text ?: ""
                    val chatMessage = buildMessageWithNames(content, listBean.timeInMillis(), listBean.memberId, listBean.nickName, listBean.portraitUrl)
                    chatMessageList.add(chatMessage)
                } else if (msgBody.isCustomType()) {
                    val data = msgBody.msgContent?.data ?: continue
                    try {
                        val json = JSONObject(data)
                        val messageType = json.optInt("messageType")
                        // Only custom bodies with this messageType are parsed as announcements.
                        // Other custom bodies are ignored.
                        if (messageType == 13) {
                            val announcementJson = json.optString("messageContent")
                            val annoucementBean = JsonUtil.fromJson(announcementJson, LiveAnnouncementBean.DataBean::class.java)
                            annoucementBean ?: continue
                            val chatMessage = buildAnnouncementMessage(annoucementBean, listBean.timeInMillis(), listBean.memberId, listBean.nickName, listBean.portraitUrl)
                            chatMessageList.add(chatMessage)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        if (chatMessageList.isNotEmpty()) {
            // The last built row is the one matched against the first live message.
            if (duplicateMessageHandler.offerSecond(chatMessageList[chatMessageList.size - 1])) {
                if (duplicateMessageHandler.isDuplicate()) {
                    chatMessageList.removeAt(chatMessageList.size - 1)
                }
            }
        }
        adapter.insertItems(0, chatMessageList)
        // Another page is assumed only when this one was full. For example, with pageSize 20, a
        // page of 20 keeps pull enabled and a page of 15 turns it off.
        recyclerView.setPullRefreshEnabled(historyList.size >= viewModel.pageSize)
        // Later pages scroll to position chatMessageList.size so the view stays near where it was
        // before the older rows went in above it.
        if (firstTime) {
            recyclerView.refreshNoMore()
        } else {
            (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(chatMessageList.size, 0)
        }
    }

    private fun requestHistory() {
        viewModel.loadMessageHistory(roomId)
    }

    /**
     * Like buildMessage, but the row is of announcement type with empty text, is stamped with the
     * announcement's createTime, and carries the announcement data.
     */
    private fun buildAnnouncement(data: LiveAnnouncementBean.DataBean, memberId: String?): ChatMessage {
        val result = ChatMessage()
        result.timestamp = data.createTime
        result.text = ""
        result.isSelf = ChatMemberRegistry.isSelfMember(memberId)
        result.memberId = memberId ?: ""
        result.isTeacher = isAdmin(result.memberId)
        result.isHeadTeacher = isMuted(result.memberId)
        result.type = MessageType.Announcement
        if (result.isSelf) {
            val context = context
            if (context != null) {
                val userInfo = UserDataStore.getUserInfo(context)
                result.portraitUrl = userInfo?.photo ?: ""
                result.nickName = userInfo?.name ?: ""
            }
        } else {
            val member = if (memberId != null) viewModel.getMember(memberId) else null
            if (member != null) {
                result.portraitUrl = member.portraitUrl ?: ""
                result.nickName = member.nickName ?: ""
            }
        }
        result.announcement = data
        return result
    }

    /**
     * Replaces createTime with the history record's time, so that history announcements sort by
     * when they were posted.
     */
    fun buildAnnouncementMessage(data: LiveAnnouncementBean.DataBean, timestamp: Long, memberId: String?, nickName: String?, portraitUrl: String?): ChatMessage {
        val result = buildAnnouncement(data, memberId)
        if (!result.isSelf) {
            if (TextUtils.isEmpty(result.portraitUrl)) {
                result.portraitUrl = portraitUrl ?: ""
            }
            if (TextUtils.isEmpty(result.nickName)) {
                result.nickName = nickName ?: ""
            }
        }
        result.timestamp = timestamp
        return result
    }

    /**
     * Live announcements keep the announcement's own createTime.
     */
    fun showAnnouncement(data: LiveAnnouncementBean.DataBean, memberId: String?) {
        appendMessage(buildAnnouncement(data, memberId))
    }

    /**
     * Live rows are stamped with the time they were received. Only the first live message can be
     * dropped as a duplicate.
     */
    override fun onNewTextMsg(text: ILVText<out ILVText<*>>?, sender: String?, profile: TIMUserProfile?) {
        if (text == null) return
        val chatMessage = buildMessageWithProfile(text.text, System.currentTimeMillis(), sender, profile)
        if (duplicateMessageHandler.offerFirst(chatMessage)) {
            if (duplicateMessageHandler.isDuplicate()) {
                return
            }
        }
        appendMessage(chatMessage)
    }

    /**
     * Unlike appendMessage, which scrolls only when the list is already at the bottom, this always
     * scrolls so the user sees their own text.
     */
    fun sendTextMessage(text: String?) {
        if (TextUtils.isEmpty(text)) return
        val chatMessage = buildMessageWithProfile(text, System.currentTimeMillis(), ChatMemberRegistry.currentMemberId(), null)
        appendMessage(chatMessage)
        scrollToBottom()
    }

    override fun onNewCustomMsg(cmd: ILVCustomCmd?, sender: String?, profile: TIMUserProfile?) {
    }

    override fun onNewOtherMsg(msg: TIMMessage?) {
    }

    private fun isAdmin(memberId: String): Boolean {
        // Guards calls made before initData has assigned the view model, such as live messages
        // that arrive early.
        if (!::viewModel.isInitialized) return false
        return viewModel.isTeacher(memberId)
    }

    private fun isMuted(memberId: String): Boolean {
        if (!::viewModel.isInitialized) return false
        return viewModel.isHeadTeacher(memberId)
    }

    fun scrollToBottom() {
        // Posting defers the scroll until the pending layout has run, so the new item count is in
        // place.
        recyclerView.post {
            recyclerView.scrollToPosition(adapter.itemCount)
        }
    }

    fun reloadHistory() {
        requestHistory()
    }

    override fun getLayoutId(): Int = R.layout.lexue_livechatting_fragment_chatting

    override fun initData(savedInstanceState: Bundle?) {
        val context = context ?: return
        duplicateMessageHandler = DuplicateMessageHandler()
        // Starts the duplicate window now, so a live message and a history row are compared only
        // if the pair is complete within 1.5 s of setup.
        duplicateMessageHandler.setTimestamp(System.currentTimeMillis())
        roomId = arguments?.getLong(INTENT_ROOMID, -1L) ?: -1L
        // With an activity context, the activity-scoped view model is shared with the activity and
        // its other fragments. Otherwise the view model is private to this fragment.
        viewModel = if (context is FragmentActivity) {
            ViewModelProviders.of(context).get(LiveChattingViewModel::class.java)
        } else {
            ViewModelProviders.of(this).get(LiveChattingViewModel::class.java)
        }
        viewModel.getMessageHistoryLiveData().observe(this, Observer { resp ->
            resp ?: return@Observer
            when (resp.state) {
                State.PROGRESSING -> {
                }
                State.SUCCESS -> {
                    val chatMessageList = resp.resp.data.list
                    showHistory(chatMessageList)
                }
                State.FAILED -> {
                    // A failure re-enables pull so the user can retry the same page.
                    recyclerView.refreshComplete()
                    recyclerView.setPullRefreshEnabled(true)
                }
            }
        })
        // showHistory and appendMessage use this adapter. The observer above may deliver its value
        // only once the fragment is started, which is after this line has run.
        adapter = ChattingAdapter(context)
        recyclerView.adapter = adapter
        recyclerView.setListener(object : PullRefreshRecyclerView.LoadingListener {
            override fun onLoadMore() {
            }

            override fun onRefresh() {
                requestHistory()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val INTENT_ROOMID = "INTENT_ROOMID"

        /**
         * The room id travels in the arguments and is read back in initData.
         */
        fun newInstance(roomId: Long): ChattingFragment {
            val chattingFragment = ChattingFragment()
            chattingFragment.arguments = Bundle()
            chattingFragment.arguments?.putLong(INTENT_ROOMID, roomId)
            return chattingFragment
        }
    }
}
