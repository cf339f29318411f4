/*
 * Binds each course row: a rounded cover, the title, a progress line with the unit count in color,
 * and a semester header. The header is decided by comparing semesterId with the previous entry in
 * items. Each semester therefore gets one header only if items arrive grouped by semester. A
 * throttled click on the row opens LessenIntroActivity with the course id.
 */
package com.talretix.lexue.lessen.alllessens

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.talretix.lexue.R
import com.talretix.lexue.lessen.intro.LessenIntroActivity
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import com.talretix.lexuelibrary.utils.DateUtil
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.view.LexueImageView
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexueui.image.ImageLoader
import com.talretix.lexueui.vo.AllLessensBean

class AllLessensAdapter(context: Context) : BaseRecyclerAdapter<AllLessensBean.DataBean.ListBean, AllLessensAdapter.ViewHolder>(context) {
    override fun getItemLayout(position: Int) = R.layout.layout_item_lessens
    override fun bindItem(position: Int, convertView: View, holder: ViewHolder, item: AllLessensBean.DataBean.ListBean) {
        ImageLoader.loadRounded(context, holder.ivCover, item.coverUrl, 0, 0, ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp8))
        holder.tvTitle.text = item.courseName
        val string =
                context.getString(R.string.lessen_finish_unit_info, item.lastFinishUnitNumber, item.learningProgress)
        val spannableString = SpannableString(string)
        val color = ResourcesCompat.getColor(context.resources, R.color._1FCF7C, null)
        // The span offsets come from the literal prefix and the digit count, not from the
        // formatted text. They line up only if the resource text starts with that prefix followed
        // directly by the number. For example, with number 12 the span covers characters 3 to 5.
        spannableString.setSpan(ForegroundColorSpan(color),
                "已完成".length,
                "已完成".length + item.lastFinishUnitNumber
                        .toString()
                        .length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        holder.tvContent.text = spannableString

        // The first row always shows a header. Every other row shows one only when its semesterId
        // differs from the row above.
        if (position == 0 || position > 0 && item.semesterId != items[position - 1].semesterId) {
            holder.layoutTerm.visibility = View.VISIBLE
            val startTime = DateUtil.formatDotDate(item.semesterStartTime)
            var endTime = DateUtil.formatDotDate(item.semesterEndTime)
            // These length checks keep the substring calls below in range.
            if (startTime != null && startTime.length > 4 && endTime != null && endTime.length > 5) {
                // When the first four characters match, the first five characters of the end date
                // are dropped. For example, "2019.09.01" and "2019.12.31" display as
                // "2019.09.01-12.31".
                if (TextUtils.equals(startTime.substring(0, 4), endTime.substring(0, 4))) {
                    endTime = endTime.substring(5)
                }
            }
            holder.tvTerm.text = item.semesterName
            holder.tvTermDate.text = "$startTime-$endTime"
        } else {
            // Holders are recycled, so the header must be hidden explicitly on rows that do not
            // start a semester.
            holder.layoutTerm.visibility = View.GONE
        }

        // A new listener is set on each bind and captures this item, so a recycled row opens the
        // course it currently shows.
        holder.layoutContent.setOnClickListener(object : ThrottledClickListener() {
            override fun onSingleClick(v: View?) {
                LessenIntroActivity.start(context, item.id)
            }
        })
    }

    override fun createViewHolder(convertView: View, position: Int) = ViewHolder(convertView)
    /**
     * Views are looked up once per holder. The !! calls throw if the inflated layout lacks any of
     * these ids.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutContent = itemView.findViewById<View>(R.id.layout_content)!!
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)!!
        val tvContent = itemView.findViewById<TextView>(R.id.tv_content)!!
        val ivCover = itemView.findViewById<LexueImageView>(R.id.iv_cover)!!
        val layoutTerm = itemView.findViewById<View>(R.id.layout_term)!!
        val tvTerm = itemView.findViewById<TextView>(R.id.tv_term)!!
        val tvTermDate = itemView.findViewById<TextView>(R.id.tv_term_date)!!
    }
}
