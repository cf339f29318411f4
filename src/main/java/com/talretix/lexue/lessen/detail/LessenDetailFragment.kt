/*
 * Shows one course's detail page: a header with the course name, a unit-count line, a progress
 * percentage and a link to the intro screen, above a horizontal catalogue that lists each unit's
 * videos, then its examinations, then its courseware. The catalogue rows, the highlight and the
 * scroll position all follow the selectedItem LiveData, which row clicks, playSelected,
 * scrollToSelected and the initial arguments write and which hosts read through selectedItemData.
 * initData must run first, because it sets the lateinit viewModel, courseUnitList and adapter that
 * the public methods use. selectVideo unlocks rows on a background thread, and loadLessenDetail
 * refreshes only the progress text through the view model.
 */
package com.talretix.lexue.lessen.detail

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talretix.lexue.R
import com.talretix.lexue.lessen.intro.LessenIntroActivity
import com.talretix.lexueexercises.exercises.ExercisesActivity
import com.talretix.lexueexercises.exercisesresult.ExercisesResultActivity
import com.talretix.lexuelibrary.BaseRecyclerAdapter
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.LexueImageView
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.ui.StandardAccuracyCache
import com.talretix.lexueui.vo.LessenDetailBean
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

/**
 * Page: 课程详情
 */
class LessenDetailFragment : BaseLoadingFragment() {

    /**
     * Assigned in initData only when the bean has a unit list; its result is used only to refresh
     * the progress percentage.
     */
    private lateinit var viewModel: LessenDetailViewModel
    /**
     * Set in initData from the argument bean and walked by findSelectedVideo in catalogue order.
     */
    private lateinit var courseUnitList: List<LessenDetailBean.DataBean.CourseUnitListBean>
    private lateinit var adapter : LessenCatalogueAdapter

    /**
     * Holds the selected video or courseware bean (or whatever was passed as the selection
     * argument); rows are matched against it by equality, and every change redraws the whole list.
     */
    private val selectedItem = MutableLiveData<Any>()

