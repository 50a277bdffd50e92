package com.brinolia.nuta.finance

import android.app.Dialog
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.AppTestBase
import com.brinolia.nuta.R
import com.brinolia.nuta.feature.home.MainActivity
import com.google.android.material.navigation.NavigationView

/** The home screen of an installed outlet, and its menus and dialogs as the app opens them. */
abstract class FinanceTestBase : AppTestBase() {
    lateinit var home: MainActivity

    protected var homeScreen: org.robolectric.android.controller.ActivityController<MainActivity>? = null

    fun startHome(setup: com.brinolia.nuta.dataclass.GoposOptions.() -> Unit = {}): MainActivity {
        installedOutlet()
        options().apply(setup).Save(ctx, false)
        var a: android.app.Activity = org.robolectric.Robolectric.buildActivity(com.brinolia.nuta.LauncherActivity::class.java).setup().get()
        idle()
        while (true) {
            val next = org.robolectric.Shadows.shadowOf(a).nextStartedActivity
            if (next.component?.className == MainActivity::class.java.name) break
            a = follow(next)
        }
        homeScreen = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        home = homeScreen!!.get()
        return home
    }

    /** The home screen ends as the app's does, so its listeners of the app-wide event bus go with it. */
    @org.junit.After
    fun closeHome() {
        homeScreen?.pause()?.stop()?.destroy()
    }

    /** Picks an entry of the home screen's side menu. */
    fun menu(id: Int) {
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        idle()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> shown(tag: String): T = home.supportFragmentManager.findFragmentByTag(tag) as T

    fun Fragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)
    fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick().also { idle() }
    fun Dialog.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    /** The stand-in server on its port, once other runs on this machine have let it go. */
    fun startSharedServer() {
        val end = System.currentTimeMillis() + 300_000
        while (server == null) {
            try {
                startServer()
            } catch (e: java.net.BindException) {
                check(System.currentTimeMillis() < end) { "the stand-in server's port stays taken" }
                Thread.sleep(500)
            }
        }
    }

    /** Waits longer than AppTestBase does, for the sync worker's run. */
    fun waitUntil(what: String, seconds: Int, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(100)
            idle()
        }
    }

    /** A row of a list, laid out as the screen draws it. */
    fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 800, 20000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    val DialogFragment.root: View get() = dialog?.window?.decorView ?: requireView()
}
