/*
 * Checks a customer's deposit on the tablet cashier. A money in entered for a picked customer
 * becomes their deposit and pays part of their next sale. recalculateCustomerDeposit gives back
 * the deposit that is freed when a sale is edited to use less. The tests build items and customers
 * through CustomersTestBase and move between screens through the drawer.
 */
package com.brinolia.nuta.customers

import android.view.View
import android.widget.EditText
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.finance.FinanceInPresenter
import com.brinolia.nuta.feature.finance.FinanceFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A customer's deposit on the tablet: a money in from the customer, then the customer's next sale. */
@RunWith(RobolectricTestRunner::class)
class CustomerDepositTest : CustomersTestBase() {
    private fun menu(id: Int) = home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0).also { idle() }

    @Test
    fun aMoneyInFromAPickedCustomerIsTheirDepositAndTheirNextSaleUsesIt() {
        item("Nasi Kotak", 41000.0)
        val budi = customer("Budi")
        options().apply { DepositPelanggan = 1 }.Save(ctx, false)
        cashier = openCashier()

        menu(R.id.nav_keuangan)
        // The money in form is the RightFragment child of the FinanceFragment in frame1.
        val form = (home.supportFragmentManager.findFragmentByTag("frame1") as FinanceFragment).childFragmentManager.findFragmentByTag("RightFragment")!!
        form.requireView().findViewById<View>(R.id.btnFinanceIn).performClick(); idle()
        form.requireView().findViewById<View>(R.id.btnChooseCustomer).performClick(); idle()
        val asked = shadowOf(home).nextStartedActivityForResult
        val list = follow(asked.intent)
        row(list.findViewById(R.id.recyclerView), "Budi").findViewById<View>(R.id.llContainer).performClick(); idle()
        // The picked customer is handed back to home with receiveResult, so the form gets Budi.
        shadowOf(home).receiveResult(asked.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent); idle()
        form.requireView().findViewById<EditText>(R.id.actvValue).setText("30000")
        form.requireView().findViewById<EditText>(R.id.actvNote).setText("Deposit pesta")
        form.requireView().findViewById<View>(R.id.btnSave).performClick(); idle()
        // Only the money in saved from the form is not IsAuto.
        val deposit = DBAdapter.getInstance(ctx).daortCashBankIn.queryForAll().single { !it.IsAuto }
        assertEquals(listOf(budi.RealCustomerID, 30000.0), listOf(deposit.CustomerID, deposit.Amount))

        menu(R.id.nav_kasir)
        cashier.tapItem("Nasi Kotak")
        cashier.receiptFragment!!.requireView().findViewById<View>(R.id.btnCustomer).performClick(); idle()
        val pick = follow(shadowOf(home).nextStartedActivity)
        row(pick.findViewById(R.id.recyclerView), "Budi").findViewById<View>(R.id.llContainer).performClick(); idle()
        cashier.pay { type(R.id.actvBayarTunai, "11000") }
        val sale = lastSale()
        // 41000 less Budi's 30000 deposit leaves 11000 to pay in cash, with 0 change.
        assertEquals(listOf(41000.0, 30000.0, 11000.0, 0.0), listOf(sale.Total, sale.customerDeposit, sale.CashPaymentAmount, sale.Change))
    }

    @Test
    fun anEditedSaleUsingLessDepositGivesTheRestBackToEachMoneyIn() {
        cashier = openCashier()
        val budi = customer("Budi")
        // two deposits of 100000: another sale used 30000 of the first, this sale 70000 of the first and 20000 of the second
        fun moneyIn(used: Double) = CashBankIn().apply {
            ReceivedFrom = "Budi"; Note = "Deposit"; Amount = 100000.0; IncomeType = 2
            CustomerID = budi.RealCustomerID; CustomerDeviceNo = budi.DeviceNo
            assertEquals("", addItem(ctx, options()))
            // DepositUsed is set after addItem and then saved with updateItem.
            DepositUsed = used
            assertEquals("", updateItem(ctx))
        }
        // The first money in is fully used, 30000 by another sale and 70000 by this one, while the
        // second has 20000 used by this one.
        moneyIn(100000.0)
        moneyIn(20000.0)
        // the sale is edited down to 50000 of deposit
        val sale = Sale().apply {
            CustomerID = budi.RealCustomerID; CustomerDeviceNo = budi.DeviceNo; IsEdit = true
            // Before the edit this sale used 90000 of deposit, 70000 plus 20000, and it now totals
            // 50000.
            customerDepositUsedBeforeEdited = 90000.0
            Total = 50000.0
            totalUseableCustomerDeposit = 110000.0
        }
        FinanceInPresenter.recalculateCustomerDeposit(ctx, sale)
        val deposits = DBAdapter.getInstance(ctx).daortCashBankIn.queryForAll().filter { !it.IsAuto }
        // The 40000 freed goes back as 20000 to the second money in, which drops to 0, and 20000
        // to the first, which drops to 80000: the other sale's 30000 plus this sale's 50000.
        assertEquals(listOf(80000.0, 0.0), deposits.map { it.DepositUsed })
    }
}
