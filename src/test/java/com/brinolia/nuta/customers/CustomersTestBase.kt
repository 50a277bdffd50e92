/*
 * Provides the helpers the customer tests share on top of CashierTestBase's tablet cashier. They
 * seed customers, open the customer activity from the receipt, and open a page of the cashier
 * settings from the drawer. Both openers call openCashier and store it in cashier, which the tests
 * then use to tap items and pay. Views are found by their text through a depth-first search, and
 * each opener walks up from the label to the clickable row before tapping it.
 */
package com.brinolia.nuta.customers

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.cashier.CashierTestBase
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.setting.SettingFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** The tablet cashier of CashierTestBase; the customer list its receipt opens, the cashier settings its drawer opens. */
abstract class CustomersTestBase : CashierTestBase() {
    /**
     * Set only by customers(), cashierSetting or a test itself; reading it before one of these
     * runs throws UninitializedPropertyAccessException.
     */
    lateinit var cashier: CashierFragment

    fun customer(name: String, phone: String = "") =
        MasterCustomer().apply { CustomerName = name; CustomerPhone = phone; assertEquals("", addCustomer(ctx)) }

    /**
     * single throws when no customer, or more than one, has exactly this name.
     */
    fun stored(name: String): MasterCustomer = MasterCustomer().getListCustomer(ctx).single { it.CustomerName == name }

    /** The customer list the receipt's customer button opens. */
    fun customers(): Activity {
        cashier = openCashier()
        cashier.receiptFragment!!.requireView().findViewById<View>(R.id.btnCustomer).performClick(); idle()
        return follow(shadowOf(home).nextStartedActivity)
    }

    /**
     * Searches depth-first in pre-order and returns the first view, including v itself, that
     * matches; it returns null when none does.
     */
    fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    /**
     * Matches the whole text exactly; when nothing matches, the error lists every TextView text
     * found, to show what the screen did hold.
     */
    fun View.label(text: String): View = checkNotNull(find(this) { it is TextView && it.text == text }) {
        // The matcher collects each text and then returns false, so the search visits the whole
        // tree.
        val all = ArrayList<String>(); find(this) { if (it is TextView) all += it.text.toString(); false }; "no $text in $all" }

    /** The cashier settings' row [label] (Diskon, Pajak) opened from the drawer; returns its page. */
    fun cashierSetting(label: String): Fragment {
        cashier = openCashier()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_pengaturan, 0); idle()
        val s = home.supportFragmentManager.findFragmentByTag("frame1") as SettingFragment
        var row = s.requireView().label("Kasir")
        // Climbs from the Kasir label to the enclosing container, the view that handles the tap.
        while (row.id != R.id.container) row = row.parent as View
        row.performClick(); idle()
        val page = s.childFragmentManager.findFragmentById(R.id.frameSettingRight)!!
        // Diskon is reached at position 0 and any other label by scrolling to position 4, so that
        // its row is laid out before it is searched.
        page.requireView().findViewById<RecyclerView>(R.id.rvSettingCashier).scrollToPosition(if (label == "Diskon") 0 else 4); idle()
        row = page.requireView().label(label)
        while (row.id != R.id.llItemChildContainer) row = row.parent as View
        row.performClick(); idle()
        // The chosen setting's page is the fragment placed in frameCashier inside the cashier
        // settings page.
        return page.childFragmentManager.findFragmentById(R.id.frameCashier)!!
    }
}
