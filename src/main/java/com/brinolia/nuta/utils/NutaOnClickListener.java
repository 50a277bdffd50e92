package com.brinolia.nuta.utils;

import android.media.SoundPool;
import android.os.SystemClock;
import android.view.View;

/**
 * Debounces clicks: with isSingle set, a click within 1000 ms of the last accepted one is dropped.
 * Java, so that Kotlin subclasses may override onSingleClick with View or View? (both forms are used).
 */
public abstract class NutaOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (isSingle) {
            if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                return;
            }
            // The timestamp updates only on accepted clicks, so rapid tapping cannot extend the
            // block.
            mLastClickTime = SystemClock.elapsedRealtime();
        }
        onSingleClick(v);
        PlayTouchSound(v);
    }
    public NutaOnClickListener() {
    }
    public NutaOnClickListener(boolean isSingle) {
        this.isSingle = isSingle;
    }
    private long mLastClickTime = 0;
    public abstract void onSingleClick(View v);
    /**
     * Defaults to true, so the no-argument constructor debounces.
     */
    private boolean isSingle = true;
    public boolean isSingle() { return isSingle; }
    public void setSingle(boolean single) { isSingle = single; }
    SoundPool touchSoundPool = null;
    int touchSoundID = 0;
    public void PlayTouchSound(View v){
    }

}
