/*
 * Builds the course catalogue from a serialized lesson detail and shows it in an expandable list.
 * initData reads the argument and turns each course unit into a header followed by its child
 * entries. It hands that full list to a CatalogueAdapter and then narrows what is shown with
 * filterVisibleItems. bindLessenDetail repeats the build and filter for a new bean on the adapter
 * that already exists. Subclasses pick which child kinds appear through the show* hooks and supply
 * the empty-state text.
 */
package com.talretix.lexue.lessen.intro

import android.content.Context
import android.os.Bundle
import android.view.View
import com.talretix.lexue.R
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.vo.LessenDetailBean
import kotlinx.android.synthetic.main.fragment_lessen_catalogues.*

abstract class BaseCatalogueFragment : BaseLoadingFragment() {
    // Stays -1 until initData reads the course id; CatalogueFragment reloads on resume only once
    // it has changed.
    var courseId:Long = -1
        private set
    protected lateinit var adapter: CatalogueAdapter
    protected lateinit var adapterList: ArrayList<CatalogueItem>
    // Set only at the end of initData, after the adapter is attached; any early return there
    // leaves it false.
    var loaded = false
        private set

    var lessenDetail: LessenDetailBean? = null
        private set

    // Returns items unchanged when no group can be chosen, which happens when no video matches
    // selectedId and the first entry is not a header (an empty list, for example). The chosen
    // group only decides whether filtering happens. Every child is kept, but a header is kept only
    // when its next entry is a child of the same unit, so headers with no children are dropped,
    // including a trailing one. Kept headers are marked selected and expanded and renumbered from
    // 0, so [H(u1), V(u1), H(u2), H(u3), V(u3)] becomes [H(u1) position 0, V, H(u3) position 1,
    // V].
    private fun filterVisibleItems(selectedId: Long, items: ArrayList<CatalogueItem>, bean: LessenDetailBean): ArrayList<CatalogueItem> {
        var selectedGroup:Any? = null
        items.asSequence().forEach {
            if (it.item is LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean) {
                val b = it.item as LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean
                if (selectedId == b.id)
                    selectedGroup = it.group
            }
        }
        if (selectedGroup == null) {
            if (items.isNotEmpty()) {
                val item0 = items[0]
                if (item0.isHeader)
                    selectedGroup = item0.item
            }
        }
        if (selectedGroup == null)
            return items
        val adapterList = ArrayList<CatalogueItem>()
        var pos = 0
        items.forEachIndexed { index, catalogueItem ->
            if (catalogueItem.isHeader) {
                if (index < items.size - 1) {
                    val next = items[index + 1]
                    if (!next.isHeader) {
                        // a unit header is kept only when the following entry belongs to the same unit
                        val nextGroup = next.group
                        val unit = catalogueItem.item
                        if (nextGroup is LessenDetailBean.DataBean.CourseUnitListBean
                                && unit is LessenDetailBean.DataBean.CourseUnitListBean
                                && nextGroup.id == unit.id) {
                            adapterList.add(catalogueItem)
                            catalogueItem.selected = true
                            catalogueItem.expanded = true
                            catalogueItem.position = pos
                            pos++
                        }
                    }
                }
            } else {
                adapterList.add(catalogueItem)
            }
        }
        return adapterList
    }

    protected open fun getEmptyTips(): String {
        return ""
    }

    // Hooks read by buildCatalogItems; in the base class no courseware, live or examination
    // entries are added.
    protected open fun showCoursewares(): Boolean {
        return false
    }

    protected open fun showLiveArrange(): Boolean {
        return false
    }

    protected open fun showExaminations(): Boolean {
        return false
    }

    // Each unit adds a header with a null group, then its children with the unit as group. All of
    // these share the unit's index as position, and childIndex counts 0, 1, 2 within the unit in
    // the order live, videos, examinations, coursewares. For example, unit 1 with a live
    // arrangement and two videos yields H(1,0), L(1,0), V(1,1), V(1,2).
    protected fun buildCatalogItems(act: Context, data: LessenDetailBean.DataBean, catalogueList: List<LessenDetailBean.DataBean.CourseUnitListBean>): ArrayList<CatalogueItem> {
        val result = ArrayList<CatalogueItem>()
        var playing = false
        var pos = 0
        catalogueList.forEach { c ->
            // 课时
            result.add(CatalogueItem(null, true, c, pos, 0))
            var index = 0
            // 直播
            if (showLiveArrange() && c.liveArrange != null) {
                result.add(CatalogueItem(c, false, c.liveArrange, pos, index))
                index++

                // 直播中
                if (!playing && c.liveArrange.isLiving)
                    playing = true
            }
            // 视频
            if (showLiveArrange() && c.videoResourceList != null) {
                c.videoResourceList.forEach {
                    result.add(CatalogueItem(c, false, it, pos, index))
                    index++
                }
            }
            // 测验
            if (showExaminations() && c.examinations != null) {
                c.examinations.forEach {
                    result.add(CatalogueItem(c, false, it, pos, index))
                    index++
                }
            }
            // 课件
            if (showCoursewares() && c.coursewareList != null) {
                c.coursewareList.forEach {
                    result.add(CatalogueItem(c, false, it, pos, index))
                    index++
                }
            }
            pos++
        }
        return result
    }

    // Needs the adapter that initData creates, otherwise the lateinit read throws. A null bean is
    // still stored as lessenDetail, and then nothing else changes.
    fun bindLessenDetail(bean: LessenDetailBean?) {
        val act = context ?: return
        lessenDetail = bean
        val detail = lessenDetail ?: return
        val data = detail.data
        val catalogueList = data.courseUnitList
        val items = buildCatalogItems(act, data, catalogueList)
        adapter.selectedId = data.awaitVideoResource
        // The full list goes to allItems before the filtered list replaces items.
        adapter.allItems = items
        // Filtering changes the header objects that allItems also holds, so their new flags and
        // positions show there too.
        val filterItems = filterVisibleItems(data.awaitVideoResource, items, detail)
        adapter.items = filterItems
        if (filterItems.isEmpty()) {
            state_layout.showEmpty(getEmptyTips()!!)
        } else {
            state_layout.clearState()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_lessen_catalogues
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // A missing argument, data, context or unit list returns before the adapter exists, but
        // lessenDetail and courseId may already be set.
        val arg = arguments?.getSerializable("INTENT_ACTY_FRAG_ARGS") as LessenDetailBean?

        if (arg == null)
            return
        lessenDetail = arg
        if (arg.data == null)
            return
        val data = arg.data
        val act = context ?: return

        courseId = data.id
        val catalogueList = data.courseUnitList ?: return

        adapterList = buildCatalogItems(act, data, catalogueList)

        adapter = CatalogueAdapter(act, adapterList, arg)
        adapter.selectedId = data.awaitVideoResource
        val list = filterVisibleItems(data.awaitVideoResource, adapterList, arg)
        adapter.items = list
        val expandableListView = expandable_list_view
        expandableListView.adapter = adapter
        expandableListView.setPullRefreshEnabled(false)
        expandableListView.setLoadingMoreEnabled(false)
        loaded = true
        if (list.isEmpty()) {
            state_layout.showEmpty(getEmptyTips()!!)
        } else {
            state_layout.clearState()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
