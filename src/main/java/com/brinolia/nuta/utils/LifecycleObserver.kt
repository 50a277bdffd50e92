/*
 * Mirrors the observed owner's resume, pause and destroy into BaseApplication's isAppOnForeground
 * and isAppDestroyed through postValue; resume and pause both clear the destroyed flag, and
 * destroy leaves the foreground flag as pause set it.
 */
package com.brinolia.nuta.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.brinolia.nuta.base.BaseApplication

class LifecycleObserver : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        BaseApplication.isAppOnForeground.postValue(true)
        BaseApplication.isAppDestroyed.postValue(false)
    }
    override fun onPause(owner: LifecycleOwner) {
        BaseApplication.isAppOnForeground.postValue(false)
        BaseApplication.isAppDestroyed.postValue(false)
    }
    override fun onDestroy(owner: LifecycleOwner) {
        BaseApplication.isAppDestroyed.postValue(true)
    }
}
