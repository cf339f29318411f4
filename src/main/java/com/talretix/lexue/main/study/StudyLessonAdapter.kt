/*
 * Shows a list of course items as RecyclerView rows. The base adapter takes the row layout from
 * getItemLayout and wraps each inflated row in a StudyLessonViewHolder through createViewHolder.
 * bindItem then fills the cover, title, unit and progress text from the item, and sets a click
 * listener that opens the course intro screen for that item's id.
 */
package com.talretix.lexue.main.study

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.talretix.lexue.R
import com.talretix.lexueui.image.ImageLoader
import com.talretix.lexueui.vo.AllLessensBean
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.view.LexueImageView
import com.talretix.lexue.lessen.intro.LessenIntroActivity

open class StudyLessonAdapter(context: Context) : BaseRecyclerAdapter<AllLessensBean.DataBean.ListBean, StudyLessonAdapter.StudyLessonViewHolder>(context) {

    override fun createViewHolder(convertView: View, viewType: Int): StudyLessonViewHolder {
        return StudyLessonViewHolder(convertView)
    }

    override fun getItemLayout(viewType: Int): Int {
        return R.layout.layout_item_lexue_study
    }

    override fun bindItem(position: Int, view: View?, holder: StudyLessonViewHolder, item: AllLessensBean.DataBean.ListBean) {
        // The cover gets a border built from the dp4 and dp1 dimensions and the _EFF1F0 colour,
        // with icon_default_course as the drawable argument.
        ImageLoader.loadBordered(context, holder.coverView, item.coverUrl,
                0,
                R.drawable.icon_default_course,
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp4),
                ResourceUtils.getColor(context.resources, R.color._EFF1F0),
                ResourceUtils.getDimensionPixelOffset(context, R.dimen.dp1).toFloat())
        holder.titleView.text = item.courseName
        // The item's numeric fields are inserted into string resources, so the shown wording
        // depends on those format strings.
        holder.contentInfoView.text = context.getString(R.string.lessen_detail_finish_unit_info, item.lastFinishUnitNumber)
        holder.progressView.text = context.getString(R.string.lessen_detail_unit_attendance, item.learningProgress)
        // A new listener replaces the old one on every bind, so a recycled row always opens the
        // item it currently shows.
        holder.contentLayout.setOnClickListener(LessonClickListener(context, item))
    }


    /**
     * Holds the item captured at bind time and, on click, starts LessenIntroActivity with that
     * item's id.
     */
    internal class LessonClickListener(private val context: Context, private val item: AllLessensBean.DataBean.ListBean) : View.OnClickListener {

        override fun onClick(view: View?) {
            LessenIntroActivity.start(context, item.id)
        }

    }

    /**
     * Child views are looked up once per holder; if an id is missing from the layout, the non-null
     * properties throw during construction.
     */
    class StudyLessonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentLayout: View = itemView.findViewById(R.id.layout_content)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val contentInfoView: TextView = itemView.findViewById(R.id.tv_content_info)
        val progressView: TextView = itemView.findViewById(R.id.tv_content_progress)
        val coverView: LexueImageView = itemView.findViewById(R.id.iv_cover)
    }

}
