/*
 * Catalogue fragment that turns on the courseware flag of BaseCatalogueFragment and supplies its
 * empty-state text. It also keeps a view-id cache over its own view, which is emptied when that
 * view is destroyed.
 */
package com.talretix.lexue.lessen.intro

import android.os.Bundle
import android.view.View
import com.talretix.lexue.R
import com.talretix.lexueui.vo.LessenDetailBean

class CoursewareCatalogueFragment : BaseCatalogueFragment() {

    override fun showCoursewares(): Boolean = true
    /**
     * Falls back to an empty string while the fragment has no context, such as when detached.
     */
    override fun getEmptyTips(): String = context?.getString(R.string.lessen_catalogues_courseware_empty_tips) ?: ""

    private var cache: HashMap<Int, View>? = null

    companion object {
        /**
         * The bean goes in as a serializable argument, so it is restored with the fragment's
         * arguments when the system re-creates it.
         */
        fun newInstance(intro: LessenDetailBean): BaseCatalogueFragment =
                CoursewareCatalogueFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("INTENT_ACTY_FRAG_ARGS", intro)
                    }
                }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, the next view hierarchy would get View objects from the destroyed one.
        clearViewCache()
    }

    override fun clearViewCache() {
        cache?.clear()
    }

    override fun findCachedView(id: Int): View? {
        if (cache == null) {
            cache = HashMap()
        }
        var view = cache!![id]
        if (view == null) {
            // Before onCreateView or after onDestroyView there is no root, so this returns null
            // without caching anything.
            val root = this.view ?: return null
            view = root.findViewById(id)
            cache!![id] = view
        }
        return view
    }
}
