/*
 * Binds exercise items into list rows and sends taps on them to the right screen.
 * BaseRecyclerAdapter gets the row layout from getItemLayout and a holder from createViewHolder,
 * then calls bindItem for each item. bindItem fills the holder's cached text views. A completed
 * item shows an accuracy percentage; an unfinished one shows a coloured finished/total count. Each
 * bind also attaches a new ItemClickListener that holds the item and the context, so a tap opens
 * the result screen or the exercise screen.
 */
package com.talretix.lexueexercises.exerciseslist

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.exercises.ExercisesActivity
import com.talretix.lexueexercises.exercisesresult.ExercisesResultActivity
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexueui.vo.exercise.ExerciseListBean

/**
 * isPass is fixed for the adapter and only picks the accuracy colour for completed items: one
 * colour resource when true, another when false.
 */
class ExercisesListAdapter(context: Context, private val isPass: Boolean) :
    BaseRecyclerAdapter<ExerciseListBean.DataBean.ListBean, ExercisesListAdapter.ViewHolder>(context) {

    override fun createViewHolder(convertView: View, viewType: Int): ViewHolder {
        return ViewHolder(convertView)
    }

    public override fun bindItem(
        position: Int,
        view: View?,
        holder: ViewHolder,
        item: ExerciseListBean.DataBean.ListBean
    ) {

        holder.nameView.text = item.examinationName
        holder.descView.text = item.courseName
        holder.unitView.text = item.courseUnitName

        if (item.isCompleted) {
            holder.accuracyView.text = context.getString(R.string.accuracy)
            holder.progressView.setTextColor(
                ResourceUtils.getColor(
                    context.resources, if (isPass) R.color._26B575 else R.color._FF9500
                )
            )
            holder.progressView.textSize = 16f
            holder.progressView.text = "${item.accuracy}%"
        } else {
            // Builds the finished/total text, e.g. 3 of 10 questions done gives "3/10".
            val progress = String.format(
                "%d/%d", item.finishQuestionCount, item.questionCount
            )
            // 未完成
            holder.accuracyView.text = context.getString(R.string.lexueexercises_exercise_result_exercises_doing)
            holder.progressView.setTextColor(
                ResourceUtils.getColor(
                    context.resources, R.color._999999
                )
            )
            holder.progressView.textSize = 12f
            val numberSpannable = SpannableString(progress)
            // Both spans run from 0 to the digit count of finishQuestionCount, so only the
            // finished number is recoloured and enlarged: for "12/20" the end index is 2 and
            // covers "12".
            numberSpannable.setSpan(
                ForegroundColorSpan(
                    ResourceUtils.getColor(
                        context.resources, R.color._26B575
                    )
                ), 0, item.finishQuestionCount.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The false flag makes the size a pixel value, matching the pixel offset read from the
            // dimension resource.
            numberSpannable.setSpan(
                AbsoluteSizeSpan(
                    ResourceUtils.getDimensionPixelOffset(
                        context, R.dimen.sp16
                    ), false
                ), 0, item.finishQuestionCount.toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            holder.progressView.text = numberSpannable
        }

        // A new listener is set on every bind, so a recycled row opens the item it currently
        // shows.
        holder.itemView.setOnClickListener(ItemClickListener(item, context))
    }

    private class ItemClickListener(
        private val item: ExerciseListBean.DataBean.ListBean,
        private val context: Context
    ) :
        ThrottledClickListener() {

        /**
         * Completed items open the result screen and unfinished ones go through the exercise
         * launcher; both receive the item id and the course unit id.
         */
        override fun onSingleClick(view: View?) {
            if (item.isCompleted){
                ExercisesResultActivity.start(context, item.id, item.courseUnitId)
            }else {
                ExercisesActivity.launcher.startFromList(context, item.id, item.courseUnitId)
            }
        }
    }

    override fun getItemLayout(viewType: Int): Int {
        return R.layout.lexueexercises_layout_exercise_list_item
    }

    /**
     * Looks up the five text views once when the holder is created, so bindItem can set them
     * without searching the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView: TextView = itemView.findViewById(R.id.tv_name)

        val descView: TextView = itemView.findViewById(R.id.tv_desc)

        val unitView: TextView = itemView.findViewById(R.id.tv_unit)

        val accuracyView: TextView = itemView.findViewById(R.id.tv_accuracy)

        val progressView: TextView = itemView.findViewById(R.id.tv_progress)
    }
}
