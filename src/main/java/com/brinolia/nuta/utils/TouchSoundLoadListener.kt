/*
 * When a sound finishes loading, records its sample ID, plays it once through the SoundUtil's
 * current pool, and schedules DelayedThreadStartTask to release loadedPool one second later.
 */
package com.brinolia.nuta.utils

import android.media.SoundPool

import java.util.Timer

class TouchSoundLoadListener(
    private val util: SoundUtil,
    private val loadedPool: SoundPool
) : SoundPool.OnLoadCompleteListener {
    override fun onLoadComplete(
        soundPool: SoundPool?,
        sampleId: Int,
        status: Int
    ) {
        try {
            util.touchSoundID = sampleId
            // Plays at full left and right volume, priority 1, no loop, normal rate; if
            // touchSoundPool is null, nothing plays.
            util.touchSoundPool?.play(sampleId, 1f, 1f, 1, 0, 1f)
            val timer = Timer()
            timer.schedule(DelayedThreadStartTask(loadedPool, util), 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
