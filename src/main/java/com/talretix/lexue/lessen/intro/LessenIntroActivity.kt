/*
 * Shows a course intro screen for a lesson id passed in the launch extras, drawn under a
 * transparent status bar with a collapsing toolbar. A view model loads the course detail, and its
 * LiveData drives the screen. On each success it fills the title and progress text, loads the
 * cover, builds a four-tab pager, and wires the start button to open the detail screen, resuming
 * at the last video stored for the current user. A per-course first-enter flag in the user's
 * preferences decides whether the pager opens on the intro tab or jumps to the video tab.
 */
package com.talretix.lexue.lessen.intro

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.talretix.lexue.R
import com.talretix.lexue.lessen.detail.LessenDetailActivity
import com.talretix.lexuelibrary.base.BaseErrorHandler
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.lexuelibrary.base.State
import com.talretix.lexuelibrary.utils.ActivityUtils
import com.talretix.lexuelibrary.utils.DisplayUtils
import com.talretix.lexuelibrary.utils.ResourceUtils
import com.talretix.lexuelibrary.utils.ToastUtils
import com.talretix.lexuelibrary.view.LexueImageView
import com.talretix.lexuelibrary.view.ThrottledClickListener
import com.talretix.lexuelibrary.view.tablayout.SlidingTabLayout
import com.talretix.lexueui.BaseLoadingActivity
import com.talretix.lexueui.BaseLoadingFragment
import com.talretix.lexueui.image.ImageLoader
import com.talretix.lexueui.preference.LessenPreferenceName
import com.talretix.lexueui.preference.PreferenceStore
import com.talretix.lexueui.view.ScaleIndicatorTabLayout
import com.talretix.lexueui.view.TitleBar
import com.talretix.lexueui.vo.LessenDetailBean

/**
 * 课程详情页
 */
class LessenIntroActivity : BaseLoadingActivity() {

    /**
     * Both launchers store the id under the extra key that initData reads back; a missing or
     * negative id makes the screen show a toast and finish.
     */
    companion object {
        fun start(context: Context, lessenId: Long) {
            val bundle = Bundle()
            bundle.putLong("INTENT_LESSEN_ID", lessenId)
            ActivityUtils.startActivity(context, LessenIntroActivity::class.java, bundle)
        }

        /**
         * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing instance of this screen
         * in the task instead of stacking a second copy on top of them.
         */
        fun startClearTop(context: Context, lessenId: Long) {
            val intent = Intent()
            intent.setClass(context, LessenIntroActivity::class.java)
            val bundle = Bundle()
            bundle.putLong("INTENT_LESSEN_ID", lessenId)
            intent.putExtras(bundle)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            ActivityUtils.startActivity(context, intent)
        }
    }


    private var initialLoad: Boolean = true

    override fun initView(savedInstanceState: Bundle?) {
        // The status bar is made transparent in initImmersionBar, so the header is padded by its
        // height to keep content from being drawn underneath it.
        findViewById<FrameLayout>(R.id.collapsing_toolbar_layout)
                .setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0)

