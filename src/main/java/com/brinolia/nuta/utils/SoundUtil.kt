/*
 * Holds touch-sound state: TouchSoundLoadListener records the sample ID and plays through
 * touchSoundPool, which DelayedThreadStartTask later sets to null.
 */
package com.brinolia.nuta.utils

import android.content.Context
import android.media.SoundPool

class SoundUtil(internal var context: Context?) {
    internal var touchSoundPool: SoundPool? = null
    internal var touchSoundID = 0

    fun PlayTouchSound() {
    }
}
