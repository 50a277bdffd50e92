package com.brinolia.nuta.items

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.MasterSupplier
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.PurchaseItemDetail
import com.brinolia.nuta.dataclass.Stock
import com.brinolia.nuta.dataclass.StockOpname
import com.brinolia.nuta.dataclass.StockOpnameDetail
import com.brinolia.nuta.feature.stock.StokFragment
import com.brinolia.nuta.feature.stock.stockopname.EditStockOpnameDialog
import com.brinolia.nuta.feature.stock.stockopname.StockOpnameFragment
import com.brinolia.nuta.feature.typesell.AddTypeSellActivity
import com.brinolia.nuta.model.EventModel.EventSupplier
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Purchase and payment, stock opname with its receipt, and the stock list, on the tablet layout they are built for. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp-land")
class StockScreensTest : ItemsTestBase() {

    private fun RecyclerView.clickRow(position: Int) {
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun stock(item: MasterItem, balance: Double) = Stock().apply {
        ItemID = item.RealItemID; ItemDeviceNo = item.DeviceNo; ItemName = item.ItemName
        Unit = item.Unit; Balance = balance; masterItem = item
    }

    @Test
    fun recordsAPurchaseFromASupplierAndPaysItInCash() {
        options { SaleLayoutMode = 2 }
        stockItem("Gula Pasir", purchasePrice = 2000.0)
        val supplier = MasterSupplier().apply { SupplierName = "CV Manis"; assertEquals("", addSupplier(ctx)) }
        val stok = host(open(AddTypeSellActivity::class.java), StokFragment())
        stok.requireView().findViewById<View>(R.id.btnPurchase).performClick()
        idle()
        val items = stok.listItemFragment!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        items.clickRow(0)
        items.clickRow(0)
        RxBus.publish(EventSupplier(supplier))
        idle()
        stok.listItemFragment!!.requireView().findViewById<View>(R.id.fabPay).performClick()
        idle()
        val payment = stok.paymentStockFragment!!.requireView()
        payment.findViewById<View>(R.id.amount1).performClick()
        payment.findViewById<View>(R.id.btnBayar).performClick()
        idle()

        val purchase = Purchase.getPurchaseList(ctx).single()
        assertEquals(listOf("CV Manis", 4000.0, 4000.0, 1), listOf(purchase.SupplierName, purchase.Total, purchase.CashPaymentAmount, purchase.PaymentMode))
        assertEquals(2.0, PurchaseItemDetail.getPurchaseDetailList(ctx).single().Quantity, 0.0)
        // the screen starts the next purchase empty
        assertEquals(0, stok.purchaseData.Details_Item.size)
    }

    @Test
    fun countsStockInAnOpnameAndSavesItsReceipt() {
        val flour = stockItem("Tepung")
        val opname = host(open(AddTypeSellActivity::class.java), StockOpnameFragment())
        val list = opname.listItemStockFragment!!
        // the stock the cloud counts for the outlet
        list.loadStockOpnameData(arrayListOf(stock(flour, 10.0)))
        idle()
        list.requireView().findViewById<RecyclerView>(R.id.recyclerView).clickRow(0)
        val dialog = opname.childFragmentManager.findFragmentByTag("EditStockOpnameDialog") as EditStockOpnameDialog
        dialog.requireView().findViewById<EditText>(R.id.etQty).setText("-2")
        dialog.requireView().findViewById<EditText>(R.id.actvNote).setText("Rusak")
        assertEquals("8", dialog.requireView().findViewById<TextView>(R.id.tvRealStock).text.toString())
        dialog.requireView().findViewById<View>(R.id.btnSave).performClick()
        idle()
        assertEquals(1, opname.receiptStockFragment!!.adapterReceiptStock.getDatas()!!.size)

        list.requireView().findViewById<View>(R.id.fabSave).performClick()
        idle()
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
        val flour = stockItem("Tepung").apply { CategoryID = kitchen.RealCategoryID; CategoryDeviceNo = kitchen.DeviceNo; assertEquals("", updateItem(ctx)) }
        val tea = stockItem("Teh Celup")
        val opname = host(open(AddTypeSellActivity::class.java), StockOpnameFragment())
        val list = opname.listItemStockFragment!!
        list.loadStockOpnameData(arrayListOf(stock(flour, 5.0), stock(tea, 3.0)))
        idle()
        // the first category is shown first; "Tanpa Kategori" holds the rest
        assertEquals(listOf("Tepung"), list.adapterStock.datas.map { it.ItemName })
        list.requireView().findViewById<RecyclerView>(R.id.hsCategory).clickRow(1)
        assertEquals(listOf("Teh Celup"), list.adapterStock.datas.map { it.ItemName })
        list.requireView().findViewById<EditText>(R.id.etSearch).setText("tep")
        idle()
        assertEquals(listOf("Tepung"), list.adapterStock.datas.map { it.ItemName })
    }
}
