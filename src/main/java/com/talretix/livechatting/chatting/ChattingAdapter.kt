/*
 * Renders a list of chat messages as sent, received or announcement rows. getItemViewType picks
 * the row kind from the message type and isSelf, and getItemLayout maps that kind to a layout.
 * bindItem always runs bindMessage, then runs bindAnnouncement for announcement rows. bindMessage
 * reads the previous item to decide whether the time header shows. The time formatter, emoji
 * pattern and emoji size are shared across all bindings.
 */
package com.talretix.livechatting.chatting

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.view.LexueImageView
import com.talretix.lexueui.image.ImageLoader
import com.talretix.lexueui.ui.EmojiMap
import com.talretix.lexueui.vo.livechatting.LiveAnnouncementBean
import com.talretix.livechatting.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

/** 聊天消息适配器
 */
class ChattingAdapter(context: Context) : BaseRecyclerAdapter<ChatMessage, ChattingAdapter.MessageViewHolder>(context) {

    private val timeFormat = SimpleDateFormat("HH:mm")
    /**
     * Matches a bracket, one to four characters, then a closing bracket. "[ab]" matches, but a
     * bracket holding five or more characters never starts a match.
     */
    private val emojiPattern = Pattern.compile("\\[.{1,4}?\\]")
    /**
     * Emoji drawables are drawn as squares of this many pixels, so they line up with the text.
     */
    private var emojiSize = ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp18)

    override fun createViewHolder(convertView: View, viewType: Int): MessageViewHolder {
        return MessageViewHolder(convertView)
    }

    override fun bindItem(pos: Int, convertView: View, holder: MessageViewHolder, data: ChatMessage) {
        bindMessage(pos, convertView, holder, data)
        // bindAnnouncement must run after bindMessage, because it overwrites the message text set
        // there with the announcement content.
        if (getItemViewType(pos) == CHAT_VIEW_TYPE_MESSAGE_ANNNOUNCEMENT) {
            bindAnnouncement(pos, convertView, holder, data)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val msg = items[position]
        // Text rows split left or right by isSelf. Every type other than Txt and Announcement
        // falls back to the sent kind.
        return when (msg.type) {
            MessageType.Txt -> {
                return if (msg.isSelf) CHAT_VIEW_TYPE_MESSAGE_SEND else CHAT_VIEW_TYPE_MESSAGE_RECEIVED
            }
            MessageType.Announcement -> CHAT_VIEW_TYPE_MESSAGE_ANNNOUNCEMENT
            else -> CHAT_VIEW_TYPE_MESSAGE_SEND
        }
    }

    /**
     * Unknown kinds get the right-hand text layout, which matches the fallback in getItemViewType.
     */
    override fun getItemLayout(viewType: Int): Int {
        if (viewType == CHAT_VIEW_TYPE_MESSAGE_SEND) {
            return R.layout.lexue_livechatting_item_chatting_text_right
        }
        if (viewType == CHAT_VIEW_TYPE_MESSAGE_RECEIVED) {
            return R.layout.lexue_livechatting_item_chatting_text_left
        }
        if (viewType == CHAT_VIEW_TYPE_MESSAGE_ANNNOUNCEMENT) {
            return R.layout.lexue_livechatting_item_chatting_announcement
        }
        return R.layout.lexue_livechatting_item_chatting_text_right
    }

    private fun formatTime(time: Long): String {
        return timeFormat.format(Date(time))
    }

    private fun bindMessage(pos: Int, convertView: View, holder: MessageViewHolder, data: ChatMessage) {
        // The time shows on the first row, or when this message is at least 60000 ms after the
        // previous one. For example, 10:00:30 followed by 10:01:20 is a 50 s gap, so the time is
        // hidden.
        var showTime: Boolean
        if (pos != 0) {
            val preMsg = items[pos - 1]
            showTime = data.timestamp - preMsg.timestamp >= 60000
        } else {
            showTime = true
        }
        if (showTime) {
            holder.timeView.visibility = View.VISIBLE
            holder.timeView.text = formatTime(data.timestamp)
        } else {
            holder.timeView.visibility = View.GONE
        }
        holder.nameView.text = data.nickName
        // Spans replace each matched token visually while the underlying text stays the same.
        // Tokens without a mapped resource (-1) remain plain text.
        val fmt = SpannableStringBuilder(data.text)
        val m = emojiPattern.matcher(data.text)
        while (m.find()) {
            val start = m.start()
            val end = m.end()
            val resId = EmojiMap.getEmojiResId(m.group())
            if (resId != -1) {
                val drawable = ResourceUtils.getDrawable(context, resId)
                // ImageSpan draws the drawable using its bounds, so they must be set before the
                // span is attached.
                drawable.setBounds(0, 0, emojiSize, emojiSize)
                val imageSpan = ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM)
                fmt.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        holder.msgView.text = fmt
        // The default picture depends only on isTeacher and is passed together with portraitUrl.
        val defaultAvatar = if (data.isTeacher) {
            R.drawable.lexue_livechatting_icon_default_teacher
        } else {
            R.drawable.lexue_livechatting_icon_default_student
        }
        ImageLoader.loadCircle(context, holder.avatarView, defaultAvatar, data.portraitUrl)
        // isHeadTeacher is checked first, so a head teacher shows that tag instead of the teacher
        // tag.
        if (data.isHeadTeacher) {
            holder.tagView.visibility = View.VISIBLE
            holder.tagView.text = context.getString(R.string.lexue_livechatting_live_chatting_tag_head_teacher)
        } else if (data.isTeacher) {
            holder.tagView.visibility = View.VISIBLE
            holder.tagView.text = context.getString(R.string.lexue_livechatting_live_chatting_tag_teacher)
        } else {
            holder.tagView.visibility = View.GONE
        }
        // Only the final row shows the bottom spacer. The else branch resets recycled rows that
        // were previously last.
        if (pos + 1 == itemCount) {
            holder.placeholderBottom.visibility = View.VISIBLE
        } else {
            holder.placeholderBottom.visibility = View.GONE
        }
    }

    private fun bindAnnouncement(pos: Int, convertView: View, holder: MessageViewHolder, data: ChatMessage) {
        val bean = data.announcement
        // If the announcement is not a DataBean, the message text from bindMessage stays in place
        // and the title is left unchanged.
        if (bean is LiveAnnouncementBean.DataBean
        ) {
            holder.announcementTitleView.text = bean.title
            holder.msgView.text = bean.content
        }
    }

    /**
     * Views are looked up once per holder, and the properties are non-null. Every item layout is
     * therefore expected to provide all seven ids.
     */
    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeView: TextView = itemView.findViewById(R.id.tv_time)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val tagView: TextView = itemView.findViewById(R.id.tv_tag)
        val msgView: TextView = itemView.findViewById(R.id.tv_msg)
        val avatarView: LexueImageView = itemView.findViewById(R.id.iv_avatar)
        val placeholderBottom: View = itemView.findViewById(R.id.placeholder_bottom)
        val announcementTitleView: TextView = itemView.findViewById(R.id.tv_announcement_title)
    }

    /**
     * These values act as distinct RecyclerView view types.
     */
    companion object {
        private const val CHAT_VIEW_TYPE_MESSAGE_SEND = 0
        private const val CHAT_VIEW_TYPE_MESSAGE_RECEIVED = 1
        private const val CHAT_VIEW_TYPE_MESSAGE_ANNNOUNCEMENT = 101
    }
}
