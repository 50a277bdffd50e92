/*
 * Opens the report screens from the home screen's report menu on a tablet layout and on the phone
 * layout. It also checks two figures that reach the reports only through the server: an account
 * balance after a synced money-in, and a stock quantity after a synced stock opname. On the
 * tablet, the fragment under frame1 lists reports in a left pane and shows the chosen one in its
 * right pane, switched by row clicks or setMenuPosition. On the phone, the report menu opens a
 * dialog whose entries put a report into frame1. Each data test syncs its data first, then polls
 * until the report's adapter or presenter has rows.
 */
package com.brinolia.nuta.finance

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.feature.report.ReportAccountFragment
import com.brinolia.nuta.feature.report.ReportFragment
import com.brinolia.nuta.feature.report.ReportStockFragment
import com.brinolia.nuta.feature.stock.StokLeftFragment
import com.brinolia.nuta.dataclass.MasterItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The report screens the home screen's report menu opens; each asks the cloud for its period's
 * figures from the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class ReportJobsTest : FinanceTestBase() {
    /**
     * Read afresh from the activity on every call, so callers see whatever frame1 holds at that
     * moment.
     */
    private fun report() = shown<Fragment>("frame1")

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun tabletOpensEveryReportOfItsMenu() {
        startHome { StockModule = true }
        menu(R.id.nav_laporan)
        // The left list is read only once the default report has appeared in the right pane.
        waitUntil("the default report") { report().childFragmentManager.findFragmentByTag("RightFragment") != null }
        Thread.sleep(500) // the screen's first report comes after a pause that runs on the real clock
        idle()
        val report = report()
        // The left pane's rows are the report menu. Clicking each of the ten in turn and reading
        // the right pane's class name records which report each position opens.
        val left = report.childFragmentManager.findFragmentByTag("LeftFragment")!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // row lays the list out at 800 by 20000 pixels, which is tall enough for all ten rows to
        // have view holders.
        val shown = (0 until 10).map {
            left.row(it).performClick()
            idle()
            report.childFragmentManager.findFragmentByTag("RightFragment")!!.javaClass.simpleName
        }
        assertEquals(listOf("ReportSellFragment", "ReportCategoryFragment", "ReportStockFragment", "ReportStockMutationFragment",
                "ReportStockCardFragment", "ReportPaymentFragment", "ReportPaymentMethodFragment", "ReportAccountFragment",
                "ReportSaleTypeFragment", "ReportPurchaseFragment"), shown)
    }

    @Test
    fun phoneOpensTheSalesCategoryAndAccountReports() {
        startHome()
        // Without tablet qualifiers the phone layout is used. The report menu is reopened for
        // every entry, so each pick starts from the dialog.
        val shown = listOf(R.id.tv_report_sell, R.id.tv_report_category, R.id.tv_report_account).map {
            menu(R.id.nav_laporan)
            shown<DialogFragment>("EventReportPhoneDialog").click(it)
            shown<Fragment>("frame1").javaClass.simpleName
        }
        assertEquals(listOf("ReportSellPhoneFragment", "ReportCategoryPhoneFragment", "ReportAccountPhoneFragment"), shown)
    }

    @Test
    fun phoneSalesReportOfADayWithoutSalesAveragesZero() {
        startSharedServer()
        startHome()
        menu(R.id.nav_laporan)
        shown<DialogFragment>("EventReportPhoneDialog").click(R.id.tv_report_sell)
        val report = shown<Fragment>("frame1").requireView()
        fun text(id: Int) = report.findViewById<TextView>(id).text.toString()
        // The count stays empty until the report's answer arrives, so the test polls it for up to
        // 30 seconds. With no sales that day, it expects a count of 0 and an average of Rp 0.
        waitUntil("today's sales report", 30) { text(R.id.tv_count_transaksi).isNotEmpty() }
        assertEquals(listOf("0", "Rp 0"), listOf(text(R.id.tv_count_transaksi), text(R.id.tv_transaksi_average)))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun aSyncedMoneyInShowsInTodaysAccountBalance() {
        startSharedServer()
        startHome { StockModule = true }
        menu(R.id.nav_keuangan)
        // The finance screen's right pane holds the money form. btnFinanceIn selects money in, and
        // the type is picked by clicking the spinner and then tvJenisSatu.
        val form = shown<Fragment>("frame1").childFragmentManager.findFragmentByTag("RightFragment")!!
        form.click(R.id.btnFinanceIn)
        form.type(R.id.actvReceivedFrom, "Bu Ani")
        form.type(R.id.actvValue, "75000")
        form.type(R.id.actvNote, "Setoran")
        form.click(R.id.actvJenisSpinner)
        form.click(R.id.tvJenisSatu)
        form.click(R.id.btnSave)
        // The money in is stored as a single cash-in row, and the test waits up to 60 seconds for
        // it to be synced.
        waitUntil("the money in synced", 60) { DBAdapter.getInstance(ctx).daortCashBankIn.queryForAll().single().SynMode == 0 }

        menu(R.id.nav_laporan)
        val report = shown<ReportFragment>("frame1")
        waitUntil("the default report") { report.childFragmentManager.findFragmentByTag("RightFragment") != null }
        // Position 7 is the account report in the tablet list order asserted above.
        report.setMenuPosition(7)
        fun balances() = (report.childFragmentManager.findFragmentByTag("RightFragment") as? ReportAccountFragment)?.adapterReportAccount?.datas
        waitUntil("the balances") { balances()?.isNotEmpty() == true }
        // Balances are mapped by account name. The 75000 money in is expected, as a plain string,
        // on the account named here.
        assertEquals("75000", balances()!!.associate { it.KasRekening to it.Saldo }["Kasir Perangkat ke-1"])
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun aSyncedStockOpnameCorrectsTheStockReport() {
        startSharedServer()
        // A material item, with IsProduct false, and a beginning stock of 10.
        val flour = MasterItem(ctx, options()).apply { ItemName = "Tepung"; Unit = "PCS"; IsProduct = false; BeginningStock = 10.0 }
        assertEquals("", flour.addItem(ctx))
        // the cloud's count of the stock, which the opname starts from
        val post = java.net.URL("http://127.0.0.1:${com.brinolia.nuta.stubPort}/ws/syncurrentstok").openConnection() as java.net.HttpURLConnection
        post.requestMethod = "POST"
        post.doOutput = true
        // Each row is keyed by the item's RealItemID and DeviceNo, so the server's count of 10
        // matches the item just added.
        val rows = """[{"ItemID":${flour.RealItemID},"ItemDeviceNo":${flour.DeviceNo},"Item":"Tepung","Qty":10,"Satuan":"PCS"}]"""
        // Sent as form fields: username, and the rows as URL-encoded JSON under data. A 200
        // response confirms the server accepted them.
        post.outputStream.use { it.write("username=1&data=${java.net.URLEncoder.encode(rows, "UTF-8")}".toByteArray()) }
        assertEquals(200, post.responseCode)
        // The home screen opens only after the cloud count is posted, with StockModule on.
        startHome { StockModule = true }
        menu(R.id.nav_stock)
        // POSITION_PENYESUAIAN is the row of the left stock list that opens the stock opname.
        home.stokFragment.leftStokFragment!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).row(StokLeftFragment.POSITION_PENYESUAIAN).performClick()
        idle()
        val opname = home.stokFragment.stockOpnameFragment
        // The opname list fills with the cloud's count asynchronously, so the test polls for it.
        waitUntil("the cloud's stock") { opname.listItemStockFragment?.stockList?.isNotEmpty() == true }
        opname.listItemStockFragment!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).row(0).performClick()
        idle()
        // Typing -2 in the item's edit dialog moves the count of 10 to 8, the quantity the stock
        // report is expected to show.
        opname.childFragmentManager.findFragmentByTag("EditStockOpnameDialog")!!.type(R.id.etQty, "-2")
        opname.childFragmentManager.findFragmentByTag("EditStockOpnameDialog")!!.click(R.id.btnSave)
        opname.listItemStockFragment!!.click(R.id.fabSave)
        // The item, the opname and its detail rows must all be on the server before the report can
        // reflect them.
        waitUntil("the opname synced", 60) { listOf("item", "stockopname", "stockopnamedetail").all { server!!.rows("1", it).isNotEmpty() } }

        menu(R.id.nav_laporan)
        val report = shown<ReportFragment>("frame1")
        waitUntil("the default report") { report.childFragmentManager.findFragmentByTag("RightFragment") != null }
        // Position 2 is the stock report.
        report.setMenuPosition(2)
        // This report's rows come from its presenter's paginated data rather than from an adapter.
        fun stock() = (report.childFragmentManager.findFragmentByTag("RightFragment") as? ReportStockFragment)?.reportStockPresenter?.getPaginatedDatas()
        waitUntil("the stock") { stock()?.isNotEmpty() == true }
        // single with a predicate fails unless exactly one row is for Tepung. Its quantity is held
        // as a string.
        assertEquals("8", stock()!!.single { it.item == "Tepung" }.qty)
    }
}
