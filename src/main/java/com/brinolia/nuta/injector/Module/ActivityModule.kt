/*
 * Dagger module handing out the activity it was built with, both as a plain Activity and as an
 * ActivityContext-qualified Context.
 */
package com.brinolia.nuta.injector.Module

import android.app.Activity
import android.content.Context

import com.brinolia.nuta.injector.Annotation.ActivityContext

import dagger.Module
import dagger.Provides

@Module
class ActivityModule(private val activity: Activity) {
    @Provides
    internal fun provideActivity(): Activity {
        return activity
    }

    @Provides
    @ActivityContext
    internal fun provideContext(): Context {
        return activity
    }
}
