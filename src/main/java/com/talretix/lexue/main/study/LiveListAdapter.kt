/*
 * Binds each live-course row: cover, course name, start–end time, an optional today or tomorrow
 * label, a status icon and a click listener. Each bind first resets view state that a recycled row
 * may still carry from an earlier item, and only then applies this item's values. The item's
 * isEnd, isLiving and willStart checks, tested in that order, pick the icon and also what a tap
 * does. Spacer views appear only on the first and last rows.
 */
package com.talretix.lexue.main.study

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talretix.lexue.R
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import com.talretix.lexuelibrary.utils.DateUtil
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.LexueImageView
import com.talretix.lexueui.image.ImageLoader
import com.talretix.lexueui.vo.LiveListBean
import com.talretix.livechatting.LiveEntry

import java.util.Date

class LiveListAdapter(context: Context, list: List<LiveListBean.DataBean.ListBean>) :
        BaseRecyclerAdapter<LiveListBean.DataBean.ListBean, LiveListAdapter.ItemViewHolder>(context, list) {
    override fun getItemLayout(viewType: Int) = R.layout.layout_item_lexue_study_live

    override fun createViewHolder(itemView: View?, viewType: Int): ItemViewHolder {
        // The !! throws NullPointerException if the base adapter passes a null view.
        return ItemViewHolder(itemView!!)
    }

    /**
     * Casts the generic holder and forwards to bindItem, so a holder of another type throws
     * ClassCastException and a null item throws NullPointerException.
     */
    fun bindViewHolder(position: Int, holder: View?, vh: RecyclerView.ViewHolder?, data: LiveListBean.DataBean.ListBean?) {
        (vh as ItemViewHolder).run {
            bindItem(position, holder, this, data!!)
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun bindItem(position: Int, view: View?, holder: ItemViewHolder, item: LiveListBean.DataBean.ListBean) {
        val context = getContext()
        val itemView = holder.itemView
        // The colour is set back to the normal one on every bind because only ended items turn it
        // grey below; without this step a recycled row would keep the grey of an earlier ended
        // item.
        itemView.findViewById<TextView>(R.id.tv_time).setTextColor(ResourceUtils.getColor(context.resources, R.color._333333))

        ImageLoader.loadRounded(context,
                itemView.findViewById<LexueImageView>(R.id.iv_cover), item.coverUrl,
                R.drawable.icon_default_course, R.drawable.icon_default_course, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4))
        itemView.findViewById<TextView>(R.id.tv_desc).text = item.courseName
        itemView.findViewById<TextView>(R.id.tv_time).text = "%s-%s".format(DateUtil.formatHourMinute(item.startTime), DateUtil.formatHourMinute(item.endTime))
        // Date reads startTime as epoch milliseconds. Tomorrow is tested before today, and any
        // other day hides the label.
        val date = Date(item.startTime)
        if (DateUtil.isTomorrow(date)) {
            itemView.findViewById<TextView>(R.id.tv_date).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_date).text = context.getString(R.string.day_tomorrow)
        } else if (DateUtil.isToday(date)) {
            itemView.findViewById<TextView>(R.id.tv_date).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.tv_date).text = context.getString(R.string.today2)
        } else {
            itemView.findViewById<TextView>(R.id.tv_date).visibility = View.GONE
        }
        // The icon is made visible and any running animation is stopped first, since the recycled
        // row may have been hidden or animating for its previous item.
        itemView.findViewById<ImageView>(R.id.iv_status).visibility = View.VISIBLE
        itemView.findViewById<ImageView>(R.id.iv_status)?.let {
            val drawable = it.drawable
            if (null != drawable && drawable is AnimationDrawable) {
                drawable.stop()
            }
        }
        when {
            // The first matching state wins. An ended item greys the time, a living item gets the
            // animated icon, and an item matching none of the three hides the icon.
            item.isEnd() -> {
                itemView.findViewById<TextView>(R.id.tv_time).setTextColor(ResourceUtils.getColor(context.resources, R.color._999999))
                itemView.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.icon_study_liev_end)
            }
            item.isLiving() -> {
                itemView.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.animation_icon_study_live)
                // The animation is started only when the loaded drawable really is an
                // AnimationDrawable; any other drawable stays static.
                itemView.findViewById<ImageView>(R.id.iv_status).drawable.takeIf { null != it && it is AnimationDrawable }?.apply {
                    (this as AnimationDrawable).start()
                }
            }
            item.willStart() -> {
                itemView.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.icon_study_liev_will_start)
            }
            else -> {
                itemView.findViewById<ImageView>(R.id.iv_status).visibility = View.GONE
            }
        }
        // With a single item both spacers show, because position 0 is also the last index.
        if (position == 0) {
            itemView.findViewById<View>(R.id.padding_start).visibility = View.VISIBLE
        } else {
            itemView.findViewById<View>(R.id.padding_start).visibility = View.GONE
        }
        if (position == items.size - 1) {
            itemView.findViewById<View>(R.id.padding_end).visibility = View.VISIBLE
        } else {
            itemView.findViewById<View>(R.id.padding_end).visibility = View.GONE
        }
        // A fresh listener per bind captures the current item, so a recycled row never acts on the
        // item it showed before.
        itemView.setOnClickListener(StatusClickListener(item, context))
    }

    /**
     * The state is tested again at tap time. A living item enters the live room by courseId, an
     * ended or not-yet-started item shows a toast, and any other state does nothing.
     */
    internal class StatusClickListener(private val item: LiveListBean.DataBean.ListBean, private val context: Context) : View.OnClickListener {
        override fun onClick(v: View?) {
            when {
                item.isLiving() -> {
                    LiveEntry.enterLive(context, item.courseId)
                }
                item.isEnd() -> {
                    ToastUtils.showToast(context, R.string.time_table_live_status_end_tips)
                }
                item.willStart() -> {
                    ToastUtils.showToast(context, R.string.time_table_live_status_will_start_tips)
                }
            }
        }
    }

}