    class CatalogueViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val numberView = itemView.findViewById<TextView>(R.id.tv_no)
        val titleView = itemView.findViewById<TextView>(R.id.tv_title)
        val statusIcon: ImageView = itemView.findViewById<LexueImageView>(R.id.iv_status)
        val paddingView = itemView.findViewById<View>(R.id.padding_end)
    }

    /**
     * One catalogue row; number is the "unit-position" label, selected is the unlock flag that
     * selectVideo may flip to true, and started comes from the unit except for examinations, which
     * are always started.
     */
    class CatalogueItem(
            val parent : LessenDetailBean.DataBean.CourseUnitListBean,
            val number: String,
            var selected: Boolean,    // 是否可点击
            val started: Boolean,    // 是否已开始
            val data: Any)        // Video, Examinations or Courseware

    companion object FragmentFactory {
        /**
         * Puts the course bean and, when given, the initial selection into the arguments;
         * scrollToSelected later reads the selection back under the same key.
         */
        fun newInstance(data: LessenDetailBean.DataBean,
                        selected: Serializable?): LessenDetailFragment {
            val fragment = LessenDetailFragment()
            val args = Bundle()
            args.putSerializable("INTENT_ACTY_FRAG_ARGS", data)
            selected?.let {
                args.putSerializable("INTENT_LESSEN_SELECTED", it)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * An inner class, so rows can read the fragment's selectedItem and resources.
     */
    inner class LessenCatalogueAdapter(context: Context?,
                                       list: List<CatalogueItem>?) :
            BaseRecyclerAdapter<CatalogueItem, CatalogueViewHolder>(context, list) {
        override fun createViewHolder(convertView: View, viewType: Int): CatalogueViewHolder {
            return CatalogueViewHolder(convertView)
        }

        override fun bindItem(position: Int, convertView: View,
                              viewHolder: CatalogueViewHolder, vo: CatalogueItem) {
            val item = vo.data
            val isSelected = isSelectedItem(item)
            // Sets the icon, title and label by bean type; only video rows switch to the pause
            // icon, and only when the row is unlocked, started and currently selected.
            when(item) {
                is LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean -> {
                    viewHolder.statusIcon.setImageResource(
                            if (vo.selected && vo.started && isSelected)
                                R.drawable.icon_lessen_video_status_pause
                            else
                                R.drawable.icon_lessen_video_status_play_gray)
                    viewHolder.titleView.text = item.videoName
                    viewHolder.numberView.text = vo.number
                }
                is LessenDetailBean.DataBean.CourseUnitListBean.CoursewareListBean -> {
                    viewHolder.statusIcon.setImageResource(R.drawable.icon_lessen_document_gray)
                    viewHolder.titleView.text = item.title
                    viewHolder.numberView.text = vo.number
                }
                is LessenDetailBean.DataBean.CourseUnitListBean.ExaminationsBean -> {
                    viewHolder.statusIcon.setImageResource(R.drawable.icon_lessen_examination_gray)
                    viewHolder.titleView.text = item.examinationName
                    viewHolder.numberView.text = vo.number
                }
            }
            // 选中项高亮
            if (vo.selected && vo.started && isSelected) {
                viewHolder.numberView.setTextColor(
                        ResourcesCompat.getColor(context.resources, R.color._1FCF7C, null))
                viewHolder.titleView.setTextColor(
                        ResourcesCompat.getColor(context.resources, R.color._1FCF7C, null))
            } else {
                viewHolder.numberView.setTextColor(
                        ResourceUtils.getColor(this@LessenDetailFragment.resources, if (vo.selected && vo.started) R.color._444444 else R.color._888888))
                viewHolder.titleView.setTextColor(
                        ResourceUtils.getColor(this@LessenDetailFragment.resources, if (vo.selected && vo.started) R.color._333333 else R.color._888888))
            }
            // Shows the trailing padding only on the last row, e.g. position 9 of 10 items.
            viewHolder.paddingView.visibility = if (position+1 == itemCount) View.VISIBLE else View.GONE
            // 处理点击事件
            convertView.setOnClickListener(object : ThrottledClickListener(){
                override fun onSingleClick(v: View?) {
                    if (item is LessenDetailBean.DataBean.CourseUnitListBean.ExaminationsBean) {
                        if (vo.selected) {
                            if (item.isCompleted) {
                                ExercisesResultActivity.start(context, item.id, vo.parent.id)
                            } else {
                                ExercisesActivity.start(context, item.id, vo.parent.id)
                            }
                        } else {
                            // The lock message is formatted with the pass value read from
                            // StandardAccuracyCache.
                            ToastUtils.showToast(context,
                                    context.getString(R.string.lessen_catalogues_examination_lock,
                                    StandardAccuracyCache.getExaminationPass(context)))
                        }
                    } else if (selectedItem.value == item) {
                        return
                    } else if (item is LessenDetailBean.DataBean.CourseUnitListBean.CoursewareListBean) {
                            selectedItem.value = item
                            return
                    } else if (!vo.started) {
                        // 未开始的不用点击了
                        ToastUtils.showToast(context, R.string.lessen_catalogues_no_started)
                        return
                    } else if (vo.selected) {
                        selectedItem.value = item
                    } else {
                        ToastUtils.showToast(context, R.string.lessen_catalogues_lock)
                    }
                }

            })
        }

        /**
         * Equality check against the current selection; when nothing is selected, no row matches.
         */
        fun isSelectedItem(item: Any): Boolean {
            val selected = selectedItem.value
            return selected != null && selected == item
        }

        override fun getItemLayout(viewType: Int): Int {
            return R.layout.item_lessen_detail
        }
    }

    /**
     * Called from the view model's success branch; if the fragment has no view yet or any more,
     * the text update is skipped.
     */
    private fun showProgressPercent(bean: LessenDetailBean.DataBean?) {
        if (bean == null) return
        val percent = view?.findViewById<TextView>(R.id.tv_percent)
        percent?.text = getString(R.string.lessen_detail_finish_unit_percent,
                bean.learningProgress)
    }

    /**
     * Sends the course id from the arguments to the view model; the answer reaches
     * showProgressPercent through the observer registered in initData.
     */
    private fun loadLessenDetail() {
        arguments?.getSerializable("INTENT_ACTY_FRAG_ARGS")
                ?.let {
                    val detail = it as LessenDetailBean.DataBean
                    viewModel.loadDetail(detail.id)
                }
    }

    /**
     * Also starts a progress reload as a side effect, then reports whether findSelectedVideo finds
     * a video after the current selection.
     */
    fun hasSelectedVideo(): Boolean {
        loadLessenDetail()
        return findSelectedVideo() != null
    }

    // 查找当前选中视频的下一个视频；所在单元有习题时只在本单元内查找
    private fun findSelectedVideo() : LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean? {
        // parent stays null until the selected video is met. If its unit has no examinations,
        // findAll lets the next video come from any later unit; otherwise only a later video of
        // the same unit counts. Example: unit A with videos a1, a2 and an exam, selected a1 gives
        // a2, while selected a2 moves on to unit B's b1, whose id differs, so it returns null.
        var parent : LessenDetailBean.DataBean.CourseUnitListBean? = null
        var findAll = false
        val selected = selectedItem.value
        for (unit in courseUnitList) {
            // Units without videos are skipped, so under findAll the search continues into the
            // next unit that has videos.
            if (unit.videoResourceList.isNullOrEmpty()) continue
            for (video in unit.videoResourceList) {
                if (parent == null) {
                    if (video == selected) {
                        findAll = unit.examinations.isNullOrEmpty()
                        parent = unit
                    }
                } else if (findAll) {
                    return video
                } else if (parent.id == unit.id) {
                    return video
                } else {
                    return null
                }
            }
        }
        return null
    }

    /**
     * Moves the selection to the video found by findSelectedVideo, which redraws the list; when
     * there is none the selection stays.
     */
    fun playSelected() {
        val item: LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean? = findSelectedVideo()
        item ?: return
        selectedItem.value = item
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_lessen_detail
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

    }

    override fun initData(savedInstanceState: Bundle?) {

        // Stops without building anything when the bean argument is absent or the fragment has no
        // context.
        val bean = arguments?.getSerializable("INTENT_ACTY_FRAG_ARGS") as LessenDetailBean.DataBean? ?: return
        val context = context ?: return
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // 课程信息
        view!!.findViewById<TextView>(R.id.tv_title)
                .text = bean.courseName

        val info = context.getString(R.string.lessen_detail_finish_unit_update_info, bean.outCourseUnitCount)
        val count: String = bean.outCourseUnitCount.toString()
        val string = SpannableString(info)
        val color = ResourceUtils.getColor(context.resources, R.color._1FCF7C)
        // Colors the count inside the formatted info text, taking it to start at character 5; a
        // count of 12 colors characters 5 and 6.
        string.setSpan(ForegroundColorSpan(color), 5, 5+count.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view!!.findViewById<TextView>(R.id.tv_info)
                .text = string

        val percent = view!!.findViewById<TextView>(R.id.tv_percent)
        percent.text = getString(R.string.lessen_detail_finish_unit_percent,
                bean.learningProgress)
        view!!.findViewById<TextView>(R.id.tv_see_detail)
                .setOnClickListener(object : ThrottledClickListener(){
                    override fun onSingleClick(v: View?) {
                        LessenIntroActivity.start(context, bean.id)
                    }
                })

        // Without units the view model, courseUnitList and adapter stay unassigned and no
        // selection is made, so the public methods that use them need a bean with units.
        if (bean.courseUnitList == null) {
            return
        }
        viewModel = ViewModelProviders.of(this).get(LessenDetailViewModel::class.java)
        viewModel.getDetailResult().observe(this@LessenDetailFragment, Observer { response ->
            when (response?.state ?: return@Observer) {
                State.PROGRESSING -> {
                    // 不显示进度
                }

                State.SUCCESS -> {
                    // On success the response payload is cast to LessenDetailBean, and its data
                    // refreshes the percentage.
                    showProgressPercent((response.resp as LessenDetailBean).data)
                }

                else -> {
                }
            }
        })
        courseUnitList = bean.courseUnitList

        // 课程目录
        val catalogueList = ArrayList<CatalogueItem>()
        // i is the unit index. Positions continue across videos, examinations and courseware, so a
        // third unit with 2 videos, 1 exam and 1 courseware gives 03-1, 03-2, 03-3 and 03-4.
        var i = 0
        for (unit in courseUnitList) {
            var videoCount = 0
            if (unit.videoResourceList != null) {
                videoCount = unit.videoResourceList.size
                var j = 0
                for (video in unit.videoResourceList) {
                    // Every row starts unlocked; video and courseware rows take the unit's started
                    // flag.
                    catalogueList.add(CatalogueItem(unit, String.format("%02d-%d", i+1, j+1), true, unit.isStarted, video))
                    j++
                }
            }

            var examinationCount = 0
            if (unit.examinations != null) {
                examinationCount = unit.examinations.size
                var j = 0
                for (examination in unit.examinations) {
                    // Examinations are always marked started, so only their unlock flag governs a
                    // click.
                    catalogueList.add(CatalogueItem(unit, String.format("%02d-%d", i+1, videoCount+j+1), true, true, examination))
                    j++
                }
            }

            if (unit.coursewareList != null) {
                var j = 0
                for (courseware in unit.coursewareList) {
                    catalogueList.add(CatalogueItem(unit, String.format("%02d-%d", i+1, videoCount+examinationCount+j+1), true, unit.isStarted, courseware))
                    j++
                }
            }

            i++
        }

        adapter = LessenCatalogueAdapter(context, catalogueList)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // Any change of selection, including one made in scrollToSelected below, rebinds every
        // row.
        selectedItem.observe(this@LessenDetailFragment, Observer<Any> {
            adapter.notifyDataSetChanged()
        })

        // Rebinds all rows after each layout change of the list.
        recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                adapter.notifyDataSetChanged()
            }

        })
        // Runs after the adapter is attached, so scrollToPosition has rows to move to.
        scrollToSelected(bean)
    }

    /**
     * Uses the selection from the arguments if present; otherwise it picks the first video of the
     * first unit, or failing that its first courseware. An examination is never chosen by default.
     */
    private fun scrollToSelected(bean: LessenDetailBean.DataBean) {
        val serializable = arguments?.getSerializable("INTENT_LESSEN_SELECTED")
        if (serializable != null) {
            selectedItem.value = serializable
        } else if (!bean.courseUnitList.isNullOrEmpty()) {
            val unit = bean.courseUnitList[0]
            if (unit != null) {
                var first: Any? = null
                if (unit.videoResourceList != null && unit.videoResourceList.size > 0) {
                    first = unit.videoResourceList[0]
                }
                if (first == null && unit.coursewareList != null && unit.coursewareList.size > 0) {
                    first = unit.coursewareList?.get(0)
                }
                // A first unit with neither videos nor courseware leaves the selection null, and
                // the scroll below is skipped.
                selectedItem.value = first
            }
        }
        // This local copy shadows the field for the rest of the method.
        val selectedItem =selectedItem.value
        val courseUnitList = bean.courseUnitList
        selectedItem ?: return

        // index follows the catalogue order built in initData: videos, then one step per
        // examination, then courseware. Example: a first unit with 2 videos and 1 exam puts its
        // first courseware at index 3.
        var index = 0
        for (unit in courseUnitList) {
            unit ?: continue
            if (unit.videoResourceList != null) {
                for (video in unit.videoResourceList) {
                    if (selectedItem == video) {
                        view!!.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(index)
                        return
                    }
                    index++
                }
            }

            if (unit.examinations != null) {
                for (examination in unit.examinations) {
                    index++
                }
            }

            if (unit.coursewareList != null) {
                for (courseware in unit.coursewareList) {
                    if (selectedItem == courseware) {
                        view!!.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(index)
                        return
                    }
                    index++
                }
            }

        }
    }

    /**
     * On a computation thread, finds the row of the video with this id, marks it unlocked, and
     * unlocks every later row of the same unit in adapter order. Earlier rows stay as they are,
     * and an unknown id changes nothing.
     */
    fun selectVideo(videoId: Long) {
        Observable.create(ObservableOnSubscribe<Boolean> {
            var parent: LessenDetailBean.DataBean.CourseUnitListBean? = null
            for (item in adapter.items) {
                if (parent == null) {
                    if (item.data is LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean) {
                        val video = item.data
                        if (video.id == videoId) {
                            val selected = item.selected
                            item.selected = true   // 解锁同一单元的后续条目
                            parent = item.parent
                        }
                    }
                } else if (item.parent == parent) {
                    item.selected = true   // 解锁同一单元的后续条目
                }
            }
            // Emits once; the redraw is done on the main thread because it touches the views.
            it.onNext(true)
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    adapter.notifyDataSetChanged()
                })
    }

    /**
     * A read-only view of the selection for hosts; they cannot set it through this property.
     */
    val selectedItemData : LiveData<Any>
        get() = selectedItem
}
