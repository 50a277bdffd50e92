package com.brinolia.nuta.cashierphone

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.AppTestBase
import com.brinolia.nuta.LauncherActivity
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterItemDetailModifier
import com.brinolia.nuta.dataclass.MasterModifier
import com.brinolia.nuta.dataclass.MasterModifierDetail
import com.brinolia.nuta.dataclass.MasterVariant
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.cashierphone.CashierPhoneFragment
import com.brinolia.nuta.feature.home.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The phone cashier as the home screen shows it (Robolectric's default screen is a phone), with a menu of
 * a plain item and one with two variants and an extra.
 */
abstract class CashierPhoneTestBase : AppTestBase() {
    lateinit var home: MainActivity
    lateinit var cashier: CashierPhoneFragment

    fun item(name: String, price: Double, change: MasterItem.() -> Unit = {}) =
        MasterItem(ctx, options()).apply { ItemName = name; Unit = "PCS"; SellPrice = price; change(); assertEquals("", addItem(ctx)) }

    /** The app from its launcher to the home screen, its cashier the phone one; [setUp] runs on the installed outlet first. */
    fun startCashier(setUp: () -> Unit = {}) {
        installedOutlet()
        item("Teh", 5000.0)
        val topping = MasterModifier().apply {
            ModifierName = "Taburan"
            Detail_Modifier = listOf("Keju" to 3000.0, "Coklat" to 2000.0).map { (n, p) -> MasterModifierDetail().apply { ChoiceName = n; ChoicePrice = p } }
            assertEquals("", addItem(ctx))
        }
        item("Kopi", 15000.0) {
            Details_Varian = listOf("Reguler" to 15000.0, "Besar" to 20000.0).map { (n, p) -> MasterVariant().apply { VarianName = n; SellPrice = p; IsReguler = n == "Reguler" } }
            Details_Modifier = listOf(MasterItemDetailModifier().apply { ModifierID = topping.RealModifierID; ModifierDeviceNo = topping.DeviceNo })
        }
        options().apply { PriceVariation = true }.Save(ctx, false)
        setUp()
        // the launcher's chain ends at home
        var a: Activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get().also { idle() }
        while (a !is MainActivity) a = follow(shadowOf(a).nextStartedActivity)
        home = a
        cashier = home.supportFragmentManager.findFragmentByTag("frame") as CashierPhoneFragment
    }

    fun RecyclerView.row(position: Int): View {
        scrollToPosition(position); measure(0, 0); layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun RecyclerView.row(text: Int, name: String): View =
        (0 until adapter!!.itemCount).map { row(it) }.single { it.findViewById<TextView>(text).text == name }

    val items: RecyclerView get() = cashier.listItemPhoneFragment!!.requireView().findViewById(R.id.recyclerView)

    /** Taps an item of the list; one with variants or extras opens the variant dialog, where [variant] and [extra] are picked. */
    fun pick(name: String, variant: Int? = null, extra: Int? = null) {
        items.row(R.id.tvItemNameGrid, name).performClick(); idle()
        if (variant == null && extra == null) return
        val dialog = home.supportFragmentManager.findFragmentByTag("ChooseVariantDialog") as DialogFragment
        val v = dialog.requireView()
        variant?.let { v.findViewById<RecyclerView>(R.id.recyclerViewVariant).row(it).findViewById<View>(R.id.llNameAndPrice).performClick(); idle() }
        extra?.let { v.findViewById<RecyclerView>(R.id.recyclerViewTopping).row(0).findViewById<RecyclerView>(R.id.recyclerViewDetail).row(it).performClick(); idle() }
        v.findViewById<View>(R.id.btnSaveItem).performClick(); idle()
    }

    /** The receipt from the total bar, then its pay button: the payment page. */
    fun toPayment(): View {
        cashier.listItemPhoneFragment!!.requireView().findViewById<View>(R.id.rlTotal).performClick(); idle()
        cashier.receiptFragment!!.requireView().findViewById<View>(R.id.btnBayar).performClick(); idle()
        return cashier.paymentFragment!!.requireView()
    }

    fun payCash(amount: String) = toPayment().apply {
        findViewById<EditText>(R.id.actvBayarTunai).setText(amount); idle()
        findViewById<View>(R.id.btnBayar).performClick(); idle()
    }

    /** The sale saved in the database, with its details. */
    fun savedSale(): Sale = DBAdapter.getInstance(ctx).daortSale.queryForAll().single()
        .let { Sale().getSaleByIdAndDevno(ctx, it.RealTransactionID, it.DeviceNo, true) }
}
