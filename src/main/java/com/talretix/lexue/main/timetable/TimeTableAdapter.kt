/*
 * Adapter for a timetable list whose items are lesson beans or Int state codes, each with its own
 * view type, layout and holder. getItemViewType picks the type from the item's runtime class, and
 * createViewHolder and getItemLayout map that type to a holder and layout. bindItem checks both
 * the item and the holder type before it hands off to bindLessenItem or bindStateItem. Lesson rows
 * are grouped under a date subtitle that shows only where the date changes from the row above.
 * Live and recorded lessons get different status text and click actions, and subclasses can
 * override shouldHighlight to change the subtitle colour.
 */
package com.talretix.lexue.main.timetable

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.talretix.lexue.R
import com.talretix.lexue.lessen.detail.LessenDetailActivity
import com.talretix.lexue.lessen.intro.LessenIntroActivity
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import com.talretix.lexuelibrary.utils.DateUtil
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexueui.view.CusStateLayout
import com.talretix.lexueui.vo.LessenDetailBean
import com.talretix.lexueui.vo.TimeTableBean
import com.talretix.livechatting.LiveEntry

import java.text.SimpleDateFormat
import java.util.Date

open class TimeTableAdapter(context: Context) : BaseRecyclerAdapter<Any, RecyclerView.ViewHolder>(context) {

    /**
     * Formats month and day for the date subtitle; in the shown code it is only used from
     * bindLessenItem.
     */
    private val dateFormat = SimpleDateFormat("MM月dd日")

    override fun getItemViewType(position: Int): Int {
        // The type comes from the item's class: a ListBean gives 0, an Int state code such as 8 or
        // 4 gives 1, and anything else falls back to the base adapter.
        return when (items[position]) {
            is TimeTableBean.DataBean.ListBean -> 0
            is Int -> 1
            else -> super.getItemViewType(position)
        }
    }

    override fun createViewHolder(convertView: View, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than 1, including a base-adapter fallback, gets a LessenViewHolder, so
        // this must stay in step with getItemLayout.
        return if (viewType == 1) StateViewHolder(convertView) else LessenViewHolder(convertView)
    }

    override fun getItemLayout(viewType: Int): Int {
        return if (viewType == 1) R.layout.lexueui_item_state else R.layout.item_time_table
    }

    override fun bindItem(position: Int, clickView: View?, holder: RecyclerView.ViewHolder, item: Any) {
        when (item) {
            is TimeTableBean.DataBean.ListBean -> {
                // If the holder's type does not match the item's type, the row is left unbound
                // instead of being cast.
                if (holder is LessenViewHolder) {
                    bindLessenItem(position, clickView, holder, item)
                }
            }
            is Int -> {
                if (holder is StateViewHolder) {
                    bindStateItem(position, clickView, holder, item)
                }
            }
        }
    }

    private fun bindStateItem(position: Int, clickView: View?, holder: StateViewHolder, item: Int) {
        // Only codes 8 and 4 are handled; any other Int leaves stateLayout as it was, so a
        // recycled holder keeps its earlier state.
        when (item) {
            // 空状态
            8 -> {
                holder.stateLayout.showEmpty(R.string.time_table_lessens_empty)
            }
            // 加载失败
            4 -> {
                // The failure view gets a listener that ignores taps, so the row cannot be tapped
                // to retry.
                holder.stateLayout.showFailed(context.getString(R.string.state_failed_unclickabled), EmptyClickListener)
            }
        }
    }

