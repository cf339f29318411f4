/*
 * Provides an image-style view that holds one live-chat announcement and opens it in a dialog
 * built by DialogHelper. Each constructor runs initView, which looks up the shared
 * LiveChattingViewModel when the context is a FragmentActivity and makes clicks open the dialog.
 * update stores the announcement and either marks it read at once or opens the dialog straight
 * away. Marking read always goes through viewModel.markNoticeRead and is skipped when the view
 * model was never set.
 */
package com.talretix.livechatting

import android.annotation.TargetApi
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Build
import android.support.v4.app.FragmentActivity
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talretix.lexueui.ui.DialogHelper
import com.talretix.lexueui.vo.livechatting.LiveAnnouncementBean
import java.text.SimpleDateFormat
import java.util.Date

class LiveChattingAnnouncementView : ImageView {

    /**
     * The delay flag picks the branch: false marks the notice read without showing it, while true
     * opens the dialog now. In both cases the stored announcement is what later clicks will show.
     */
    fun update(announcement: LiveAnnouncementBean.DataBean, delay: Boolean) {
        this.announcement = announcement
        if (!delay) {
            if (::viewModel.isInitialized) viewModel.markNoticeRead(announcement.id)
        } else {
            showAnnouncement(context, announcement)
        }
        visibility = if (this.announcement != null) View.VISIBLE else View.GONE
    }

    /**
     * Picks a label from the age of date against the current clock. Example: 300000 ms ago gives
     * 300000 / 60000 = 5 for the minute format. Anything under 60000 ms, including a date in the
     * future, gets the "just now" text. An hour or more falls back to the HH:mm:ss clock time.
     */
    private fun formatTime(context: Context, date: Date): String {
        val oneMinute = 1000 * 60L
        val currentDate = Date()
        val time = currentDate.time - date.time
        return when {
            time < oneMinute -> {
                context.getString(R.string.lexue_livechatting_announcement_just_now)
            }
            time < 60 * oneMinute -> {
                context.getString(R.string.lexue_livechatting_announcement_minute_time_format, time / oneMinute)
            }
            else -> {
                val sdf = SimpleDateFormat("HH:mm:ss")
                context.getString(R.string.lexue_livechatting_announcement_time_format, sdf.format(date))
            }
        }
    }

    /**
     * The view model is fetched only for a FragmentActivity context, so viewModel can stay
     * uninitialised. That is why every use checks isInitialized.
     */
    private fun initView() {
        (context as? FragmentActivity)?.let {
            this.viewModel = ViewModelProviders.of(it).get(LiveChattingViewModel::class.java)
        }
        this.setOnClickListener {
            // Reads the field when the click happens, so it shows whatever update stored last.
            showAnnouncement(context, announcement)
        }
    }


    /**
     * Does nothing until an announcement exists. createTime is handed to Date as epoch
     * milliseconds for the age label.
     */
    private fun showAnnouncement(context: Context, announcement: LiveAnnouncementBean.DataBean?) {
        announcement ?: return
        val contentView = LayoutInflater.from(context).inflate(R.layout.lexue_livechatting_layout_announcement, null)!!
        val textContent = contentView.findViewById<TextView>(R.id.tv_content)
        // Makes the content text scrollable inside the dialog.
        textContent.movementMethod = ScrollingMovementMethod.getInstance()
        val textTime = contentView.findViewById<TextView>(R.id.tv_time)
        textTime.text = formatTime(context, Date(announcement.createTime))
        DialogHelper.createDialog(
            context, 2, contentView,
            announcement.title, announcement.content, context.getString(R.string.lexue_livechatting_announcement_know), true,
            View.OnClickListener {
                // The listener given to the dialog marks this announcement read.
                if (::viewModel.isInitialized) viewModel.markNoticeRead(announcement.id)
            }, "", true, null
        ).show()
    }


    /**
     * Every constructor ends in initView, so the view model lookup and click listener are set
     * whether the view is built in code or inflated.
     */
    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    /**
     * Left unset when the context is not a FragmentActivity.
     */
    lateinit var viewModel: LiveChattingViewModel

    /**
     * Null until update is first called, and clicks before then are ignored.
     */
    private var announcement: LiveAnnouncementBean.DataBean? = null
}
