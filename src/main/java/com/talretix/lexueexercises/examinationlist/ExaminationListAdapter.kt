/*
 * Binds each examination entry into a list row and sends taps on that row to the matching screen.
 * The BaseRecyclerAdapter hooks supply the row layout, wrap the row view in a ViewHolder, and fill
 * the row in bindItem. Whether an entry is finished decides both what the row shows and which
 * screen a tap opens. Overdue entries are judged against one timestamp taken when the adapter is
 * built, so every row uses the same "now".
 */
package com.talretix.lexueexercises.examinationlist

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.examination.ExaminationActivity
import com.talretix.lexueexercises.examinationresult.ExaminationResultActivity
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexueui.vo.exercise.ExaminationListBean
import java.text.SimpleDateFormat

class ExaminationListAdapter(context: Context, private val isPass: Boolean) : BaseRecyclerAdapter<ExaminationListBean.DataBean.ListBean, ExaminationListAdapter.ViewHolder>(context) {
    /**
     * This is captured once, at construction. isOverdue compares deadlines with it, so rows are
     * not re-judged as time passes until a new adapter is created.
     */
    private val startTime: Long = System.currentTimeMillis()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun createViewHolder(convertView: View, viewType: Int): ViewHolder {
        return ViewHolder(convertView)
    }

    override fun bindItem(position: Int, convertView: View, holder: ViewHolder, item: ExaminationListBean.DataBean.ListBean) {
        val mContext = getContext()
        // 标题
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.examinationName
        // 副标题
        holder.itemView.findViewById<TextView>(R.id.tv_desc).text = item.courseName

        // Each branch sets visibility and text colour explicitly because rows are reused, and a
        // recycled row would otherwise keep the previous entry's state.
        if (isFinished(item)) {
            holder.itemView.findViewById<LinearLayout>(R.id.layout_mark).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.view_divider).visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the info text's space in the layout while the mark
            // block is shown.
            holder.itemView.findViewById<TextView>(R.id.tv_info).visibility = View.INVISIBLE

            val markStr = String.format("%d/%d分", item.score, item.objectiveScore)
            val markSpannable = SpannableString(markStr)
            val spanColor = ForegroundColorSpan(ResourceUtils.getColor(mContext.resources, R.color._26B575))
            // The span runs from 0 to the digit count of score, so only the score is tinted. For
            // example, score 85 and objectiveScore 100 give "85/100分", with indices 0 to 2
            // coloured.
            markSpannable.setSpan(spanColor, 0, item.score.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            holder.itemView.findViewById<TextView>(R.id.tv_mark).text = markSpannable

            val submitTime = SimpleDateFormat("yyyy.MM.dd").format(item.createTime)
            holder.itemView.findViewById<TextView>(R.id.tv_date).text = submitTime
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.layout_mark).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.view_divider).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_info).visibility = View.VISIBLE

            // An unfinished entry whose deadline is earlier than startTime shows the unpass
            // message. Otherwise the deadline, formatted as yyyy.MM.dd, is filled into the to-do
            // string.
            if (isOverdue(item)) {
                holder.itemView.findViewById<TextView>(R.id.tv_info).setTextColor(ResourceUtils.getColor(mContext.resources, R.color._FF9500))
                holder.itemView.findViewById<TextView>(R.id.tv_info).text = mContext.getString(R.string.lexueexercises_exercise_examination_unpass)
            } else {
                val deadLineStr = SimpleDateFormat("yyyy.MM.dd").format(item.deadline)
                holder.itemView.findViewById<TextView>(R.id.tv_info).setTextColor(ResourceUtils.getColor(mContext.resources, R.color._444444))
                holder.itemView.findViewById<TextView>(R.id.tv_info).text = mContext.getString(R.string.lexueexercises_exercise_examination_to_do, deadLineStr)
            }
        }

        // The listener is replaced on every bind so it captures this row's item. Finished entries
        // open the result screen and others open the examination screen, both keyed by item.id.
        holder.itemView.setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(view: View) {
                if (isFinished(item)) {
                    ExaminationResultActivity.launch(mContext, item.id)
                } else {
                    ExaminationActivity.start(mContext, item.id)
                }
            }
        })
    }

    override fun getItemLayout(position: Int): Int {
        return R.layout.lexueexercises_layout_examination_list_item
    }

    private fun isFinished(bean: ExaminationListBean.DataBean.ListBean): Boolean {
        return bean.isFinish()
    }

    private fun isOverdue(bean: ExaminationListBean.DataBean.ListBean): Boolean {
        // This is true only when the deadline is strictly before startTime; a deadline equal to
        // startTime is not overdue.
        return startTime > bean.deadline
    }
}