        // The header height is the status bar plus 145dp; for example, a 72px bar plus a 435px
        // dimension gives 459px.
        val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.getStatusBarHeight(this) + ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp145))

        findViewById<FrameLayout>(R.id.collapsing_toolbar_layout).layoutParams = layoutParams

        findViewById<Toolbar>(R.id.toolbar).title = ""
        findViewById<Toolbar>(R.id.toolbar).findViewById<TitleBar>(R.id.toolbar_title_bar).setLightStyle()
        findViewById<Toolbar>(R.id.toolbar).findViewById<TitleBar>(R.id.toolbar_title_bar).setBackTextVisible(true)
        findViewById<Toolbar>(R.id.toolbar).findViewById<TitleBar>(R.id.toolbar_title_bar).setDividerVisible(false)

        findViewById<Toolbar>(R.id.toolbar).findViewById<TitleBar>(R.id.toolbar_title_bar)
                .backView.setOnClickListener { onBackPressed() }



        val toolbarLayoutParams = findViewById<Toolbar>(R.id.toolbar).layoutParams
        if (toolbarLayoutParams is android.support.design.widget.CollapsingToolbarLayout.LayoutParams) {
            // shr(1) halves the status bar height, so a 72px bar gives a 36px top margin; this
            // only applies when the toolbar's parent params are the collapsing layout's type.
            toolbarLayoutParams.topMargin = DisplayUtils.getStatusBarHeight(this).shr(1);
            findViewById<Toolbar>(R.id.toolbar).layoutParams = toolbarLayoutParams
        }

        setSupportActionBar(findViewById(R.id.toolbar))


        findViewById<SlidingTabLayout>(R.id.sliding_tab_layout).setTabStrip(ScaleIndicatorTabLayout(this))

        // The colorizer returns one color for every position, so the indicator keeps the same
        // color on every tab.
        findViewById<SlidingTabLayout>(R.id.sliding_tab_layout).setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {
            override fun getIndicatorColor(position: Int): Int {
                return ResourcesCompat.getColor(resources, R.color._26B575, null)
            }
        })
    }

    /**
     * Dark font is turned off so the status bar icons stay light over the header, and the bar is
     * transparent to match the padding set in initView.
     */
    override fun initImmersionBar(immersionBar: com.gyf.barlibrary.ImmersionBar) {
        immersionBar
                .statusBarDarkFont(false, 0.2f)
                .transparentStatusBar()
                .init()
    }

    /**
     * Pushes a newer detail bean into the catalogue fragments of the current pager. It does
     * nothing until setupPager has installed an Adapter, and it skips any fragment that is not a
     * BaseCatalogueFragment.
     */
    fun dispatchBean(bean: LessenDetailBean) {
        val adapter = findViewById<ViewPager>(R.id.view_pager).adapter
        if (adapter is Adapter) {
            adapter.items.forEach {
                if (it is BaseCatalogueFragment) {
                    it.bindLessenDetail(bean)
                }
            }
        }
    }


    override fun initData(savedInstanceState: Bundle?) {
        // -1 is the default when the extra is absent, and the check below rejects it.
        val lessenId = intent.getLongExtra("INTENT_LESSEN_ID", -1)

        if (lessenId < 0) {
            ToastUtils.showToast(this, R.string.start_lessen_info_error)
            finish()
            return
        }


        // This value is read once here only to choose the button label; the click handler reads it
        // again.
        val lastLearnVideoId = PreferenceStore.forCurrentUser(this).getLong(LessenPreferenceName.lastLearnVideoKey(lessenId), -1)


        if (lastLearnVideoId > 0) {
            findViewById<TextView>(R.id.btn_start_learning).setText(R.string.resume_learning)
        }


        val lessenIntroViewModel = ViewModelProviders.of(this).get(LessenIntroViewModel::class.java)

        lessenIntroViewModel.setShowIntro(true)

        lessenIntroViewModel.lessenDetailLiveData.observe(this, Observer {
            // Emissions with a null resource or a null state are ignored.
            val state = it?.state ?: return@Observer
            val resource = it ?: return@Observer
            when (state) {
                State.PROGRESSING -> {
                }
                State.SUCCESS -> {
                    // The listener is replaced on every success emission. It re-reads the stored
                    // video id at click time, so a video saved after this screen was opened is
                    // still resumed.
                    findViewById<TextView>(R.id.btn_start_learning).setOnClickListener(object : ThrottledClickListener() {
                        override fun onSingleClick(v: View?) {
                            val learnVideoId = PreferenceStore.forCurrentUser(this@LessenIntroActivity).getLong(LessenPreferenceName.lastLearnVideoKey(lessenId), -1)
                            if (learnVideoId > 0) {
                                // A bean that carries only the video id is enough to tell the
                                // detail screen where to resume.
                                val video = LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean()
                                video.id = learnVideoId
                                LessenDetailActivity.launch(this@LessenIntroActivity, lessenId, resource.resp, video)
                            } else {
                                LessenDetailActivity.launch(this@LessenIntroActivity, lessenId, resource.resp, null)
                            }
                        }
                    })

                    // Every success emission rebinds the header and rebuilds the whole pager.
                    bindInfo(resource)
                    setupPager(resource)
                }
                State.FAILED -> {
                    BaseErrorHandler.handle(this, resource.error, R.string.network_error)
                }
                else -> {
                }
            }

        })

        lessenIntroViewModel.loadLessenDetail(lessenId)

        LiveFloatingBarManager.onNotify(LiveFloatingBarManager.Notify.videointro)
    }


    private fun bindInfo(resource: ResponseResource<LessenDetailBean>) {
        // Without data it returns before layout_info is made visible.
        val data = resource.resp?.data ?: return

        findViewById<TextView>(R.id.tv_title).text = data.courseName

        val infoString = getString(R.string.lessen_intro_finish_unit_info_progress, data.outCourseUnitCount)

        // The SpannableString carries no spans here; it only wraps the formatted text.
        val spannableString = SpannableString(infoString)

        findViewById<LinearLayout>(R.id.layout_info).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_info).text = spannableString

        val progressString = getString(R.string.lessen_intro_unit_attendance, data.learningProgress)

        findViewById<TextView>(R.id.tv_percent).text = progressString

    }

    private fun setupPager(resource: ResponseResource<LessenDetailBean>) {
        if (resource.resp == null || resource.resp.data == null) {
            return
        }

        val preferenceStore = PreferenceStore.forCurrentUser(this)

        val lessenDetailBean = resource.resp

        // The flag key uses the course id from the response, not the id from the intent.
        val noActionKey = LessenPreferenceName.lessenFirstEnterKey(lessenDetailBean.data.id)

        val firstEnter = preferenceStore.getBoolean(noActionKey, true)

        // The flag is cleared straight away, so any later successful load of this course, even
        // within the same session, opens on the video tab.
        preferenceStore.putBoolean(noActionKey, false)

        ImageLoader.loadBordered(this, findViewById<LexueImageView>(R.id.iv_cover), lessenDetailBean.data.coverUrl, 0, R.drawable.icon_default_course,
                ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp4),
                ResourceUtils.getColor(resources, R.color._EFF1F0),
                ResourceUtils.getDimensionPixelOffset(this, R.dimen.dp1).toFloat());

        val fragmentList = ArrayList<BaseLoadingFragment>()

        val tabList = ArrayList<String>()

        // Titles and fragments are paired by index, so both lists must be added in the same order.
        tabList.add(getString(R.string.intro))
        tabList.add(getString(R.string.lessen_video))
        tabList.add(getString(R.string.lessen_exercise))
        tabList.add(getString(R.string.lessen_attach))
        fragmentList.add(IntroFragment.newInstance(lessenDetailBean))
        fragmentList.add(CatalogueFragment.newInstance(lessenDetailBean))
        fragmentList.add(ExerciseCatalogueFragment.newInstance(lessenDetailBean))
        fragmentList.add(CoursewareCatalogueFragment.newInstance(lessenDetailBean))

        // drop the fragments of a previous adapter before replacing it
        if (findViewById<ViewPager>(R.id.view_pager).adapter != null
                && findViewById<ViewPager>(R.id.view_pager).adapter is Adapter) {
            // FragmentPagerAdapter keeps fragments it added in the FragmentManager and looks them
            // up by pager id and position. Without this removal, the new adapter would reattach
            // the old fragments that are still bound to the previous bean.
            val transaction = supportFragmentManager.beginTransaction()
            val currentAdapter = findViewById<ViewPager>(R.id.view_pager).adapter as Adapter
            if (currentAdapter.items.size > 0) {
                currentAdapter.items.indices.forEach {
                    transaction.remove(currentAdapter.items[it])
                }
            }
            transaction.commit()
            // Running the removal now ensures the old fragments are gone before the new adapter
            // instantiates its items.
            supportFragmentManager.executePendingTransactions()
        }
        findViewById<ViewPager>(R.id.view_pager).adapter = Adapter(fragmentList, tabList, supportFragmentManager)

        findViewById<SlidingTabLayout>(R.id.sliding_tab_layout).setViewPager(findViewById(R.id.view_pager))

        if (!firstEnter) {
            // Index 1 is the video tab; passing false switches to it without a scroll animation.
            findViewById<ViewPager>(R.id.view_pager).setCurrentItem(1, false)
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_lessen_intro
    }


    /**
     * The toolbar's home item acts as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The adapter holds prebuilt fragment instances, and getItem hands back the instance at that
     * index. titles must be at least as long as list, or getPageTitle throws.
     */
    class Adapter(private val list: List<BaseLoadingFragment>, private val titles: List<String>, fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return list[position]
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun getPageTitle(position: Int): CharSequence = titles[position]

        /**
         * items exposes the same list so setupPager and dispatchBean can reach the live fragments.
         */
        val items: List<BaseLoadingFragment>
            get() = list
    }


}
