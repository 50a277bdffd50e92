/*
 * Checks what the phone cashier passes on: which tokens the printed receipt fills in, the code and
 * markup that a picked sale type gives the sale, and a customer's deposit from a money in, which
 * that customer's next sale uses. The tests share startCashier and the helpers of
 * CashierPhoneTestBase. They read the printed text from the Bluetooth recorder after waiting until
 * it contains Kembali.
 */
package com.brinolia.nuta.cashierphone

import android.app.Activity
import android.view.KeyCharacterMap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterCustomer
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the phone cashier hands on: the receipt's sale tokens, the picked sale type, a customer's deposit. */
@RunWith(RobolectricTestRunner::class)
class CashierPhoneJoinsTest : CashierPhoneTestBase() {
    @Test
    fun theReceiptCountsItsItemsOnlyWhenTurnedOnAndShowsNoTokenAsText() {
        startCashier { useBluetoothPrinter() }
        fun receipt(): String {
            // The recorder is cleared at each call, so the second receipt is read on its own.
            print.Print.clearSent()
            // The three Teh merge into one line and Kopi Reguler adds one more, so four units come
            // to 30000, paid with 50000.
            repeat(3) { pick("Teh") }
            pick("Kopi", variant = 0)
            payCash("50000")
            waitUntil("the receipt printed") { printedOnBluetooth().contains("Kembali") }
            return printedOnBluetooth()
        }

        /** A code typed key by key into the item search (the keys go where the focus is), then the search cleared. */
        fun code(text: String) = cashier.listItemPhoneFragment!!.requireView().findViewById<EditText>(R.id.etSearch).run {
            // Focus is taken first because the key events are sent to the root view, which passes
            // them on to the focused search box.
            requestFocus(); KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray()).forEach { rootView.dispatchKeyEvent(it) }
            // The search is cleared after each code so that it is empty when items are picked.
            idle(); setText(""); idle()
        }

        // the receipt's item count turned on by the cashier's code, then off again
        code("*567*7#")
        val counted = receipt()
        // The item count of 4 is the number of units: 3 Teh plus 1 Kopi.
        assertTrue(counted, counted.contains("Jumlah Item : 4"))
        code("*567*6#")
        val plain = receipt()
        // Once the count is off and no deposit is used, no raw token such as $CountProduct may
        // appear, and neither may the count line or the deposit line.
        assertFalse(plain, listOf("\$CountProduct", "[\$DepositUsed]", "[\$QRReview]", "Jumlah Item", "Deposit").any { plain.contains(it) })
    }

    @Test
    fun theSaleTypePickedOnThePhoneGivesTheSaleItsCodeAndMarkupPrice() {
        startCashier {
            val types = DBAdapter.getInstance(ctx).daortMasterOpsiMakan
            // Bungkus gets a 10 percent markup before the app starts.
            types.update(types.queryForAll().single { it.NamaOpsiMakan == "Bungkus" }.apply { MarkupPersen = 10.0 })
        }
        pick("Teh")
        cashier.listItemPhoneFragment!!.requireView().findViewById<View>(R.id.etTipePenjualan).performClick(); idle()
        val dialog = (home.supportFragmentManager.findFragmentByTag("ChooseSaleTypeDialog") as DialogFragment).requireView()
        dialog.findViewById<RecyclerView>(R.id.recyclerViewSaleType).row(R.id.txtSaleTypeName, "Bungkus").performClick(); idle()
        dialog.findViewById<View>(R.id.btnChoose).performClick(); idle()
        // Teh at 5000 with a 10 percent markup is 5500, paid exactly; the sale keeps Bungkus, the
        // value 2 in DineInOrTakeAway, and the markup on its line.
        payCash("5500")
        val sale = savedSale()
        assertEquals(listOf("Bungkus", 2, 5500.0, 10.0), listOf(sale.NamaOpsiMakan, sale.DineInOrTakeAway, sale.Total, sale.Details_Item.single().MarkupPercent))
    }

    @Test
    fun aMoneyInFromAPickedCustomerIsTheirDepositAndTheirNextSaleUsesIt() {
        lateinit var budi: MasterCustomer
        startCashier {
            item("Nasi Kotak", 41000.0)
            budi = MasterCustomer().apply { CustomerName = "Budi"; assertEquals("", addCustomer(ctx)) }
            useBluetoothPrinter { DepositPelanggan = 1 }
        }
        // Opens a drawer entry by its id, then runs idle.
        fun menu(id: Int) = home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0).also { idle() }
        fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick().also { idle() }
        /** Budi, picked in the customer list the screen opened. */
        fun pickBudi(list: Activity) {
            val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
            (0 until rows.adapter!!.itemCount).map { rows.row(it) }.single { it.findViewById<TextView>(R.id.tvName).text == "Budi" }
                .findViewById<View>(R.id.llContainer).performClick(); idle()
        }

        menu(R.id.nav_keuangan)
        (home.supportFragmentManager.findFragmentByTag("EventFinancePhoneDialog") as DialogFragment).click(R.id.tv_finance_in)
        val form = home.supportFragmentManager.findFragmentByTag("frame1")!!.also { it.click(R.id.btnAddFinance) }
        form.click(R.id.btnChooseCustomer2)
        val asked = shadowOf(home).nextStartedActivityForResult
        val list = follow(asked.intent)
        pickBudi(list)
        // The list's result code and intent are handed back to home with receiveResult, so the
        // form gets the picked customer.
        shadowOf(home).receiveResult(asked.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent); idle()
        form.requireView().findViewById<EditText>(R.id.actvValue).setText("30000")
        form.requireView().findViewById<EditText>(R.id.actvNote).setText("Deposit pesta")
        form.click(R.id.btn_simpan)
        // Only the money in saved from the form is not IsAuto, and it must belong to Budi and hold
        // 30000.
        val deposit = DBAdapter.getInstance(ctx).daortCashBankIn.queryForAll().single { !it.IsAuto }
        assertEquals(listOf(budi.RealCustomerID, 30000.0), listOf(deposit.CustomerID, deposit.Amount))

        // Riwayat, then Menu -> Aktivasi over it: the history is left without its view, and only the cashier takes
        // Budi (the history's receipt without a view threw, and an error no code takes ends the app on a device)
        val errors = mutableListOf<Throwable>()
        // Errors thrown on the test thread while switching screens are collected rather than
        // ending the run, and the handler is removed afterwards.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> errors += e }
        for (tab in listOf(R.id.menu_riwayat, R.id.menu_menu)) home.findViewById<View>(tab).performClick().also { idle() }
        home.supportFragmentManager.findFragmentByTag("frame3")!!.click(R.id.btnActivation)
        menu(R.id.nav_kasir)
        pick("Nasi Kotak")
        cashier.listItemPhoneFragment!!.click(R.id.edtBtnCustomer)
        pickBudi(follow(shadowOf(home).nextStartedActivity))
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(listOf<Throwable>(), errors)
        print.Print.clearSent()
        payCash("11000")
        val sale = savedSale()
        // 41000 less the 30000 deposit leaves 11000, paid in cash for 0 change.
        assertEquals(listOf(41000.0, 30000.0, 11000.0, 0.0), listOf(sale.Total, sale.customerDeposit, sale.CashPaymentAmount, sale.Change))
        waitUntil("the receipt printed") { printedOnBluetooth().contains("Kembali") }
        val receipt = printedOnBluetooth()
        // the deposit on a line of its own, under the total
        assertTrue(receipt, receipt.lines().any { it.startsWith("Deposit :    30.000") })
    }
}
