/*
 * Process-wide coordinator that keeps every attached LessenLiveFloatingBar in step. It holds two
 * bundles: a live course set by playLive, kept in memory only, and a last-played video set by
 * playVideo. The video is stored as JSON in per-user preferences and restored when the companion
 * object is first used. Each content change goes through refreshBars, which shows the course if
 * one is set, otherwise the saved video on the study page, otherwise hides the bars. Expand and
 * shrink actions go through refreshAnimation to every bar.
 */
package com.talretix.lexue.lessen.intro

import android.text.TextUtils
import com.talretix.lexue.main.GlobalContext
import com.talretix.lexuelibrary.utils.JsonUtil
import com.talretix.lexueui.preference.PreferenceStore
import com.talretix.lexueui.vo.LessenDetailBean
import com.talretix.lexueui.vo.LessenVideoBundle

class LiveFloatingBarManager {
    enum class Notify{
        study,
        timetable,
        videointro
    }

    enum class Action{
        expand,
        shrink
    }

    companion object {

        /**
         * Holds the bars currently attached to a window. addBar skips duplicates and removeBar
         * runs on detach.
         */
        val bars = arrayListOf<LessenLiveFloatingBar>()

        /**
         * When set, this takes precedence over the saved video in dispatchBundles.
         */
        private var courseBundle: LessenVideoBundle? = null

        private var liveBundle: LessenVideoBundle? = null

        private var notify: Notify = Notify.study

        /**
         * The last action is kept so that bars attached later take the same expanded or shrunk
         * state; it starts as expand.
         */
        private var action: Action = Action.expand

        /**
         * This runs once, when the companion object is first accessed. At that point no bar is
         * registered yet, so the refresh inside savePersistedBundle updates nothing.
         */
        init {
            // restore the last played video from preferences
            val context = GlobalContext.getApplicationContext()
            if (context != null) {
                val json = PreferenceStore.forCurrentUser(context).getString("shangyicidelubo", "")
                if (!TextUtils.isEmpty(json)) {
                    try {
                        val bundle = JsonUtil.fromJson(json!!, LessenVideoBundle::class.java)
                        if (bundle != null) {
                            savePersistedBundle(bundle)
                        }
                    } catch (e: Exception) {
                        // Unparseable JSON is logged and ignored, which leaves no saved video.
                        e.printStackTrace()
                    }

                }
            }
        }

        private fun savePersistedBundle(bundle: LessenVideoBundle) {
            // The bundle is set in memory before persisting, so the bars still update when there
            // is no context or serialization returns null.
            liveBundle = bundle
            val context = GlobalContext.getApplicationContext()
            if (context != null) {
                val json = JsonUtil.toJson(bundle)
                if (json != null) {
                    PreferenceStore.forCurrentUser(context).putString("shangyicidelubo", json)
                }
            }
            refreshBars()
        }

        private fun dispatchBundles(courseBundle: LessenVideoBundle?, liveBundle: LessenVideoBundle?) {
            // Precedence is course first, then video, then hidden, and the same content goes to
            // every bar.
            if (courseBundle != null) {
                for (bar in bars) {
                    bar.showCourse(courseBundle)
                }
            } else if (liveBundle != null) {
                for (bar in bars) {
                    bar.showVideo(liveBundle)
                }
            } else {
                for (bar in bars) {
                    bar.hide()
                }
            }
        }

        private fun refreshBars() {
            val courseBundle = LiveFloatingBarManager.courseBundle
            // the saved video is only offered on the study page
            val liveBundle = if (notify == Notify.study) LiveFloatingBarManager.liveBundle else null
            dispatchBundles(courseBundle, liveBundle)
        }

        fun addBar(bar: LessenLiveFloatingBar) {
            if (!bars.contains(bar)) {
                bars.add(bar)
            }
            // All bars are refreshed, not only the new one. The animation refresh makes the new
            // bar match the current action, and it jumps there because its canAnimate is false.
            refreshBars()
            refreshAnimation()
        }

        fun removeBar(bar: LessenLiveFloatingBar) {
            // No refresh is needed, since the removed bar is no longer shown.
            bars.remove(bar)
        }

        fun onAction(action: Action){
            // The action is stored so that bars attached later pick it up in addBar.
            this.action = action
            refreshAnimation()
        }

        fun onNotify(notify: Notify){
            this.notify = notify
            refreshBars()
        }

        fun playVideo(cover: String, title: String, courseId: Long,
                      data: LessenDetailBean?, video: LessenDetailBean.DataBean.CourseUnitListBean.VideoResourceListBean?) {
            val bundle = LessenVideoBundle()
            bundle.setCover(cover)
            bundle.setTitle(title)
            bundle.setCourseId(courseId)
            bundle.setData(data)
            bundle.setSelectedVideo(video)
            // The new video replaces and persists the saved one, but it is only shown while no
            // live course is set.
            savePersistedBundle(bundle)
        }

        fun playLive(cover: String, title: String, info: String, courseId: Long,
                     url: String) {
            val bundle = LessenVideoBundle()
            bundle.setCover(cover)
            bundle.setTitle(title)
            bundle.setInfo(info)
            bundle.setCourseId(courseId)
            // The course is kept in memory only, so it is gone after the process restarts, unlike
            // the saved video.
            courseBundle = bundle
            refreshBars()
        }

        fun clear() {
            liveBundle = null
            val context = GlobalContext.getApplicationContext()
            if (context != null) {
                // Overwriting the stored JSON means the next init finds nothing to restore.
                PreferenceStore.forCurrentUser(context).putString("shangyicidelubo", "")
            }
            refreshBars()
        }


        /**
         * The saved video was played to its end, so the bar shows it as fully learned.
         */
        fun onVideoEnd() {
            val bundle = liveBundle ?: return
            // Nothing happens when there is no saved video. If it has no selected video, the
            // bundle is still persisted and refreshed, with no progress change.
            bundle.selectedVideo?.videoProgress = 100
            savePersistedBundle(bundle)
        }

        fun clearCourse(){
            courseBundle = null
            // The bars fall back to the saved video, on the study page, or else are hidden.
            refreshBars()
        }

        fun refreshAnimation() {
            for (bar in bars) {
                if (action == Action.expand) {
                    // Each bar decides for itself whether to spring or jump, based on its own
                    // canAnimate flag.
                    bar.expand()
                } else if (action == Action.shrink) {
                    bar.shrink()
                }
            }
        }
    }
}
