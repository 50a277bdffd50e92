/*
 * Runs the stock screen's purchase, supplier, stock opname and stock list flows with the purchase
 * and stock modules on, and checks what each one stores or shows. The buy helper takes one
 * purchase from item taps through the supplier choice to cash payment. The tests then read the
 * resulting Purchase and PurchaseItemDetail rows, whose totals follow from the item prices: two
 * taps on a 2000 item give 4000. Lists that load from the cloud rely on startStubServer and, for
 * current stock, on cloudStock posting rows to it. waitUntil holds each test until a load or
 * upload has landed before it asserts.
 */
package com.brinolia.nuta.items

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterSupplier
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.PurchaseItemDetail
import com.brinolia.nuta.dataclass.StockOpname
import com.brinolia.nuta.dataclass.StockOpnameDetail
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dialog.PeriodePickerDialog
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.stock.StokFragment
import com.brinolia.nuta.feature.stock.StokLeftFragment
import com.brinolia.nuta.feature.stock.stockopname.EditStockOpnameDialog
import com.brinolia.nuta.feature.stock.stockopname.StockOpnameFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Calendar
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

/** Purchase and payment, suppliers, stock opname with its receipt, and the stock list, from the home screen's stock menu. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class StockScreensTest : ItemsAppBase() {

    /**
     * Both modules are switched on in home's block before the stock screen is taken from it, and
     * every test here reaches the stock screen through this helper.
     */
    private fun stockHome() = home { PurchaseModule = true; StockModule = true }.stock()

    /** A purchase of the item list's rows [taps] (a row once each time it is named), from the supplier of row [supplierRow] (after the list's first row), paid in cash. */
    private fun StokFragment.buy(supplierRow: Int, vararg taps: Int) {
        // In purchase mode, each tap on an item row adds one unit, so taps 0, 0 give that item a
        // quantity of 2.
        click(R.id.btnPurchase)
        val items = listItemFragment!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        for (row in taps) items.clickRow(row)
        // the receipt's supplier button opens the supplier list
        val suppliers = receiptFragment!!.open(R.id.btnCustomer)
        // A supplier is picked by clicking its row's llContainer, and the supplier list must then
        // close, as the isFinishing check requires.
        suppliers.findViewById<RecyclerView>(R.id.recyclerView).row(supplierRow).findViewById<View>(R.id.llContainer).performClick()
        idle()
        assertTrue(suppliers.isFinishing)
        // fabPay opens the payment panel, and amount1 is tapped before btnBayar. In the first test
        // this leaves a CashPaymentAmount equal to the 4000 total.
        listItemFragment!!.click(R.id.fabPay)
        paymentStockFragment!!.click(R.id.amount1)
        paymentStockFragment!!.click(R.id.btnBayar)
    }

    @Test
    fun recordsAPurchaseFromASupplierAndPaysItInCash() {
        stockItem("Gula Pasir", purchasePrice = 2000.0)
        MasterSupplier().apply { SupplierName = "CV Manis"; assertEquals("", addSupplier(ctx)) }
        val stok = stockHome()
        stok.buy(1, 0, 0)

        val purchase = Purchase.getPurchaseList(ctx).single()
        // Two taps on a 2000 item make a total of 4000, all of it paid in cash.
        assertEquals(listOf("CV Manis", 4000.0, 4000.0, 1), listOf(purchase.SupplierName, purchase.Total, purchase.CashPaymentAmount, purchase.PaymentMode))
        assertEquals(2.0, PurchaseItemDetail.getPurchaseDetailList(ctx).single().Quantity, 0.0)
        // the screen starts the next purchase empty
        assertEquals(0, stok.purchaseData.Details_Item.size)
    }

    @Test
    fun aCardChargeIsAddedToThePurchaseTotal() {
        stockItem("Gula Pasir", purchasePrice = 2000.0)
        MasterSupplier().apply { SupplierName = "CV Manis"; assertEquals("", addSupplier(ctx)) }
        val stok = stockHome()
        stok.click(R.id.btnPurchase)
        // One tap buys a single unit at 2000, so the total before any charge is 2000.
        stok.listItemFragment!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).clickRow(0)
        val suppliers = stok.receiptFragment!!.open(R.id.btnCustomer)
        suppliers.findViewById<RecyclerView>(R.id.recyclerView).row(1).findViewById<View>(R.id.llContainer).performClick()
        idle()
        stok.listItemFragment!!.click(R.id.fabPay)
        val pay = stok.paymentStockFragment!!
        // Typing a card charge makes the panel compute chargeAmount. Only its sign is checked, and
        // the bank amount must equal 2000 plus that charge to within 0.001.
        pay.requireView().findViewById<EditText>(R.id.actvChargeKartu).setText("0,654")
        idle()
        assertTrue(pay.chargeAmount > 0)
        assertEquals(2000.0 + pay.chargeAmount, pay.bankPaymentAmount, 0.001)
    }

    @Test
    fun addsASupplierFromThePurchaseReceipt() {
        val stok = stockHome()
        stok.click(R.id.btnPurchase)
        val screen = stok.receiptFragment!!.open(R.id.btnCustomer)
        // The supplier list's add button shows the form in the same screen, and the form is saved
        // with btnBayar.
        screen.click(R.id.btnAdd)
        screen.type(R.id.etName, "CV Sumber Air")
        screen.type(R.id.etPhone, "0812345")
        screen.type(R.id.etAddress, "Jl. Mawar 1")
        screen.click(R.id.btnBayar)
        // The new supplier is the only one, so single() reads it straight back.
        val saved = MasterSupplier().getListSupplier(ctx).single()
        assertEquals(listOf("CV Sumber Air", "0812345", "Jl. Mawar 1"), listOf(saved.SupplierName, saved.SupplierPhone, saved.SupplierAddress))
        // the new supplier is the purchase's
        assertEquals(listOf("CV Sumber Air", saved.RealSupplierID), listOf(stok.purchaseData.SupplierName, stok.purchaseData.SupplierID))
    }

    @Test
    fun thePurchaseListShowsTodaysSyncedPurchasesAndNoneOfYesterday() {
        // The purchase list reads today's purchases from the cloud, so the server is started
        // before anything is bought.
        startStubServer()
        stockItem("Gula Pasir", purchasePrice = 2000.0)
        for (name in listOf("CV Manis", "UD Sumber")) MasterSupplier().apply { SupplierName = name; assertEquals("", addSupplier(ctx)) }
        val stok = stockHome()
        // The first purchase, from supplier row 1 (CV Manis), is two units at 2000, a total of
        // 4000. The second, from row 2 (UD Sumber), is three units, a total of 6000.
        stok.buy(1, 0, 0)
        stok.buy(2, 0, 0, 0)
        // the list (today's, from the cloud) is read again when the upload has sent a purchase
        val list = stok.purchaseFragment
        // All of today's purchases sit under one head entry, so the wait is for a single head
        // holding both.
        waitUntil("both purchases listed") { list.adapterPurchaseHeadList.models.singleOrNull()?.purchase?.size == 2 }
        // each upload's reload of today answers before the period changes, so none lands after yesterday's
        waitUntil("both purchases uploaded") { Purchase.getPurchaseList(ctx).all { it.SynMode == 0 } && !uploadWorkerRunning() }
        // About a second of short sleeps, each followed by idle(), lets the reloads set off by the
        // uploads drain. Sorting by total keeps the check independent of list order.
        repeat(10) { Thread.sleep(100); idle() }
        assertEquals(listOf("CV Manis" to 4000.0, "UD Sumber" to 6000.0),
            list.adapterPurchaseHeadList.models.single().purchase.map { it.SupplierName to it.Total }.sortedBy { it.second })

        // yesterday, picked in the calendar's date pickers
        list.requireView().findViewById<View>(R.id.btnCalendar).performClick(); idle()
        // The calendar button shows the period picker on the list's parent fragment manager, where
        // both dialogs are looked up by tag.
        val fm = list.parentFragmentManager
        val period = fm.findFragmentByTag("PeriodePickerDialog") as PeriodePickerDialog
        // the day before the purchases' own, should midnight have passed since they were made
        val yesterday = Calendar.getInstance().apply { time = java.text.SimpleDateFormat("yyyy-MM-dd").parse(Purchase.getPurchaseList(ctx).first().PurchaseDate)!!; add(Calendar.DAY_OF_MONTH, -1) }
        // The start row and the end row are both set to the same day, so the period covers exactly
        // that one day.
        for (row in listOf(R.id.llAwal, R.id.llAkhir)) {
            period.requireView().findViewById<View>(row).performClick(); idle()
            (fm.findFragmentByTag("Datepickerdialog") as DatePickerDialog).apply {
                // The day is passed as Calendar's own YEAR, MONTH and DAY_OF_MONTH, and
                // notifyOnDateListener hands it to the period dialog before the picker is
                // dismissed.
                onDayOfMonthSelected(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH))
                notifyOnDateListener(); dismiss()
            }
            idle()
        }
        period.requireView().findViewById<View>(R.id.btnApply).performClick()
        // With the period set to the day before, the reload must come back empty, since both
        // purchases carry the later date.
        waitUntil("yesterday's empty list") { list.adapterPurchaseHeadList.models.isEmpty() }
    }

    @Test
    fun opensAPastPurchaseWithItsSupplierLinesAndTotal() {
        startStubServer()
        stockItem("Gula Pasir", purchasePrice = 2000.0); stockItem("Tepung", purchasePrice = 3000.0)
        MasterSupplier().apply { SupplierName = "CV Manis"; assertEquals("", addSupplier(ctx)) }
        // Taps 0, 0, 1 buy two Gula Pasir at 2000 and one Tepung at 3000, a total of 7000.
        stockHome().buy(1, 0, 0, 1)
        // The wait needs every purchase's SynMode at 0 and the upload worker stopped, so the cloud
        // holds the purchase before the screen is opened again.
        waitUntil("the purchase uploaded") { Purchase.getPurchaseList(ctx).all { it.SynMode == 0 } && !uploadWorkerRunning() }
        // the stock screen opened again lists today's purchases from the cloud
        val stok = open(MainActivity::class.java).stock()
        val list = stok.purchaseFragment
        waitUntil("the purchase listed") { list.adapterPurchaseHeadList.models.singleOrNull()?.purchase?.size == 1 }
        // today's purchase in the list opens on the receipt, as the cloud holds it
        list.requireView().tap("CV Manis")
        waitUntil("the purchase opened") { stok.purchaseData.Details_Item.isNotEmpty() }
        assertEquals(listOf("CV Manis", 7000.0), listOf(stok.purchaseData.SupplierName, stok.purchaseData.Total))
        // Lines are sorted by name so the check does not depend on the order the cloud returns
        // them in.
        assertEquals(listOf("Gula Pasir" to 2.0, "Tepung" to 1.0), stok.purchaseData.Details_Item.map { it.ItemName to it.Quantity }.sortedBy { it.first })
    }

    @Test
    fun anItemDeletedFromThePurchaseListIsGoneFromItsSearchAndItsTileTakesNoTap() {
        // Both items go under one category, so they share a tab in the purchase item list;
        // updateItem stores the category pair on each.
        val kitchen = MasterCategory().apply { CategoryName = "Dapur"; assertEquals("", addItem(ctx)) }
        for (name in listOf("Gula Pasir", "Gula Aren")) stockItem(name).apply { CategoryID = kitchen.RealCategoryID; CategoryDeviceNo = kitchen.DeviceNo; assertEquals("", updateItem(ctx)) }
        val stok = stockHome()
        stok.click(R.id.btnPurchase)
        val list = stok.listItemFragment!!
        // The tile's view is kept after removal, and its name is read first, since row 0 may be
        // either item.
        val tile = list.requireView().findViewById<RecyclerView>(R.id.recyclerView).row(0)
        val gone = tile.findViewById<TextView>(R.id.tvItemNameGrid).text.toString()
        tile.findViewById<View>(R.id.btnRemove).performClick(); idle()
        // The removal goes through only after the confirm dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        // the tile on its way out has no position: its edit button does nothing
        tile.findViewById<View>(R.id.btnEdit).performClick(); idle()
        // The lower-case search matches both names, so it shows whether the removed item drops out
        // of the filtered list; minus(gone) leaves the one that stays.
        list.requireView().findViewById<EditText>(R.id.etSearch).setText("gula"); idle()
        assertEquals(listOf("Gula Pasir", "Gula Aren").minus(gone), list.adapterListItemStok!!.masterItems.map { it.ItemName })
    }

    /** The cloud's count of the outlet's stock, as the stand-in server keeps it. */
    private fun cloudStock(vararg items: Pair<MasterItem, Double>) {
        startStubServer()
        // Each item becomes one object with its RealItemID, DeviceNo, name, quantity and unit, and
        // the objects are joined into a JSON array.
        val rows = items.joinToString(",", "[", "]") { (m, qty) ->
            """{"ItemID":${m.RealItemID},"ItemDeviceNo":${m.DeviceNo},"Item":"${m.ItemName}","Qty":$qty,"Satuan":"${m.Unit}"}"""
        }
        val post = URL("http://127.0.0.1:${backendstandin.BackendStandInServer.DEFAULT_PORT}/ws/syncurrentstok").openConnection() as HttpURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        // The array is sent form-encoded as the data field next to username=1. The test insists on
        // a 200 answer, so a failed post stops it here.
        post.outputStream.use { it.write("username=1&data=${URLEncoder.encode(rows, "UTF-8")}".toByteArray()) }
        assertEquals(200, post.responseCode)
    }

    private fun opname(): StockOpnameFragment {
        val stok = stockHome()
        // The left menu row at POSITION_PENYESUAIAN opens the opname page.
        stok.leftStokFragment!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).clickRow(StokLeftFragment.POSITION_PENYESUAIAN)
        val opname = stok.stockOpnameFragment
        // The opname's stock list comes from the cloud, so the helper waits until it is non-empty;
        // callers post cloudStock first so that there is something to wait for.
        waitUntil("the cloud's stock") { opname.listItemStockFragment?.stockList?.isNotEmpty() == true }
        return opname
    }

    @Test
    fun countsStockInAnOpnameAndSavesItsReceipt() {
        val flour = stockItem("Tepung")
        cloudStock(flour to 10.0)
        val opname = opname()
        val list = opname.listItemStockFragment!!
        // Only one item is in stock, so row 0 is Tepung. Tapping it opens the edit dialog on the
        // opname's child fragment manager.
        list.requireView().findViewById<RecyclerView>(R.id.recyclerView).clickRow(0)
        val dialog = opname.childFragmentManager.findFragmentByTag("EditStockOpnameDialog") as EditStockOpnameDialog
        // The quantity field takes a change, not a count: -2 against the cloud's 10 shows a real
        // stock of 8 before saving.
        dialog.requireView().findViewById<EditText>(R.id.etQty).setText("-2")
        dialog.requireView().findViewById<EditText>(R.id.actvNote).setText("Rusak")
        assertEquals("8", dialog.requireView().findViewById<TextView>(R.id.tvRealStock).text.toString())
        dialog.click(R.id.btnSave)
        // Saving the dialog puts one line on the receipt side.
        assertEquals(1, opname.receiptStockFragment!!.adapterReceiptStock.getDatas()!!.size)

        // fabSave stores one StockOpname with one detail, which keeps the app's 10, the counted 8
        // and the note.
        list.click(R.id.fabSave)
        StockOpname.getStockOpnameList(ctx).single()
        val detail = StockOpnameDetail.getStockOpnameDetailList(ctx).single()
        assertEquals(listOf(10.0, 8.0, "Rusak"), listOf(detail.StockByApp, detail.RealStock, detail.Note))
        // the list now counts the real stock and the receipt is empty for the next opname
        assertEquals(8.0, list.stockList.single().Balance, 0.0)
        assertEquals(0, opname.receiptStockFragment!!.adapterReceiptStock.getDatas()!!.size)
    }

    @Test
    fun stockListFiltersByCategoryAndByName() {
        val kitchen = MasterCategory().apply { CategoryName = "Dapur"; assertEquals("", addItem(ctx)) }
        // Only Tepung gets the Dapur category; Teh Celup is left with none.
        val flour = stockItem("Tepung").apply { CategoryID = kitchen.RealCategoryID; CategoryDeviceNo = kitchen.DeviceNo; assertEquals("", updateItem(ctx)) }
        cloudStock(flour to 5.0, stockItem("Teh Celup") to 3.0)
        val list = opname().listItemStockFragment!!
        idle()
        // the first category is shown first; "Tanpa Kategori" holds the rest
        assertEquals(listOf("Tepung"), list.adapterStock.datas.map { it.ItemName })
        // Row 1 of the category strip is the group with no category, where Teh Celup sits.
        list.requireView().findViewById<RecyclerView>(R.id.hsCategory).clickRow(1)
        assertEquals(listOf("Teh Celup"), list.adapterStock.datas.map { it.ItemName })
        // After the name search only Tepung is listed, even though the strip was left on the group
        // that held Teh Celup.
        list.requireView().findViewById<EditText>(R.id.etSearch).setText("tep")
        idle()
        assertEquals(listOf("Tepung"), list.adapterStock.datas.map { it.ItemName })
    }
}
