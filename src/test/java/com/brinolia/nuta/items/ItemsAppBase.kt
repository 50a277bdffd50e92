package com.brinolia.nuta.items

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.AppTestBase
import com.brinolia.nuta.R
import com.brinolia.nuta.LauncherActivity
import org.robolectric.Robolectric
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.stock.StokFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** The items and stock jobs start from the home screen of an installed outlet, on the tablet it is built for. */
abstract class ItemsAppBase : AppTestBase() {

    fun home(change: GoposOptions.() -> Unit = {}): MainActivity {
        installedOutlet()
        assertEquals("", options().apply(change).Save(ctx, false))
        // as startApp(), stopping at home
        var a: Activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idle()
        while (a !is MainActivity) {
            val next = shadowOf(a).nextStartedActivity
            a = follow(next)
        }
        return a
    }

    /** The stand-in server; its port may still be held for a moment by another run's. */
    fun startStubServer() {
        val end = System.currentTimeMillis() + 180000
        while (server == null) try {
            startServer()
        } catch (e: java.net.BindException) {
            if (System.currentTimeMillis() > end) throw e
            Thread.sleep(200)
        }
    }

    /** Picks a menu of the home screen's drawer. */
    fun MainActivity.menu(id: Int) {
        findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        idle()
    }

    fun MainActivity.stock(): StokFragment {
        menu(R.id.nav_stock)
        return stokFragment
    }

    /** The screen a click of the fragment's view starts. */
    fun Fragment.open(id: Int): Activity {
        requireView().findViewById<View>(id).performClick()
        idle()
        return follow(shadowOf(requireActivity()).nextStartedActivity)
    }

    fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick().also { idle() }

    fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        idle()
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun RecyclerView.clickRow(position: Int) = row(position).performClick().also { idle() }

    fun stockItem(name: String, purchasePrice: Double = 0.0): MasterItem = MasterItem(ctx, options()).apply {
        ItemName = name
        Unit = "PCS"
        PurchasePrice = purchasePrice
        IsProduct = false
        assertEquals("", addItem(ctx))
    }
}
