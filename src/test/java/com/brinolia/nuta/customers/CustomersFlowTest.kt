package com.brinolia.nuta.customers

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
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
}
