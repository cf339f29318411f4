/*
 * Resets the course filter popup by checking every entry, including the all entry at index 0, and
 * then redrawing the list. The actual filter changes only when the popup's confirm button is
 * pressed.
 */
package com.talretix.lexueexercises.exerciseslist

import android.view.View
import com.talretix.lexuelibrary.base.SelectableItem
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexueui.vo.exercise.ExerciseCourseListBean

class ResetClickListener(private val items: ArrayList<SelectableItem<ExerciseCourseListBean.DataBean.ListBean>>,
                         private val adapter: ExercisesListActivity.CourseFilterAdapter)
    : ThrottledClickListener() {

    override fun onSingleClick(view: View) {
        items.forEach {
            it.selected = true
        }
        adapter.notifyDataSetChanged()
    }
}