    private fun bindLessenItem(position: Int, clickView: View?, holder: LessenViewHolder, item: TimeTableBean.DataBean.ListBean) {
        // Any lesson after position 0 must come after another lesson; an Int state item in front
        // of it would make this cast throw.
        val itemPre = if (position == 0) {
                        null
                      } else {
                        getItem(position - 1) as TimeTableBean.DataBean.ListBean
                      }

        // 子标题
        if (itemPre != null && TextUtils.equals(itemPre.arrangeDate, item.arrangeDate)) {
            // Rows with the same arrangeDate as the row above hide the subtitle, so lessons at
            // positions 0 and 1 on one date show it only at 0.
            holder.layoutSubTitle.visibility = View.GONE
        } else {
            holder.layoutSubTitle.visibility = View.VISIBLE
            // The base shouldHighlight always returns true, so subtitles are green with the
            // coloured marker unless a subclass returns false.
            if (shouldHighlight(item)) {
                holder.subTitlePre.setBackgroundResource(R.drawable.drawable_title_dress)
                holder.subTitleName.setTextColor(ResourceUtils.getColor(context.resources, R.color._26B575))
            } else {
                holder.subTitlePre.setBackgroundResource(R.drawable.drawable_title_dress_gray)
                holder.subTitleName.setTextColor(ResourceUtils.getColor(context.resources, R.color._000000))
            }

            // arrangeDate is parsed to millis and shown as the formatted month and day plus the
            // weekday name, joined by " | ".
            val date = Date(DateUtil.parseToMillis(item.arrangeDate))
            holder.subTitleName.text = String.format("%s | %s",
                dateFormat.format(date.time),
                DateUtil.getWeekdayName(date))
        }

        // 主内容
        holder.lessenTime.text = "${item.startTime}-${item.endTime}"
        holder.lessenName.text = item.courseName
        // 直播状态处理
        holder.livingStatusIcon.visibility = View.GONE
        holder.livingStatusText.visibility = View.GONE
        // 停止可能存在的动画
        if (holder.livingStatusIcon.drawable is AnimationDrawable) {
            val animationDrawable = holder.livingStatusIcon.drawable as AnimationDrawable
            animationDrawable.stop()
        }

        // Live lessons never show the lesson-state tag or the gray tag, and their status goes on
        // the teacher line.
        if (item.isLiveType) {
            holder.lessenState.visibility = View.GONE
            holder.statusGray.visibility = View.GONE
            // The checks run in the order not-started, ended, living, and only the first match
            // sets the text.
            if (item.willStart()) {
                // 未开始
                holder.teacherName.text = String.format("%s | %s",
                    context.getString(R.string.time_table_teacher, item.teacherName),
                    context.getString(R.string.time_table_live_status_will_start))
            } else if (item.isEnd) {
                // 已结束
                holder.teacherName.text = String.format("%s | %s",
                    context.getString(R.string.time_table_teacher, item.teacherName),
                    context.getString(R.string.time_table_live_status_end))
            } else if (item.isLiving) {
                // 直播中
                holder.teacherName.text = String.format("%s | %s",
                    context.getString(R.string.time_table_teacher, item.teacherName),
                        context.getString(R.string.time_table_live_status_living))
                // Only a lesson that is live now shows the indicator icon and label.
                holder.livingStatusIcon.visibility = View.VISIBLE
                holder.livingStatusText.visibility = View.VISIBLE
                holder.livingStatusIcon.setImageResource(R.drawable.icon_time_table_lessen_living)
                // This restores the label's original layout colours, which the recorded branch may
                // have replaced with gray on a recycled holder.
                holder.livingStatusText.setTextColor(holder.livingStatusTextColors)
                holder.livingStatusText.text = context.getString(R.string.live_broadcast)
            }
            // The tap checks the item's live state at the moment of the tap: a live lesson opens
            // the live room by courseId, and ended or upcoming lessons show a toast; with a null
            // clickView no listener is set.
            clickView?.setOnClickListener {
                if (item.isLiving) {
                    LiveEntry.enterLive(context, item.courseId)
                } else if (item.isEnd) {
                    ToastUtils.showToast(context, R.string.time_table_live_status_end_tips)
                } else if (item.willStart()) {
                    ToastUtils.showToast(context, R.string.time_table_live_status_will_start_tips)
                }
            }

        } else {
            // Recorded lessons show only the teacher, with no status suffix.
            holder.teacherName.text = context.getString(R.string.time_table_teacher, item.teacherName)
            // The labelled block lets the waiting case return early and skip the recorded-video
            // indicator, which normal and absent lessons fall through to.
            run status@{
                if (item.isNormal) {
                    holder.lessenState.visibility = View.VISIBLE
                    holder.lessenState.setText(R.string.normal)
                    holder.lessenState.setBackgroundResource(R.drawable.drawable_time_table_item_state_background)
                } else if (item.isAbsence) {
                    holder.lessenState.visibility = View.VISIBLE
                    holder.lessenState.setText(R.string.miss_a_class)
                    holder.lessenState.setBackgroundResource(R.drawable.drawable_time_table_item_state_background_orange)
                } else {
                    holder.lessenState.visibility = View.VISIBLE
                    holder.lessenState.setText(R.string.waiting_for_a_class)
                    holder.lessenState.setBackgroundResource(R.drawable.drawable_time_table_item_state_background_gray)
                    holder.statusGray.visibility = View.GONE
                    // A waiting lesson keeps the indicator views hidden, as set above.
                    return@status
                }
                holder.statusGray.visibility = View.GONE
                holder.livingStatusIcon.visibility = View.VISIBLE
                holder.livingStatusText.visibility = View.VISIBLE
                holder.livingStatusIcon.setImageResource(R.drawable.icon_time_table_lessen_video)
                // Recorded lessons use a fixed gray label colour, unlike the live label's layout
                // colours.
                holder.livingStatusText.setTextColor(ResourceUtils.getColor(context.resources, R.color._8D9290))
                holder.livingStatusText.text = context.getString(R.string.recorded_broadcast)
            }
            clickView?.setOnClickListener {
                // With videoResourceId above 0, the detail screen opens with a resource bean whose
                // id is the only field set; 0 or a negative value opens the course intro.
                if (item.videoResourceId > 0) {
                    val videoResourceListBean = LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean()
                    videoResourceListBean.id = item.videoResourceId
                    // 前往讲的详情播放录播课
                    LessenDetailActivity.launch(context, item.courseId, null, videoResourceListBean)
                } else {
                    // 前往课程详情
                    LessenIntroActivity.start(context, item.courseId)
                }
            }
        }

        // 列表底部留白处理
        if (position == items.size - 1) {
            // Only the row at the final index shows the bottom spacer; if the list ends with a
            // state Int, no lesson row gets it.
            holder.paddingEnd.visibility = View.VISIBLE
        } else {
            holder.paddingEnd.visibility = View.GONE
        }
    }

