package com.brinolia.nuta.finance

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.feature.report.ReportAccountFragment
import com.brinolia.nuta.feature.report.ReportFragment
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
    private fun report() = shown<Fragment>("frame1")

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun tabletOpensEveryReportOfItsMenu() {
        startHome { StockModule = true }
        menu(R.id.nav_laporan)
        waitUntil("the default report") { report().childFragmentManager.findFragmentByTag("RightFragment") != null }
        Thread.sleep(500) // the screen's first report comes after a pause that runs on the real clock
        idle()
        val report = report()
        val left = report.childFragmentManager.findFragmentByTag("LeftFragment")!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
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
        val shown = listOf(R.id.tv_report_sell, R.id.tv_report_category, R.id.tv_report_account).map {
            menu(R.id.nav_laporan)
            shown<DialogFragment>("EventReportPhoneDialog").click(it)
            shown<Fragment>("frame1").javaClass.simpleName
        }
        assertEquals(listOf("ReportSellPhoneFragment", "ReportCategoryPhoneFragment", "ReportAccountPhoneFragment"), shown)
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun aSyncedMoneyInShowsInTodaysAccountBalance() {
        startSharedServer()
        startHome { StockModule = true }
        menu(R.id.nav_keuangan)
        val form = shown<Fragment>("frame1").childFragmentManager.findFragmentByTag("RightFragment")!!
        form.click(R.id.btnFinanceIn)
        form.type(R.id.actvReceivedFrom, "Bu Ani")
        form.type(R.id.actvValue, "75000")
        form.type(R.id.actvNote, "Setoran")
        form.click(R.id.actvJenisSpinner)
        form.click(R.id.tvJenisSatu)
        form.click(R.id.btnSave)
        waitUntil("the money in synced", 60) { DBAdapter.getInstance(ctx).daortCashBankIn.queryForAll().single().SynMode == 0 }

        menu(R.id.nav_laporan)
        val report = shown<ReportFragment>("frame1")
        waitUntil("the default report") { report.childFragmentManager.findFragmentByTag("RightFragment") != null }
        report.setMenuPosition(7)
        fun balances() = (report.childFragmentManager.findFragmentByTag("RightFragment") as? ReportAccountFragment)?.adapterReportAccount?.datas
        waitUntil("the balances") { balances()?.isNotEmpty() == true }
        assertEquals("75000", balances()!!.associate { it.KasRekening to it.Saldo }["Kasir Perangkat ke-1"])
    }
}
