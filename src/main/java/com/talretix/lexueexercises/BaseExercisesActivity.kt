/*
 * Base activity for exercise screens that lets views and helpers sign up for events the activity
 * receives. Three lists hold them. Result callbacks get every onActivityResult after the
 * superclass has handled it. State listeners are handed to subclasses through getStateListeners.
 * ExercisesChangeListener entries get notifyChanged when the activity pauses or when pauseAudio or
 * stopAudio is called. A result callback or state listener is added only once, but the same audio
 * player can be added twice and is then notified twice.
 */
package com.talretix.lexueexercises

import android.content.Intent
import com.talretix.lexueui.BaseLoadingActivity

/**
 * Exercise相关的应用中的Activity的基类
 */
abstract class BaseExercisesActivity : BaseLoadingActivity() {
    private val audioPlayers: ArrayList<ExercisesChangeListener> = ArrayList()
    private val activityResultCallbacks = ArrayList<ActivityResultCallback>()
    private val stateListeners = ArrayList<StateListener>()

    interface ActivityResultCallback {
        /**
         * 在Activity的onActivityResult中回调
         */
        fun onResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    interface StateListener {
        fun onStateChanged(changed: Boolean)
    }

    private fun releaseAudioPlayers() {
        audioPlayers.forEach { it.notifyChanged() }
    }

    protected fun getStateListeners(): ArrayList<StateListener> {
        return stateListeners
    }

    fun addActivityResultCallback(activityResultCallback: ActivityResultCallback) {
        if (!activityResultCallbacks.contains(activityResultCallback))
            activityResultCallbacks.add(activityResultCallback)
    }

    fun addStateListener(listener: StateListener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener)
        }
    }

    fun addAudioPlayer(audioPlayer: ExercisesChangeListener) {
        audioPlayers.add(audioPlayer)
    }


    fun removeActivityResultCallback(activityResultCallback: ActivityResultCallback) {
        activityResultCallbacks.remove(activityResultCallback)
    }

    fun removeStateListener(listener: StateListener) {
        stateListeners.remove(listener)
    }

    fun removeAudioPlayer(audioPlayer: ExercisesChangeListener) {
        audioPlayers.remove(audioPlayer)
    }

    fun pauseAudio() {
        releaseAudioPlayers()
    }

    fun stopAudio() {
        releaseAudioPlayers()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every registered callback sees each result, whatever its requestCode, so each callback
        // must pick out its own requests.
        activityResultCallbacks.forEach {
            it.onResult(requestCode, resultCode, data)
        }
    }

    override fun onPause() {
        super.onPause()
        // This runs after super.onPause, so leaving the screen notifies every registered audio
        // player.
        releaseAudioPlayers()
    }
}
