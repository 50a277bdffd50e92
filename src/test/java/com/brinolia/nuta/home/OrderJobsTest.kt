package com.brinolia.nuta.home

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.brinolia.nuta.feature.history.HistoryListPhoneFragment
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import com.brinolia.nuta.stubPort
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
import androidx.appcompat.widget.Toolbar
import com.brinolia.nuta.dialog.PeriodePickerDialog
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import android.widget.LinearLayout
import com.brinolia.nuta.feature.history.HistoryFragment
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.SaleItemDetailModifier
import com.brinolia.nuta.feature.history.EditTransactionDialog
import com.brinolia.nuta.feature.history.HistoryListFragment
import android.widget.EditText
import com.google.android.material.navigation.NavigationView
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog

/** Jobs on a saved order and on the sales history, from the home screen's tabs, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest : OrderTestBase() {
    private fun orderList(): RecyclerView {
        val orders = tab(R.id.menu_pesanan) as OrderActivity
        return orders.listFragments[0].requireView().findViewById(R.id.recyclerView)
    }

    private fun historyList(): HistoryListPhoneFragment {
        val history = tab(R.id.menu_riwayat, R.id.frame2) as HistoryPhoneFragment
        waitUntil("the history") { runCatching { history.historyListFragment!!.adapterHeadList.models.isNotEmpty() }.getOrDefault(false) }
        return history.historyListFragment!!
    }

    /** Taps the first sale of the first day in the history list. */
    private fun HistoryListPhoneFragment.openFirstSale() {
        val days = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        days.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        days.layout(0, 0, 1080, 1920)
        days.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.recyclerViewChild).tapRow(0)
    }

    private fun cashier() = home.supportFragmentManager.findFragmentById(R.id.frame) as? CashierPhoneFragment

    @Test
    fun openingASavedOrderTakesItFromTheCloud() {
        startWithServer()
        val sale = syncedSale(pending = true)
        // a finger's tap on the order where the tab draws it
        tab(R.id.menu_pesanan)!!.requireView().tap("Meja Budi")
        // the order is taken from the cloud (locked for this device) and opened in the cashier to go on with
        waitUntil("the order opened") { cashier()?.saleData?.IsEdit == true }
        assertEquals(listOf("Meja Budi", "Es Teh"), cashier()!!.saleData.let { listOf(it.CustomerName) + it.Details_Item.map { d -> d.ItemName } })
        assertEquals(3, db.daortSaleNotDownloaded.queryForAll().single { it.TransactionID == sale.RealTransactionID }.SynMode)
    }

    @Test
    fun oneMoreOfAnOpenedOrdersLineWithAnExtraUsesTheExtrasIngredientToo() {
        startWithServer()
        // two Es Teh, each with an extra that uses 10 of sugar
        syncedSale(pending = true) {
            Details_Modifier.add(SaleItemDetailModifier().apply { ModifierName = "Gula"; ChoiceName = "Extra"; ChoicePrice = 1000.0; QtyChoice = 1.0; IngredientsID = 2; QtyUsed = 20.0 })
        }
        tab(R.id.menu_pesanan)!!.requireView().tap("Meja Budi")
        waitUntil("the order opened") { cashier()?.saleData?.IsEdit == true }
        // a third one goes on a line of its own
        val receipt = cashier()!!.receiptFragment!!
        receipt.requireView().findViewById<RecyclerView>(R.id.recyclerView).tapRow(0, View.NO_ID)
        val edit = (receipt.childFragmentManager.findFragmentByTag("EditTransactionDialog") as EditTransactionDialog).requireView()
        edit.findViewById<View>(R.id.btnPlus).performClick()
        edit.findViewById<View>(R.id.btnSimpan).performClick(); idle()
        val lines = cashier()!!.saleData.Details_Item
        assertEquals(listOf(2.0, 1.0), lines.map { it.Quantity })
        assertEquals(listOf(20.0, 10.0), lines.map { it.Details_Modifier.single().run { QtyUsed - QtyUsedCancel + QtyUsedCanceler } })
    }

    @Test
    fun splittingASavedOrderTakesAnItemToPay() {
        startWithServer()
        syncedSale(pending = true)
        orderList().tapRow(0, R.id.btnSplit)
        waitUntil("the split screen") { shadowOf(home).peekNextStartedActivity() != null }
        val split = follow(shadowOf(home).nextStartedActivity) as SplitOrderActivity
        // one of the two Es Teh goes to a new order, which the cashier takes to be paid
        split.findViewById<RecyclerView>(R.id.recyclerViewFrom).tapRow(0, View.NO_ID)
        split.click(R.id.btnPay)
        assertTrue(split.isFinishing)
        val paying = cashier()!!.saleData
        assertEquals(listOf(1.0, 5000.0), listOf(paying.Details_Item.single().Quantity, paying.Total))
        assertEquals(listOf(1.0), split.datasFrom.map { it.Quantity })
    }

    @Test
    fun deletingASavedOrderRemovesIt() {
        startWithServer()
        syncedSale(pending = true)
        orderList().tapRow(0, R.id.btnDelete)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // gone here and, once the delete is sent, from the cloud
        waitUntil("the order deleted") { db.daortSale.queryForAll().isEmpty() && server!!.rows("1", "sale").isEmpty() }
    }

    @Test
    fun deletingAnOrderFoundBySearchRemovesThatOrder() {
        startWithServer()
        syncedSale(pending = true)
        val item = db.masterItemRuntimeDao.queryForAll().single()
        synced {
            assertEquals("", com.brinolia.nuta.dataclass.Sale().apply {
                Pending = true; CustomerName = "Meja Ani"; Total = 5000.0; PaymentMode = 1
                Details_Item.add(com.brinolia.nuta.dataclass.SaleItemDetail().apply {
                    Item = item; ItemID = 1; ItemName = "Es Teh"; Quantity = 1.0; UnitPrice = 5000.0; SubTotal = 5000.0; DetailNumber = 1
                })
            }.addSale(ctx))
        }
        val orders = tab(R.id.menu_pesanan) as OrderActivity
        val page = orders.listFragments[0]
        val (kept, found) = page.list!!.map { it.CustomerName }
        // the search finds the order that is second in the whole list; it is deleted from the first row of the found ones
        orders.requireView().findViewById<EditText>(R.id.etSearchOrder).setText(found.takeLast(3))
        waitUntil("the search") { page.adapterPageOrder!!.filteredDatas.map { it.CustomerName } == listOf(found) }
        page.requireView().findViewById<RecyclerView>(R.id.recyclerView).tapRow(0, R.id.btnDelete)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(kept), db.daortSale.queryForAll().map { it.CustomerName })
        assertEquals(listOf(kept), page.list!!.map { it.CustomerName })
    }

    @Test
    fun aSavedOrderPaidOnAnotherDeviceLeavesTheOrderList() {
        startWithServer()
        syncedSale(pending = true)
        val orders = tab(R.id.menu_pesanan) as OrderActivity
        fun listed() = orders.listFragments[0].adapterPageOrder!!.filteredDatas.map { it.CustomerName }
        assertEquals(listOf("Meja Budi"), listed())
        // the cloud brings the order back paid, as the import of a sale paid on another device stores it and tells the screens
        val row = db.daortSale.queryForAll().single()
        db.daortSale.update(row.apply { Pending = false; CashPaymentAmount = 10000.0; TotalPayment = 10000.0 })
        home.sendBroadcast(android.content.Intent("${com.brinolia.nuta.utils.util.ROOT_PACKAGE}.sale").setPackage(home.packageName)
            .putExtra("DataTag", "sale").putExtra("Data", "${row.RealTransactionID}#${row.DeviceNo}")); idle()
        assertEquals(emptyList<String>(), listed())
    }

    @Test
    fun historyShowsTodaysPaidSaleAndReprintsIt() {
        startServer()
        useBluetoothPrinter()
        startHome()
        val sale = syncedSale(pending = false)
        print.Print.clearSent()
        val list = historyList()
        assertEquals(listOf(sale.SaleNumber), list.adapterHeadList.models.single().sales.map { it.SaleNumber })
        list.openFirstSale()
        waitUntil("the sale loaded") { list.selectedSale != null }
        val v = list.requireView()
        assertEquals(1, v.findViewById<ViewFlipper>(R.id.vfHistory).displayedChild)
        assertEquals(listOf(sale.SaleNumber, "Meja Budi"), listOf(R.id.tvNumber, R.id.tvCustName).map { v.findViewById<TextView>(it).text.toString() })
        assertEquals(listOf("Es Teh"), list.selectedSale!!.Details_Item.map { it.ItemName })
        v.findViewById<View>(R.id.btnCetakUlang).performClick()
        idle()
        waitUntil("the receipt printed") { printedOnBluetooth().isNotEmpty() }
        val sent = printedOnBluetooth()
        assertTrue(sent, sent.contains("Es Teh") && sent.contains(sale.SaleNumber) && sent.contains("10.000"))
    }

    @Test
    fun historyOfAPastPeriodLeavesOutTodaysSale() {
        startWithServer()
        val sale = syncedSale(pending = false)
        val list = historyList()
        assertEquals(listOf(sale.SaleNumber), list.adapterHeadList.models.single().sales.map { it.SaleNumber })
        // the period from the toolbar's calendar: ten to five days ago, each day picked in its date picker
        list.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_menu, 0); idle()
        val fm = list.parentFragmentManager
        val period = fm.findFragmentByTag("PeriodePickerDialog") as PeriodePickerDialog
        for ((row, daysAgo) in listOf(R.id.llAwal to -10, R.id.llAkhir to -5)) {
            period.requireView().findViewById<View>(row).performClick(); idle()
            val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, daysAgo) }
            (fm.findFragmentByTag("Datepickerdialog") as DatePickerDialog).apply {
                onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
                notifyOnDateListener(); dismiss()
            }
            idle()
        }
        period.requireView().findViewById<View>(R.id.btnApply).performClick(); idle()
        waitUntil("the past period's history") { list.adapterHeadList.models.isEmpty() }
        assertTrue(list.secondDate!!.time < System.currentTimeMillis() - 4 * 86_400_000L)
    }

    /** The tablet history from the drawer, with today's synced sale tapped open. */
    private fun openTabletSale(): HistoryListFragment {
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_penjualan, 0); idle()
        val list = (home.supportFragmentManager.findFragmentByTag("frame2") as HistoryFragment).historyListFragment!!
        val days = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil("the tablet history") { (days.adapter?.itemCount ?: 0) > 0 }
        days.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        days.layout(0, 0, 600, 800)
        days.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<LinearLayout>(R.id.llSales).getChildAt(0).performClick(); idle()
        waitUntil("the sale opened") { list.selectedSale != null }
        return list
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun voidingAPaidSaleInTheTabletHistoryDeletesItAndEndsItsQrSession() {
        startWithServer()
        // the sale was ordered in a QR session that the cloud holds
        val store = java.net.URL("http://127.0.0.1:$stubPort/api/ordersessions/store").openConnection() as java.net.HttpURLConnection
        store.requestMethod = "POST"; store.doOutput = true
        store.outputStream.use { it.write("outletid=1&deviceno=1&username=Admin&note=".toByteArray()) }
        syncedSale(pending = false, org.json.JSONObject(store.inputStream.reader().readText()).getJSONObject("data").getInt("id"))
        val list = openTabletSale()
        // the delete button, confirmed: gone here and, once sent, from the cloud
        list.requireView().findViewById<View>(R.id.btnHapus).performClick(); idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        waitUntil("the sale voided") { db.daortSale.queryForAll().isEmpty() && server!!.rows("1", "sale").isEmpty() }
        // the upload worker ends the session in the cloud, one request a run (the void starts runs side by side),
        // and its runs come to their end
        waitUntil("the session ended") { db.daoDeleteSessionsData.queryForAll().single().synMode == 0 && !uploadWorkerRunning() }
        assertTrue(server!!.rows("1", "ordersessions").isEmpty())
        assertFalse(home.findViewById<View>(R.id.lblNoConnection).isShown)
    }

    /** Taps the items at [rows] of the item list, then pays the sale [cash] on the payment page (the tablet cashier's or the history's). */
    private fun CashierFragment.pay(vararg rows: Int, cash: String) {
        val list = listItemFragment!!.requireView()
        for (row in rows) list.findViewById<RecyclerView>(R.id.recyclerView).tapRow(row, View.NO_ID)
        list.findViewById<View>(R.id.fabPay).performClick(); idle()
        paymentFragment!!.requireView().apply {
            findViewById<EditText>(R.id.actvBayarTunai).setText(cash); idle()
            findViewById<View>(R.id.btnBayar).performClick(); idle()
        }
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun editingAPaidSaleInTheTabletHistoryAddsAnItemAndPaysAgain() {
        startServer()
        startHome {
            for ((name, price) in listOf("Es Teh" to 5000.0, "Kopi" to 8000.0, "Teh Tarik" to 7000.0))
                MasterItem(ctx, options()).apply { ItemName = name; Unit = "PCS"; SellPrice = price; assertEquals("", addItem(ctx)) }
        }
        // Es Teh and Kopi paid at the tablet cashier, and sent to the cloud
        val cashier = home.supportFragmentManager.findFragmentByTag("frame") as CashierFragment
        synced { cashier.pay(0, 1, cash = "13000") }
        val list = openTabletSale()
        // the edit button, then Teh Tarik from the item list, paid in cash
        list.requireView().findViewById<View>(R.id.btnEdit).performClick(); idle()
        val history = home.supportFragmentManager.findFragmentByTag("frame2") as HistoryFragment
        val pages = history.requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
        assertEquals(0, pages.displayedChild) // the item list shown
        history.pay(2, cash = "20000")
        assertEquals(2, pages.displayedChild) // the edit ends on the history list
        // read from the cloud's rows: the upload worker removes the paid sale from the device once it is sent
        waitUntil("the edit sent") { server!!.rows("1", "saleitemdetail").size == 3 }
        assertEquals(20000.0, server!!.rows("1", "sale").single()["Total"].toString().toDouble(), 0.0)
        assertEquals(listOf("Es Teh" to 5000.0, "Kopi" to 8000.0, "Teh Tarik" to 7000.0),
            server!!.rows("1", "saleitemdetail").map { it["ItemName"].toString() to it["SubTotal"].toString().toDouble() }.sortedBy { it.first })
    }
}
