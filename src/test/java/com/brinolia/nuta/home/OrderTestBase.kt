package com.brinolia.nuta.home

import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.feature.home.MainActivity
import org.junit.Assert.assertEquals
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery

/** The home screen with the stand-in server up and a sale the app has saved and its upload worker has sent. */
abstract class OrderTestBase : HomeTestBase() {
    val db get() = DBAdapter.getInstance(ctx)

    /** Saves a sale of two "Es Teh" (pending: an order; ordered in QR session [session] if given; its line as [line] leaves it) and waits until the cloud has it. */
    fun syncedSale(pending: Boolean, session: Int = 0, line: SaleItemDetail.() -> Unit = {}): Sale {
        val item = MasterItem().apply { ItemName = "Es Teh"; RealItemID = 1; SellPrice = 5000.0 }
        db.masterItemRuntimeDao.create(item)
        val sale = Sale().apply {
            Pending = pending; CustomerName = "Meja Budi"; Total = 10000.0; PaymentMode = 1; SessionID = session
            if (!pending) { CashPaymentAmount = 10000.0; TotalPayment = 10000.0 }
            Details_Item.add(SaleItemDetail().apply {
                Item = item; ItemID = 1; ItemName = "Es Teh"; Quantity = 2.0; UnitPrice = 5000.0; SubTotal = 10000.0; DetailNumber = 1
                line()
            })
        }
        synced { assertEquals("", sale.addSale(ctx)) }
        return sale
    }

    /** Runs [save], then waits until the upload worker has sent the sale it saves to the cloud. */
    fun synced(save: () -> Unit) {
        val before = saleUploadReports()
        save()
        // up to the worker's "refreshsale" broadcast, so it is delivered before a screen that clears on it opens; each
        // save puts the periodic upload work again (REPLACE), the run it replaces goes on in its thread, and every run
        // that read the sale sends it and broadcasts: so up to the end of the last of them
        val work = WorkManager.getInstance(ctx)
        val due = WorkQuery.Builder.fromStates(listOf(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).build()
        fun uploading() = uploadWorkerRunning() ||
            work.getWorkInfos(due).get().any { it.state == WorkInfo.State.RUNNING || it.id !in work.getWorkInfosForUniqueWork("sync_work").get().map { w -> w.id } }
        waitUntil("the upload") {
            server!!.rows("1", "saleitemdetail").isNotEmpty() && db.daortSale.queryForAll().all { it.SynMode == 0 } &&
                saleUploadReports() > before && !uploading()
        }
        idle()
    }

    fun startWithServer(): MainActivity { startServer(); return startHome() }
}
