/*
 * Pays one cash sale of two Es Teh at the cashier and waits for it to reach the server. It then
 * opens the tablet report screen and reads each report's figures from the fragment in its right
 * pane. The report shown is switched with setMenuPosition. Every figure is polled, because the
 * reports fill in from the server only after their pane appears. Last, the sales report is pointed
 * at the day before the sale's date and must come back empty.
 */
package com.brinolia.nuta.finance

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brinolia.nuta.R
import com.brinolia.nuta.cashier.CashierTestBase
import com.brinolia.nuta.feature.report.ReportCategoryFragment
import com.brinolia.nuta.feature.report.ReportFragment
import com.brinolia.nuta.feature.report.ReportPaymentFragment
import com.brinolia.nuta.feature.report.ReportPaymentMethodFragment
import com.brinolia.nuta.feature.report.ReportSaleTypeFragment
import com.brinolia.nuta.feature.report.ReportSellFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

/** A sale paid at the cashier and synced shows in the cloud reports over its day, and not over another. */
@RunWith(RobolectricTestRunner::class)
class ReportFiguresTest : CashierTestBase() {
    /**
     * The current report sits in the screen's child fragment manager under RightFragment. as?
     * yields null both while no report is there and while a different report is shown, so callers
     * poll until it is non-null.
     */
    private inline fun <reified T : Fragment> ReportFragment.right() = childFragmentManager.findFragmentByTag("RightFragment") as? T

    @Test
    fun aSyncedSaleShowsInTheReportsOfItsDayOnly() {
        startServer()
        options().apply { StockModule = true }.Save(ctx, false)
        item("Es Teh", 5000.0)
        val cashier = openCashier()
        cashier.tapItem("Es Teh"); cashier.tapItem("Es Teh")
        cashier.pay { type(R.id.actvBayarTunai, "20000") }
        // Polls for up to 240 seconds until the server holds a saleitemdetail row. On timeout the
        // loop just ends, and the report waits below fail instead.
        val end = System.currentTimeMillis() + 240_000 // the sync worker's run
        while (server!!.rows("1", "saleitemdetail").isEmpty() && System.currentTimeMillis() < end) idle()

        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_laporan, 0); idle()
        val report = home.supportFragmentManager.findFragmentByTag("frame1") as ReportFragment
        fun sell() = report.right<ReportSellFragment>()
        // Two Es Teh at 5000 make 10000. The total text shows it grouped as 10.000, while the
        // adapter holds the plain string 10000.
        waitUntil("the day's sales") { sell()?.view?.findViewById<TextView>(R.id.tvTotalOmset)?.text?.contains("10.000") == true }
        assertEquals(listOf("Es Teh", "2", "10000"), sell()!!.adapterReportSell.datas.single().run { listOf(Item, Qty, Total) })

        // Positions follow the left-list order asserted in ReportJobsTest: 1 is categories, 5
        // payment modes, 6 payment methods and 8 sale types.
        report.setMenuPosition(1)
        waitUntil("the categories") { report.right<ReportCategoryFragment>()?.adapterReportCategory?.datas?.isNotEmpty() == true }
        assertEquals("10000", report.right<ReportCategoryFragment>()!!.adapterReportCategory.datas.single().Jumlah)
        report.setMenuPosition(5)
        waitUntil("the payment modes") { report.right<ReportPaymentFragment>()?.adapter?.datas?.isNotEmpty() == true }
        // The one cash sale gives one transaction of 10000 under the cash mode.
        assertEquals(listOf("Tunai", "1", "10000"), report.right<ReportPaymentFragment>()!!.adapter.datas.single().run { listOf(MetodePembayaran, JumlahTransaksi, Jumlah) })
        report.setMenuPosition(6)
        waitUntil("the payment methods") { report.right<ReportPaymentMethodFragment>()?.adapterReportCategory?.datas?.isNotEmpty() == true }
        // This report holds its total as a Double, compared with a tolerance of 0.
        assertEquals(10000.0, report.right<ReportPaymentMethodFragment>()!!.adapterReportCategory.datas.single().total, 0.0)

        report.setMenuPosition(8)
        waitUntil("the sale types") { report.right<ReportSaleTypeFragment>()?.adapter?.datas?.isNotEmpty() == true }
        // No sale type was picked at the cashier, and the sale is expected under the type named
        // here.
        assertEquals(listOf("Makan di tempat", "1", "10000"), report.right<ReportSaleTypeFragment>()!!.adapter.datas.single().run { listOf(TipePenjualan, JumlahTransaksi, Total) })

        report.setMenuPosition(0); idle()
        // the screen asks again for its saved period (today) when it comes back; that answer comes first
        waitUntil("today's sales again") { sell()!!.requireView().findViewById<android.view.View>(R.id.progressBarReport).visibility != android.view.View.VISIBLE }
        // the day before the sale's own (noon), should midnight have passed since it was paid
        val yesterday = Date(java.text.SimpleDateFormat("yyyy-MM-dd").parse(server!!.rows("1", "sale").single()["SaleDate"].toString())!!.time - 12 * 3_600_000L)
        // Passing the same date as start and end asks for that single day.
        sell()!!.setPeriode(yesterday, yesterday)
        // An empty adapter shows that the other day's answer has arrived. The total must then no
        // longer show the sale's 10.000.
        waitUntil("the other day's sales") { sell()!!.adapterReportSell.datas.isEmpty() }
        assertEquals(false, sell()!!.requireView().findViewById<TextView>(R.id.tvTotalOmset).text.contains("10.000"))
    }
}
