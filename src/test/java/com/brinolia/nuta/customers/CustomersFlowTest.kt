package com.brinolia.nuta.customers

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.utils.util
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the customer and tax jobs lead to at the cashier and in the cloud. */
@RunWith(RobolectricTestRunner::class)
class CustomersFlowTest : CustomersTestBase() {
    @Test
    fun aTaxAddedInTheSettingsIsAddedToTheNextSale() {
        item("Kopi", 10000.0)
        val page = cashierSetting("Pajak")
        page.requireView().findViewById<View>(R.id.btnAddTax).performClick(); idle()
        val add = page.childFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView()
        add.findViewById<EditText>(R.id.etName).setText("PPN"); add.findViewById<EditText>(R.id.etProcentase).setText("10")
        add.findViewById<View>(R.id.btnSave).performClick(); idle()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_kasir, 0); idle()
        cashier.tapItem("Kopi")
        cashier.pay { type(R.id.actvBayarTunai, "11000") }
        assertEquals(11000.0, lastSale().Total, 0.0)
    }

    @Test
    fun aPaidSaleShowsInTheCustomersHistory() {
        startServer()
        item("Kopi", 10000.0); customer("Budi")
        val list = customers()
        row(list.findViewById(R.id.recyclerView), "Budi").findViewById<View>(R.id.llContainer).performClick(); idle()
        cashier.tapItem("Kopi")
        cashier.pay { type(R.id.actvBayarTunai, "10000") }
        waitUntil("the sale's upload") { server!!.rows("1", "saleitemdetail").isNotEmpty() }
        cashier.receiptFragment!!.requireView().findViewById<View>(R.id.btnCustomer).performClick(); idle()
        val again = follow(shadowOf(home).nextStartedActivity)
        row(again.findViewById(R.id.recyclerView), "Budi").findViewById<View>(R.id.btnHistory).performClick(); idle()
        val history = again.findViewById<RecyclerView>(R.id.recyclerViewCustomerHistory)
        waitUntil("Budi's history") { history.adapter!!.itemCount > 0 }
        assertEquals(true, row(history, "Kopi").shows("10.000"))
    }

    @Test
    fun aDigitalPaymentShowsItsQrAndThePaidNoticeFinishesTheSale() {
        item("Kopi", 10000.0)
        // the e-wallet account and QR the cloud hands an outlet whose digital payments are active
        MasterCashBankAccount().apply { AccountName = "QRIS"; BankName = "QRIS"; AccountNumber = "9360"; AccountType = 2; IsDigitalPayment = true; assertEquals("", addItem(ctx)) }
        DBAdapter.getInstance(ctx).daoMasterDigitalPayment.create(MasterDigitalPayment(0, 1, "QRIS", "00020101021126", "", "", "1"))
        cashier = openCashier()
        cashier.tapItem("Kopi")
        cashier.listItemFragment!!.requireView().findViewById<View>(R.id.fabPay).performClick(); idle()
        val wallets = cashier.paymentFragment!!.requireView().findViewById<RecyclerView>(R.id.recyclerDigitalPayment)
        wallets.scrollToPosition(0); idle()
        wallets.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); idle()
        val qr = (home.supportFragmentManager.findFragmentByTag("SHOW_QR") as QRCodeDialog).requireView()
        assertEquals("Rp10.000", qr.findViewById<TextView>(R.id.tvQrAmount).text.toString().replace(" ", ""))
        // what the app broadcasts when the cloud's notice of the settled payment arrives
        ctx.sendBroadcast(Intent(util.ROOT_PACKAGE + ".gopaynotification").setPackage(ctx.packageName)
            .putExtra("DataTag", "gopaynotification").putExtra("transaction_status", "settlement")); idle()
        assertEquals(10000.0, lastSale().BankPaymentAmount, 0.0)
    }
}
