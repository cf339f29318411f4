/*
 * Shows the courses that have wrong-answer questions as a two-column grid of colored cards, each
 * with the course name and its wrong-question count. initData registers an observer on the view
 * model's liveData, sizes the cards from the screen width, attaches the adapter and starts the
 * first fetch. The observer turns each state into a loading, empty, failed or filled screen.
 * onResume fetches again when FlagStore.wrongTopicCategoryStale is set, and tapping a card opens
 * WrongTopicExerciseListActivity for that course.
 */
package com.talretix.lexueexercises.wrongtopiccatagory

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.talretix.lexueexercises.R
import com.talretix.lexueexercises.audio.FlagStore
import com.talretix.lexueexercises.wrongtopiclist.WrongTopicExerciseListActivity
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.ValueParser
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.vo.exercise.WrongTopicExerciseCatagoryBean
import kotlinx.android.synthetic.main.lexueexercises_activity_exercises_wrong_topic_catagory.*
import kotlinx.android.synthetic.main.lexueexercises_layout_exercise_wrong_topic_catagory_item.view.*

class WrongTopicExerciseCategoryActivity : BaseLoadingActivity() {

    lateinit var viewModel: WrongTopicExerciseCategoryViewModel
    lateinit var adapter: CategoryAdapter

    private fun deliverResult(bean: WrongTopicExerciseCatagoryBean?) {
        // A null bean, null data, null list or empty list all lead to the empty view, so the else
        // branch only runs with a non-empty list, which is what makes the !! below hold.
        if (bean?.data?.list == null || bean.data?.list.isNullOrEmpty()) {
            cus_layout.showEmpty(R.drawable.lexueexercises_icon_exercise_wrong_topic_list_empty, R.string.lexueexercises_exercise_wrong_topic_category_empty)
        } else {
            cus_layout.clearState()
            adapter.setItems(bean.data!!.list)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        cus_layout.setTitle(R.string.lexueexercises_exercise_wrong_topic_category_title)
        recycler_view.setPullRefreshEnabled(false)
        recycler_view.setLoadingMoreEnabled(false)
        recycler_view.layoutManager = GridLayoutManager(this, 2)
    }

    override fun getLayoutId(): Int {
        return R.layout.lexueexercises_activity_exercises_wrong_topic_catagory
    }

    override fun initData(savedInstanceState: Bundle?) {
        viewModel = ViewModelProviders
                .of(this)
                .get(WrongTopicExerciseCategoryViewModel::class.java)

        // PROGRESSING shows the loader and SUCCESS hands the bean to deliverResult. FAILED shows a
        // failure view whose click calls fetchCategories again, so retries go through the same
        // observer. A null state does nothing.
        viewModel.liveData.observe(this, Observer {
            when (it?.state) {
                State.PROGRESSING -> cus_layout.showLoading()
                State.SUCCESS -> deliverResult(it.data)
                State.FAILED -> cus_layout.showFailed(View.OnClickListener {
                    viewModel.fetchCategories()
                })
                null -> {}
            }
        })

        // Two columns fill 89% of the screen width; the remaining width is split into
        // six equal paddings (both sides of the list plus both sides of each item).
        val screenWidth = DisplayUtils.getScreenWidth(this)
        // For a 1080 px screen: itemWidth 961.2, leftWidth 480.6, giving a card width of 480;
        // leftRight 19.8, giving a padding of 19; itemHeight 480.6 / 0.808, giving 594.
        val itemWidth = 0.89 * screenWidth
        val leftWidth = itemWidth * 0.5
        val leftRight = (screenWidth - itemWidth) / 6
        val itemPadding = leftRight.toInt()
        val itemHeight = (leftWidth / 0.808).toInt()
        adapter = CategoryAdapter(this, leftWidth.toInt(), itemHeight, itemPadding)

        // Only the left and right sides are padded. Each holder adds the same amount on its own
        // sides, which gives the six equal gaps.
        recycler_view.setPadding(itemPadding, 0, itemPadding, 0)
        recycler_view.adapter = adapter

        // The fetch comes after the observer and the adapter are in place, because deliverResult
        // uses the lateinit adapter and would throw if a result arrived before it was set.
        viewModel.fetchCategories()
    }

    // This stays false until the first onResume has finished, so that first resume never fetches.
    // The flag is cleared on every resume, so a flag raised before the first resume is dropped
    // without a reload.
    private var hasResumed = false
    override fun onResume() {
        super.onResume()
        // Reload when the flag was raised while this screen was not visible
        if (hasResumed && (FlagStore.wrongTopicCategoryStale)) viewModel.fetchCategories()
        FlagStore.wrongTopicCategoryStale = false
        hasResumed = true
    }

    class CategoryViewHolder(itemView: View, width: Int, height: Int, padding: Int) : RecyclerView.ViewHolder(itemView) {
        init {
            // Every card gets the same fixed width and height computed in initData, whatever the
            // data contains.
            itemView.layout_course.layoutParams = LinearLayout.LayoutParams(width, height)
            // Only the left and right padding are replaced; the layout's own top and bottom
            // padding are kept.
            itemView.setPadding(padding, itemView.paddingTop, padding, itemView.paddingBottom)
        }
    }

    class CategoryAdapter(context: Context, private val itemWidth: Int,
                          private val itemHeight: Int, private val itemPadding: Int)
        : BaseRecyclerAdapter<WrongTopicExerciseCatagoryBean.DataBean.ListBean, CategoryViewHolder>(context) {

        /**
         * Covers are chosen by position modulo six, so the pattern repeats every six cards in the
         * order listed here.
         */
        private val coverResIds = intArrayOf(
                R.drawable.lexueexercise_icon_exercise_wrong_topic_cover_1,
                R.drawable.lexueexercise_icon_exercise_wrong_topic_cover_2,
                R.drawable.lexueexercise_icon_exercise_wrong_topic_cover_4,
                R.drawable.lexueexercise_icon_exercise_wrong_topic_cover_3,
                R.drawable.lexueexercise_icon_exercise_wrong_topic_cover_5,
                R.drawable.lexueexercise_icon_exercise_wrong_topic_cover_6
        )

        /**
         * Each text and divider color is paired by index with the cover at the same index, and
         * each color is parsed with Color.GRAY as its second argument.
         */
        private val itemColors = intArrayOf(
                ValueParser.parseColor("#6EAFDB", Color.GRAY),
                ValueParser.parseColor("#8F92CC", Color.GRAY),
                ValueParser.parseColor("#DB8896", Color.GRAY),
                ValueParser.parseColor("#D9BB62", Color.GRAY),
                ValueParser.parseColor("#DBA963", Color.GRAY),
                ValueParser.parseColor("#769BD6", Color.GRAY)

        )

        override fun getItemLayout(viewType: Int): Int {
            return R.layout.lexueexercises_layout_exercise_wrong_topic_catagory_item
        }

        override fun bindItem(pos: Int, convertView: View?, holder: CategoryViewHolder, itemData: WrongTopicExerciseCatagoryBean.DataBean.ListBean) {
            holder.itemView.tv_course_name.text = itemData.courseName
            holder.itemView.tv_course_exercise_num.text = context.getString(R.string.lexueexercises_exercise_wrong_topic_category_exercise_num, itemData.errorQuestionAmount)
            holder.itemView.layout_course.setBackgroundResource(coverResIds[pos % coverResIds.size])
            holder.itemView.layout_course.setOnClickListener {
                WrongTopicExerciseListActivity.startActivity(context, itemData.courseId, itemData.courseName)
            }
            // Both arrays hold six entries, so taking the modulo by coverResIds.size keeps color
            // and cover matched. For example, pos 7 gives index 1, which selects cover_2 and
            // #8F92CC.
            holder.itemView.view_divider.setBackgroundColor(itemColors[pos % coverResIds.size])
            holder.itemView.tv_course_name.setTextColor(itemColors[pos % coverResIds.size])
            holder.itemView.tv_course_exercise_num.setTextColor(itemColors[pos % coverResIds.size])

            // Only the last item in the adapter shows the placeholder. In a row of two, the card
            // beside it does not show one.
            val isLastLine = pos + 1 == itemCount
            if (isLastLine) holder.itemView.view_placeholder.visibility = View.VISIBLE
            else holder.itemView.view_placeholder.visibility = View.GONE
        }

        /**
         * The holder needs the sizes that the adapter holds, so creating it is left to
         * createHolder.
         */
        override fun createViewHolder(convertView: View, viewType: Int): CategoryViewHolder {
            return createHolder(convertView, viewType)
        }

        fun createHolder(convertView: View, viewType: Int): CategoryViewHolder {
            return CategoryViewHolder(convertView, itemWidth, itemHeight, itemPadding)
        }

    }

}
