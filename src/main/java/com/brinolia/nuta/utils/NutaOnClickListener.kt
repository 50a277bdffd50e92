package com.brinolia.nuta.utils

import android.media.SoundPool
import android.os.SystemClock
import android.view.View

/**
 * Debounces clicks: with isSingle set, a click within 1000 ms of the last accepted one is dropped.
 */
abstract class NutaOnClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (isSingle) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return
            }
            // The timestamp updates only on accepted clicks, so rapid tapping cannot extend the
            // block.
            mLastClickTime = SystemClock.elapsedRealtime()
        }
        onSingleClick(v)
        PlayTouchSound(v)
    }
    constructor()
    constructor(isSingle: Boolean) {
        this.isSingle = isSingle
    }
    private var mLastClickTime: Long = 0
    abstract fun onSingleClick(v: View?)
    /**
     * Defaults to true, so the no-argument constructor debounces.
     */
    var isSingle: Boolean = true
    internal var touchSoundPool: SoundPool? = null
    internal var touchSoundID: Int = 0
    fun PlayTouchSound(v: View?){
    }

}