    /**
     * Hook for subclasses to choose whether a date subtitle uses the green or gray styling.
     */
    open fun shouldHighlight(item: TimeTableBean.DataBean.ListBean) : Boolean {
        return true
    }

    /**
     * All child views are found once when the holder is created and reused on every bind.
     */
    class LessenViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val layoutLessen: View = itemView.findViewById(R.id.layout_lessen)
        val layoutSubTitle: RelativeLayout = itemView.findViewById(R.id.layout_sub_title)
        val subTitleName: TextView = itemView.findViewById(R.id.tv_sub_title_name)
        val subTitlePre: ImageView = itemView.findViewById(R.id.iv_sub_title_pre)
        val livingStatusIcon: ImageView = itemView.findViewById(R.id.iv_time_table_living_status)
        val livingStatusText: TextView = itemView.findViewById(R.id.tv_time_table_living_status)
        /**
         * The label's colours are captured from the inflated layout so a live row can restore them
         * after a recorded row changed them.
         */
        val livingStatusTextColors = livingStatusText.textColors
        val lessenTime: TextView = itemView.findViewById(R.id.tv_lessen_time)
        val lessenName: TextView = itemView.findViewById(R.id.tv_lessen_name)
        val teacherName: TextView = itemView.findViewById(R.id.tv_teacher_name)
        val lessenState: TextView = itemView.findViewById(R.id.tv_lessen_state)
        val statusGray: TextView = itemView.findViewById(R.id.tv_status_gray)
        val paddingEnd: View = itemView.findViewById(R.id.padding_end)

    }

    /**
     * Wraps the shared state layout used for the empty and failed codes.
     */
    class StateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val stateLayout: CusStateLayout = itemView.findViewById(R.id.state_layout)
    }
}
