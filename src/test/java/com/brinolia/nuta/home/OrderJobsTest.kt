package com.brinolia.nuta.home

import android.content.DialogInterface
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.feature.cashierphone.CashierPhoneFragment
import com.brinolia.nuta.feature.history.HistoryPhoneFragment
import com.brinolia.nuta.feature.order.OrderActivity
import com.brinolia.nuta.feature.order.SplitOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Jobs on a saved order and on the sales history, from the home screen's tabs, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest : OrderTestBase() {
    private fun orderList(): RecyclerView {
        val orders = tab(R.id.menu_pesanan) as OrderActivity
        return orders.listFragments[0].requireView().findViewById(R.id.recyclerView)
    }

    private fun cashier() = home.supportFragmentManager.findFragmentById(R.id.frame) as? CashierPhoneFragment

    @Test
    fun openingASavedOrderTakesItFromTheCloud() {
        startWithServer()
        val sale = syncedSale(pending = true)
        orderList().tapRow(0)
        // the order is taken from the cloud (locked for this device) and opened in the cashier to go on with
        waitUntil("the order opened") { cashier()?.saleData?.IsEdit == true }
        assertEquals(listOf("Meja Budi", "Es Teh"), cashier()!!.saleData.let { listOf(it.CustomerName) + it.Details_Item.map { d -> d.ItemName } })
        assertEquals(3, db.daortSaleNotDownloaded.queryForAll().single { it.TransactionID == sale.RealTransactionID }.SynMode)
    }

    @Test
    fun splittingASavedOrderOpensItsItems() {
        startWithServer()
        syncedSale(pending = true)
        orderList().tapRow(0, R.id.btnSplit)
        waitUntil("the split screen") { shadowOf(home).peekNextStartedActivity() != null }
        val split = follow(shadowOf(home).nextStartedActivity) as SplitOrderActivity
        assertEquals(listOf("Es Teh"), split.datasFrom.map { it.ItemName })
    }

    @Test
    fun deletingASavedOrderRemovesIt() {
        startWithServer()
        syncedSale(pending = true)
        orderList().tapRow(0, R.id.btnDelete)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        waitUntil("the order deleted") { db.daortSale.queryForAll().isEmpty() }
    }

    @Test
    fun historyListsTodaysFinishedSaleFromTheCloud() {
        startWithServer()
        val sale = syncedSale(pending = false)
        val history = (tab(R.id.menu_riwayat, R.id.frame2) as HistoryPhoneFragment)
        waitUntil("the history") { runCatching { history.historyListFragment!!.adapterHeadList.models.isNotEmpty() }.getOrDefault(false) }
        val day = history.historyListFragment!!.adapterHeadList.models.single()
        assertEquals(listOf(sale.SaleNumber), day.sales.map { it.SaleNumber })
    }
}
