/*
 * Timer task that releases the given SoundPool on a new thread, clears the listener's
 * touchSoundPool, then requests garbage collection; exceptions are only printed.
 */
package com.brinolia.nuta.utils

import android.media.SoundPool

import java.util.TimerTask

class DelayedReleaseTask(
    private val pool: SoundPool,
    private val listener: NutaOnClickListener
) : TimerTask() {
    override fun run() {
        Thread {
            try {
                pool.release()
                listener.touchSoundPool = null
                System.gc()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }
}
