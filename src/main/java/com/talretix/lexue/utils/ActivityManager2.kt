/*
 * Tracks live activities through the activity lifecycle: each created activity is added to a set
 * and removed when destroyed. finishAll and finishOthers use that set to close screens, as logout
 * does. The callbacks only arrive once this is registered on the Application. The single shared
 * instance is created lazily.
 */
package com.talretix.lexue.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import com.talretix.lexuelibrary.utils.LogUtils

class ActivityManager2 : Application.ActivityLifecycleCallbacks {

    companion object {
        val instance by lazy { ActivityManager2() }
    }

    /**
     * A HashSet, so the order in which activities are finished is not defined; it is read and
     * changed from lifecycle callbacks, which arrive on the main thread.
     */
    private val activities = HashSet<Activity>()

    fun finishAll() {
        activities.forEach { activity ->
            activity.finish()
        }
        // Cleared right away because the destroy callbacks come later; their removals then find
        // nothing to remove.
        activities.clear()
    }

    // Finishes every tracked activity except those whose class has the given canonical name
    fun finishOthers(canonicalName: String?) {
        // A null or empty name finishes everything, and the loop below then runs over the emptied
        // set and leaves it empty.
        if (canonicalName.isNullOrEmpty()) {
            finishAll()
        }
        // Matching activities are set aside and put back after clearing, so the set ends up
        // holding only them. With Main, Settings and Login tracked and LoginActivity's name given,
        // Main and Settings finish and only Login stays.
        val others = HashSet<Activity>()
        activities.forEach { activity ->
            if (TextUtils.equals(activity.javaClass.canonicalName, canonicalName)) {
                others.add(activity)
            } else {
                activity.finish()
            }
        }
        activities.clear()
        activities.addAll(others)
    }

    override fun onActivityPaused(activity: Activity?) {
    }

    override fun onActivityResumed(activity: Activity?) {
    }

    override fun onActivityStarted(activity: Activity?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
        activity ?: return
        LogUtils.verbose("LexueActivityManager", "before remove activity, activity set size is ${activities.size}")
        activities.remove(activity)
        LogUtils.verbose("LexueActivityManager", "remove activity, activity set size is ${activities.size}")
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityStopped(activity: Activity?) {
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        activity ?: return
        activities.add(activity)
    }
}
