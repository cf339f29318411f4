/*
 * Shows a lesson catalogue as one flat list in which chapter header rows are followed by their
 * child rows (videos, courseware, examinations and live sessions). Tapping a header rebuilds the
 * visible items list, either dropping that chapter's children or re-inserting them from allItems,
 * so allItems must keep every row while items holds only what is shown. Each child row resets its
 * views and then fills them according to the child's concrete bean type. Tapping a child checks
 * its lock, progress or live state and then opens the matching screen or shows a toast. The
 * adapter reads the course id and the full detail bean from the bean passed to its constructor.
 */
package com.talretix.lexue.lessen.intro

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talretix.lexue.R
import com.talretix.lexue.lessen.detail.LessenDetailActivity
import com.talretix.lexue.lessen.detail.LessenVideoRecordStore
import com.talretix.lexueexercises.exercises.ExercisesActivity
import com.talretix.lexueexercises.exercisesresult.ExercisesResultActivity
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import com.talretix.lexuelibrary.utils.DateUtil
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexueui.ui.StandardAccuracyCache
import com.talretix.lexueui.vo.LessenDetailBean
import com.talretix.livechatting.LiveEntry

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class CatalogueAdapter(
    context: Context,
    list: List<CatalogueItem>,
    bean: LessenDetailBean
) : BaseRecyclerAdapter<CatalogueItem, RecyclerView.ViewHolder>(context, list) {
    companion object {
        /**
         * Converts a length in whole seconds into minutes and seconds with integer division. For
         * example, 125 gives min 2 and sec 5, so the result is "02分05秒". An input of 45 has min 0,
         * so only "45秒" is returned.
         */
        fun formatDuration(duration: Long): String {
            //传进来的单位是秒，因此要算成分秒
            val sec = duration % 60
            val min = duration / 60
            return if (min == 0L) String.format("%02d秒", sec)
            else String.format("%02d分%02d秒", min, sec)
        }
    }

    /**
     * 课程id
     */
    private var lessenId = bean.data.id
    /**
     * 原始数据
     */
    private var detailBean = bean

    /**
     * Tracks the course id used to look up the last-watched video record when binding video rows.
     */
    var selectedId = -1L

    /**
     * Together with timeFormat, builds the live session times, for example "14:30" from
     * timeFormat. The two are joined without a separator, giving the pattern MM月dd日HH:mm.
     */
    private val dateFormat = SimpleDateFormat("MM月dd日")
    private val timeFormat = SimpleDateFormat("HH:mm")
    private var placeholderText = ""

    /**
     * 目录列表，在收起/展开章节组时再不影响原始数据的情况下使用
     */
    var allItems = list


    /**
     * Header rows get type 0 and all other rows get type 1. bindItem uses the same values to
     * choose between the group binder and the child binder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position].isHeader) {
            0
        } else {
            1
        }
    }

    /**
     * Every row, header or child, uses the same holder class, which lets bindItem cast without
     * checking the type.
     */
    override fun createViewHolder(convertView: View, position: Int): RecyclerView.ViewHolder {
        return CatalogueHolder(convertView)
    }

    /**
     * Returns the group layout only for an argument of 0 and the child layout for any other value.
     */
    override fun getItemLayout(position: Int) = if (position == 0) R.layout.item_group_lessen_catalogues else R.layout.item_group_lessen_catalogues_child

    @SuppressLint("CheckResult", "SetTextI18n")
    override fun bindItem(position: Int, view: View, holder: RecyclerView.ViewHolder, item: CatalogueItem) {
        // Casts to CatalogueHolder, which is safe because createViewHolder is the only place
        // holders are made and it always builds that class.
        bindItem(position, view, holder as CatalogueHolder, item)
    }

    fun bindItem(position: Int, view: View, holder: CatalogueHolder, item: CatalogueItem) {
        if (getItemViewType(position) == 0) bindGroupView(position, view, holder, item)
        else bindChildView(position, view, holder, item)
    }

    @SuppressLint("SetTextI18n")
    private fun bindGroupView(position: Int, view: View, holder: CatalogueHolder, catalogueItem: CatalogueItem) {
        // The group bean comes from the row's own item. It is compared with each child's group
        // below, so children must hold the very same group object for collapse and expand to find
        // them.
        val item = items[position].item as LessenDetailBean.DataBean.CourseUnitListBean
        // Numbers the chapter from its stored position rather than its row index, so a chapter at
        // position 0 shows "01" no matter how many child rows are open above it.
        view.findViewById<TextView>(R.id.tv_no).text = String.format("%02d", catalogueItem.position + 1)
        view.findViewById<TextView>(R.id.tv_title).text = item.title
        // selected tracks whether the group is currently open. The arrow shows "shrink" while
        // open and "expand" while closed.
        view.findViewById<ImageView>(R.id.iv_arrow).setImageResource(if (catalogueItem.selected) R.drawable.icon_lessen_intro_list_group_shrink else R.drawable.icon_lessen_intro_list_group_expand)

        // The bottom spacer appears only on the last visible row. For example, with 5 rows shown,
        // only position 4 shows it.
        view.findViewById<View>(R.id.placeholder_bottom).visibility = if (position + 1 == itemCount) {
            View.VISIBLE
        } else View.GONE
        view.setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(v: View) {
                // Clicks on a header that filterVisibleItems did not mark expanded are ignored.
                if (!catalogueItem.expanded) {
                    return
                }
                // Collapsing keeps every header and every child of other groups, and drops only
                // this group's children. Other chapters stay open or closed as they were.
                if (catalogueItem.selected) {
                    catalogueItem.selected = false
                    items = ArrayList<CatalogueItem>().let {
                        items.forEach { entry ->
                            if (entry.isHeader || entry.group != item) it.add(entry)
                        }

                        it
                    }
                } else {
                    catalogueItem.selected = true
                    // Expanding copies the current rows and inserts this group's children, taken
                    // from allItems, directly after its header. They keep the order they have in
                    // allItems.
                    items = ArrayList<CatalogueItem>().apply {
                        items.forEach { entry ->
                            add(entry)
                            // The match uses the header's item, so exactly one header receives the
                            // children, placed directly after it.
                            if (entry.isHeader && entry.item == item) {
                                allItems.forEach { child ->
                                    if (!child.isHeader && child.group == item) {
                                        add(child)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    @SuppressLint("CheckResult", "SetTextI18n")
    private fun bindChildView(position: Int, view: View, holder: CatalogueHolder, item: Any) {
        val childItem = items[position]
        val child = childItem.item

        // Rows are recycled, so every view the branches below may change is first reset to its
        // default color, text or visibility. Without this, a row could keep the previous row's
        // tag, grey color or hidden icon.
        view.findViewById<TextView>(R.id.tv_tag_video_last_learn).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_tag_examination_unpass).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_status).setTextColor(ResourceUtils.getColor(context.resources, R.color._898F99))
        view.findViewById<TextView>(R.id.text).setTextColor(ResourceUtils.getColor(context.resources, R.color._333333))
        view.findViewById<TextView>(R.id.tv_info).setTextColor(ResourceUtils.getColor(context.resources, R.color._666666))
        view.findViewById<TextView>(R.id.tv_status).text = ""
        view.findViewById<TextView>(R.id.tv_status).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.iv_status).visibility = View.VISIBLE
        view.findViewById<View>(R.id.view_divider).visibility = View.GONE
        view.findViewById<ImageView>(R.id.iv_status_living).visibility = View.GONE
        view.findViewById<TextView>(R.id.tv_info).text = ""
        // A divider is drawn only when the row above is also a child. The first child under a
        // header therefore has none.
        if (position > 0) {
            val previousItem = getItem(position - 1)
            if (previousItem is CatalogueItem && !previousItem.isHeader) {
                view.findViewById<View>(R.id.view_divider).visibility = View.VISIBLE
            }
        }

        when (child) {
            is LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean -> {
                // Marks this video as last learned when the stored record for the course holds its
                // id.
                val lastVideoLearnId = LessenVideoRecordStore.getRecordPosition(context, lessenId)
                if (lastVideoLearnId == child.id) {
                    view.findViewById<TextView>(R.id.tv_tag_video_last_learn).visibility = View.VISIBLE
                }

                view.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.icon_time_table_lessen_video)
                view.findViewById<TextView>(R.id.text).setTextColor(ResourceUtils.getColor(context.resources, R.color._333333))
                view.findViewById<TextView>(R.id.text).text = child.videoName

                val type = context.getString(R.string.lessen_catalogues_video)
                view.findViewById<TextView>(R.id.tv_status).text = type
                // A video at 100 percent progress or more is greyed out as finished.
                if (child.videoProgress >= 100) {
                    view.findViewById<TextView>(R.id.text).setTextColor(ResourceUtils.getColor(context.resources, R.color._999999))
                    view.findViewById<TextView>(R.id.tv_info).setTextColor(ResourceUtils.getColor(context.resources, R.color._999999))
                }
                val group = childItem.group as LessenDetailBean.DataBean.CourseUnitListBean
                // Before the chapter has started, only type and duration are shown, for example
                // "type | 02分05秒". After it starts, the study progress is added as a third part.
                view.findViewById<TextView>(R.id.tv_info).text =
                    if (!group.isStarted) String.format(
                        "%s | %s",
                        type,
                        formatDuration(child.videoDuration)
                    )
                    else String.format(
                        "%s | %s | %s",
                        type,
                        formatDuration(child.videoDuration),
                        context.getString(R.string.lessen_catalogues_info_study_progress, child.videoProgress)
                    )
            }

            is LessenDetailBean.DataBean.CourseUnitListBean.CoursewareListBean -> {
                view.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.icon_lessen_document_gray)
                view.findViewById<TextView>(R.id.text).setTextColor(ResourceUtils.getColor(context.resources, R.color._333333))
                view.findViewById<TextView>(R.id.text).text = child.title
                view.findViewById<TextView>(R.id.tv_status).text = context.getString(R.string.lessen_catalogues_course)
                // The size text comes from formatFileSize, which truncates and uses kb or mb.
                view.findViewById<TextView>(R.id.tv_info).text = formatFileSize(child.fileSize)

            }

            is LessenDetailBean.DataBean.CourseUnitListBean.ExaminationsBean -> {
                view.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.icon_lessen_examination_gray)
                view.findViewById<TextView>(R.id.text).setTextColor(ResourceUtils.getColor(context.resources, R.color._333333))
                view.findViewById<TextView>(R.id.text).text = child.examinationName
                view.findViewById<TextView>(R.id.tv_status).text = context.getString(R.string.lessen_catalogues_examination)
                if (child.isPass) {
                    view.findViewById<TextView>(R.id.text).setTextColor(ResourceUtils.getColor(context.resources, R.color._999999))
                    view.findViewById<TextView>(R.id.tv_info).setTextColor(ResourceUtils.getColor(context.resources, R.color._999999))
                }
                // A locked examination shows the lock text and the question count, such as "共10题",
                // and hides both the icon and the status label.
                if (!child.isUnlock) {
                    view.findViewById<TextView>(R.id.tv_info).text = String.format("%s | %s", context.getString(R.string.lessen_catalogues_info_lock), "共${child.questionCount}题")
                    view.findViewById<ImageView>(R.id.iv_status).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_status).visibility = View.GONE
                } else {
                    // Once completed, the row shows the done count and the accuracy. Otherwise it
                    // shows the answered count over the total, for example "3/10".
                    view.findViewById<TextView>(R.id.tv_info).text =
                        if (child.isCompleted)
                            String.format(
                                "%s | %s",
                                "${context.getString(R.string.lessen_catalogues_info_done)}${child.finishQuestionCount}/${child.questionCount}",
                                "正确率${child.accuracy}%"
                            )
                        else String.format(
                            "${context.getString(R.string.lessen_catalogues_info_doing)} %s",
                            "${child.finishQuestionCount}/${child.questionCount}"
                        )

                    // The not-passed tag appears only on unlocked examinations, so a locked one
                    // never shows it.
                    if (!child.isPass) {
                        view.findViewById<TextView>(R.id.tv_tag_examination_unpass).visibility = View.VISIBLE
                    }
                }
            }

            is LessenDetailBean.DataBean.CourseUnitListBean.LiveArrangeBean -> {
                view.findViewById<TextView>(R.id.text).setTextColor(ResourceUtils.getColor(context.resources, R.color._333333))
                view.findViewById<TextView>(R.id.text).text = child.courseUnitName
                // While the session is live, the row shows its start and end clock times and the
                // live icon instead of the status icon.
                if (child.isLiving) {
                    val liveTime = String.format("%s-%s", timeFormat.format(child.startTime), timeFormat.format(child.endTime))//进行中
                    view.findViewById<TextView>(R.id.tv_info).text =
                        context.getString(R.string.lessen_catalogues_living, liveTime)
                    view.findViewById<ImageView>(R.id.iv_status_living).visibility = View.VISIBLE
                } else {
                    view.findViewById<ImageView>(R.id.iv_status).visibility = View.GONE
                    view.findViewById<ImageView>(R.id.iv_status).visibility = View.GONE
                    // If the session is neither ended nor about to start, tv_info keeps the empty
                    // text set during the reset.
                    if (child.isEnd) {
                        //已结束
                        view.findViewById<TextView>(R.id.tv_info).text = context.getString(R.string.time_table_live_status_end)
                    } else if (child.willStart()) {
                        //未开始
                        val group = childItem.group as LessenDetailBean.DataBean.CourseUnitListBean
                        if (group.isStarted) {
                            val s = Calendar.getInstance()
                            s.time = Date(child.startTime)
                            val e = Calendar.getInstance()
                            e.time = Date(child.endTime)

                            val start = Date(child.startTime)
                            val end = Date(child.endTime)
                            // When start and end fall on the same calendar day, the end date is
                            // left out, giving MM月dd日HH:mm-HH:mm. Otherwise both ends carry a
                            // date.
                            val liveTime = if (DateUtil.isSameDay(s, e))
                                "${dateFormat.format(start)}${timeFormat.format(start)}-${timeFormat.format(end)}"
                            else
                                "${dateFormat.format(start)}${timeFormat.format(start)}-${dateFormat.format(end)}${timeFormat.format(end)}"
                            view.findViewById<TextView>(R.id.tv_info).text = String.format(
                                "%s | %s",
                                context.getString(R.string.time_table_live_status_will_start),
                                liveTime
                            )
                        } else {
                            // Before the chapter has started, only the will-start label is shown,
                            // without any times.
                            view.findViewById<TextView>(R.id.tv_info).text =
                                context.getString(R.string.time_table_live_status_will_start)
                        }
                    }
                }
            }
        }

        view.findViewById<View>(R.id.placeholder_bottom_child).visibility = if (position + 1 == itemCount) {
            View.VISIBLE
        } else View.GONE

        view.setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(v: View) {
                // The same group cast as in binding. It supplies the group id for examinations and
                // the started flag for the other cases.
                val group = childItem.group as LessenDetailBean.DataBean.CourseUnitListBean
                when (child) {
                    is LessenDetailBean.DataBean.CourseUnitListBean.ExaminationsBean -> {
                        // A locked examination opens nothing. The toast fills in the pass standard
                        // read from StandardAccuracyCache.
                        if (!child.isUnlock) {
                            ToastUtils.showToast(
                                context,
                                context.getString(
                                    R.string.lessen_catalogues_examination_lock,
                                    StandardAccuracyCache.getExaminationPass(context)
                                )
                            )
                            return
                        }
                        // A completed examination opens its result screen. Otherwise the exercise
                        // screen starts with automatic positioning, using both the examination id
                        // and the group id.
                        if (child.isCompleted) {
                            //测验完成，查看结果
                            ExercisesResultActivity.start(context, child.id, group.id)
                            return
                        }
                        ExercisesActivity.launcher.startAutoLocate(context, child.id, group.id)
                    }
                    is LessenDetailBean.DataBean.CourseUnitListBean.LiveArrangeBean -> {
                        // Live rows are gated by the chapter start first. Only after that does the
                        // session state choose between entering the room and one of two toasts.
                        if (!group.isStarted) {
                            ToastUtils.showToast(context, R.string.lessen_catalogues_no_started)//课程还未开始，无权限访问
                            return
                        }
                        if (child.isLiving) {
                            //直播间
                            LiveEntry.enterLive(context, getBean().data.id)
                            return
                        } else if (child.isEnd) {
                            //已结束，显示Toast
                            ToastUtils.showToast(context, R.string.time_table_live_status_end_tips)
                            return
                        } else if (child.willStart()) {
                            //未开始
                            ToastUtils.showToast(context, R.string.time_table_live_status_will_start_tips)
                            return
                        }
                        return
                    }
                    is Serializable -> {
                        //视频/课件
                        if (child is LessenDetailBean.DataBean.CourseUnitListBean.CoursewareListBean || group.isStarted)
                            LessenDetailActivity.launch(context, getBean().data.id, getBean(), child)
                        else
                            ToastUtils.showToast(context, R.string.lessen_catalogues_no_started)//课程还未开始，无权限访问
                        return
                    }
                }
            }
        })
    }

    private fun formatFileSize(fileSize: Long): CharSequence {
        // Uses integer division, so values are truncated. For example, 500 gives "0kb", 204800
        // gives "200kb", and 5000000 gives 4882 kb, which is 1024 or more, so it shows "4mb". Zero
        // or negative sizes return "0kb".
        return if (fileSize <= 0) "0kb" else {
            return if (fileSize / 1024 < 1024) (fileSize / 1024).toString() + "kb"
            else (fileSize / 1024 / 1024).toString() + "mb"
        }
    }

    /**
     * Caps the title width once, when the holder is created, rather than on every bind.
     */
    class CatalogueHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        init {
            if (view != null) {
                val context = view.context
                // Rows whose layout has no R.id.text view skip the cap. Otherwise the maximum
                // width is the screen width minus the dp107 and dp60 dimension offsets.
                if (view.findViewById<TextView>(R.id.text) != null) {
                    //限制子节点标题的最大宽度，防止过长的标题挤占右侧内容
                    view.findViewById<TextView>(R.id.text).maxWidth =
                        DisplayUtils.getScreenWidth(context) - ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp107) - ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp60)
                }
            }
        }
    }

    /**
     * Exposes the detail bean given to the constructor. The click handlers use it for the course
     * id and pass it on to the detail screen.
     */
    fun getBean() = detailBean
}
