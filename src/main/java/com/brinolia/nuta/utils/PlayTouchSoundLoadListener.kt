/*
 * Once a sample finishes loading, stores its id on the listener, plays it once at full volume
 * through listener.touchSoundPool, and schedules DelayedReleaseTask to release pool one second
 * later.
 */
package com.brinolia.nuta.utils

import android.media.SoundPool

import java.util.Timer

class PlayTouchSoundLoadListener(
    private val listener: NutaOnClickListener,
    private val pool: SoundPool
) : SoundPool.OnLoadCompleteListener {
    override fun onLoadComplete(soundPool: SoundPool?, sampleId: Int, status: Int) {
        try {
            listener.touchSoundID = sampleId
            listener.touchSoundPool?.play(sampleId, 1f, 1f, 1, 0, 1f)
            Timer().schedule(DelayedReleaseTask(pool, listener), 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
