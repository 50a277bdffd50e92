/*
 * Timer callback that, on a new thread, releases the given SoundPool, nulls the SoundUtil's pool
 * reference and requests garbage collection, printing any exception.
 */
package com.brinolia.nuta.utils

import android.media.SoundPool

import java.util.TimerTask

class DelayedThreadStartTask(
    private val loadedPool: SoundPool,
    private val util: SoundUtil
) : TimerTask() {
    override fun run() {
        Thread {
            try {
                loadedPool.release()
                util.touchSoundPool = null
                System.gc()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }
}
