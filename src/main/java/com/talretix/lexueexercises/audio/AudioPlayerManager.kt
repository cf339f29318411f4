package com.talretix.lexueexercises.audio

/**
 * Every AudioPlayer that has not been released, so a screen can stop all exercise audio at once.
 */
object AudioPlayerManager {
    private val players = ArrayList<AudioPlayer>()

    fun add(player: AudioPlayer) {
        players.add(player)
    }

    fun remove(player: AudioPlayer) {
        players.remove(player)
    }

    /**
     * Stops whatever is playing; each player stays usable for the next play.
     */
    fun releaseAll() {
        ArrayList(players).forEach {
            if (it.isPlaying) {
                it.stop()
            }
        }
    }
}
