package com.brinolia.nuta.home

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.AppTestBase
import com.brinolia.nuta.LauncherActivity
import com.brinolia.nuta.R
import com.brinolia.nuta.feature.home.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The home screen of an installed outlet, reached from the launcher; its tabs opened as a user taps them. */
abstract class HomeTestBase : AppTestBase() {
    lateinit var home: MainActivity

    /** startApp() up to the home screen; [setUp] runs on the installed outlet first. */
    fun startHome(setUp: () -> Unit = {}): MainActivity {
        installedOutlet()
        setUp()
        var a: Activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idle()
        while (a !is MainActivity) a = follow(shadowOf(a).nextStartedActivity)
        home = a
        return home
    }

    /** Taps a bottom navigation tab and returns the fragment it shows in the frame given. */
    fun tab(item: Int, frame: Int = R.id.frame3): Fragment? {
        home.click(item)
        return home.supportFragmentManager.findFragmentById(frame)
    }

    /** Taps a row (or the view [id] in it) of a list shown on the home screen, scrolled into view and laid out as on a screen. */
    fun RecyclerView.tapRow(position: Int, id: Int = R.id.container) {
        scrollToPosition(position)
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        val row = findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == View.NO_ID) row else row.findViewById<View>(id)).performClick()
        idle()
    }
}
