package com.brinolia.nuta.cashier

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import android.widget.EditText
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.cashier.PaymentFragment
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.AppTestBase
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.home.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The tablet cashier (smallest width 800dp), reached from the app's start on an installed outlet. */
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
abstract class CashierTestBase : AppTestBase() {
    lateinit var home: MainActivity

    fun item(name: String, price: Double): MasterItem = MasterItem(ctx, options()).apply {
        ItemName = name; Unit = "PCS"; SellPrice = price
        assertEquals("", addItem(ctx))
    }

    fun openCashier(): CashierFragment {
        installedOutlet()
        home = startApp() as MainActivity
        return home.supportFragmentManager.findFragmentByTag("frame") as CashierFragment
    }

    fun CashierFragment.items(): RecyclerView = listItemFragment!!.requireView().findViewById(R.id.recyclerView)

    fun View.shows(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    /** The row of [list] showing [text], scrolled into view (lists load in the background). */
    fun row(list: RecyclerView, text: String): View {
        var row: View? = null
        waitUntil("a row showing $text") {
            row = (0 until list.adapter!!.itemCount).firstNotNullOfOrNull {
                list.scrollToPosition(it); idle()
                list.findViewHolderForAdapterPosition(it)?.itemView?.takeIf { v -> v.shows(text) }
            }
            row != null
        }
        return row!!
    }

    /** Taps the item showing [name] in the cashier's item list. */
    fun CashierFragment.tapItem(name: String) {
        row(items(), name).performClick(); idle()
    }

    fun CashierFragment.view(id: Int): View = requireView().findViewById(id)

    /** Pays the current sale: the pay button, then [how] on the payment screen, then its pay button. */
    fun CashierFragment.pay(how: PaymentFragment.() -> Unit) {
        listItemFragment!!.requireView().findViewById<View>(R.id.fabPay).performClick(); idle()
        paymentFragment!!.how(); idle()
        paymentFragment!!.requireView().findViewById<View>(R.id.btnBayar).performClick(); idle()
    }

    fun PaymentFragment.type(id: Int, text: String) = requireView().findViewById<EditText>(id).setText(text)

    /** The last sale stored in the database, with its items. */
    fun lastSale(): Sale = DBAdapter.getInstance(ctx).daortSale.queryForAll().last().let {
        Sale().getSaleByID(ctx, it.TransactionID)
    }

    /** The shown fragment of type [T], wherever the screens put it. */
    inline fun <reified T : Fragment> shown(): T = all(home.supportFragmentManager).filterIsInstance<T>().single()

    fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
}
