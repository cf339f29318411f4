/*
 * Fills the course introduction screen from the serialized lesson detail. It shows the
 * introduction text, one row per course catalogue entry, and the teacher's avatar, name and
 * introduction. initData reads the argument stored by newInstance. It returns early, leaving the
 * views untouched, when the argument, its data or the context is missing.
 */
package com.talretix.lexue.lessen.intro

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talretix.lexue.R
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.image.ImageLoader
import com.talretix.lexueui.vo.LessenDetailBean
import kotlinx.android.synthetic.main.fragment_lessen_intro.*

class IntroFragment : BaseLoadingFragment() {
    // Appends one horizontal row per catalogue, with the title first and the content beside it,
    // padded dp19 on the left and dp5 on top. Both texts use colour _333333, 16sp and dp5 of extra
    // line spacing. A null or empty list adds nothing, and rows already in the container stay.
    private fun renderCatalogues(act: Context, catalogueLayouts: LinearLayout, catalogues: List<LessenDetailBean.DataBean.CourseCataloguesBean>?) {
        if (catalogues == null || catalogues.isEmpty())
            return

        catalogues.forEach { catalogue ->
            val catalogueLayout = LinearLayout(act)
            catalogueLayout.orientation = LinearLayout.HORIZONTAL
            val catalogueTitle = TextView(act)
            catalogueTitle.setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(act.resources, R.color._333333, null))
            catalogueTitle.textSize = 16f
            catalogueTitle.text = catalogue.title
            catalogueTitle.setLineSpacing(ResourceUtils.getDimensionPixelOffset(act, R.dimen.dp5).toFloat(), 1f)

            val catalogueContent = TextView(act)
            catalogueContent.setPadding(act.resources.getDimensionPixelSize(R.dimen.dp19), ResourceUtils.getDimensionPixelOffset(act, R.dimen.dp5), 0, 0)
            catalogueContent.setTextColor(android.support.v4.content.res.ResourcesCompat.getColor(act.resources, R.color._333333, null))
            catalogueContent.textSize = 16f
            catalogueContent.text = catalogue.content
            catalogueContent.setLineSpacing(ResourceUtils.getDimensionPixelOffset(act, R.dimen.dp5).toFloat(), 1f)
            catalogueLayout.addView(catalogueTitle)
            catalogueLayout.addView(catalogueContent)
            catalogueLayouts.addView(catalogueLayout)
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_lessen_intro
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
    }

    override fun initData(savedInstanceState: Bundle?) {
        val arg = arguments?.getSerializable("INTENT_ACTY_FRAG_ARGS") as LessenDetailBean?
        if (arg == null || (arg.data == null))
            return

        val data = arg.data
        val act:Context = context ?: return

        tv_intro_content.text = data.introduction
        val catalogueLayouts = tv_catalog_content
        // The !! throws if the synthetic lookup of tv_catalog_content yields null.
        renderCatalogues(act, catalogueLayouts!!, data.courseCatalogues)

        // The teacher fields are set after the catalogue rows, so a throw at the !! above leaves
        // them unset.
        ImageLoader.loadAvatar(act, iv_teacher_avatar, data.teacherPortraitUrl)
        tv_teacher_name.text = data.teacherName
        tv_teacher_intro.text = data.teacherIntroduction
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Stores the bean under the same key that initData reads back.
         */
        fun newInstance(intro: LessenDetailBean): IntroFragment {
            val f = IntroFragment()
            val arg = Bundle().apply {
                putSerializable("INTENT_ACTY_FRAG_ARGS", intro)
            }
            f.arguments = arg
            return f
        }
    }

}
