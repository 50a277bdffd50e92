package com.brinolia.nuta.home

import android.app.Activity
import androidx.fragment.app.Fragment
import com.brinolia.nuta.LauncherActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.brinolia.nuta.AppTestBase
import com.brinolia.nuta.R
import com.brinolia.nuta.feature.home.MainActivity

/** The home screen of an installed outlet, reached from the launcher; its tabs opened as a user taps them. */
abstract class HomeTestBase : AppTestBase() {
    lateinit var home: MainActivity

    fun startHome(): MainActivity {
        installedOutlet()
        var a: Activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idle()
        while (a !is MainActivity) a = follow(shadowOf(a).nextStartedActivity)
        home = a
        println("T next " + shadowOf(a).nextStartedActivity)
        return home
    }

    /** Taps a bottom navigation tab and returns the fragment it shows in the frame given. */
    fun tab(item: Int, frame: Int = R.id.frame3): Fragment? {
        home.click(item)
        return home.supportFragmentManager.findFragmentById(frame)
    }
}
