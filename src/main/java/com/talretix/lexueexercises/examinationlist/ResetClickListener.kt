/*
 * Handles the course menu's reset button by marking every entry, "all" included, as selected and
 * redrawing the list. The saved selection only changes when confirm is pressed.
 */
package com.talretix.lexueexercises.examinationlist

import android.view.View
import com.talretix.lexuelibrary.base.SelectableItem
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexueui.vo.exercise.ExerciseCourseListBean

internal class ResetClickListener(private val items: ArrayList<SelectableItem<ExerciseCourseListBean.DataBean.ListBean>>, private val adapter: ExaminationListActivity.CourseListAdapter) : ThrottledClickListener() {
    override fun onSingleClick(view: View) {
        for (item in items) {
            item.isSelected = true
        }
        adapter.notifyDataSetChanged()
    }
}
