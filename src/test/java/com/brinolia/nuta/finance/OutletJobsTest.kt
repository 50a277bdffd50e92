package com.brinolia.nuta.finance

import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Opening the outlet with its starting cash, closing it, and its history. */
@RunWith(RobolectricTestRunner::class)
class OutletJobsTest : FinanceTestBase() {

    /** The splash the home screen shows while the outlet is closed, and its open dialog. */
    private fun openOutlet(modal: String) {
        startHome()
        shown<DialogFragment>("SplashOpenOutletDialog").click(R.id.btnTutupOutlet)
        val open = shown<DialogFragment>("OpenOutletDialog")
        open.type(R.id.actvModal, modal)
        open.click(R.id.btnBukaOutlet)
    }

    @Test
    fun opensTheOutletWithAStartingCash() {
        openOutlet("100000")
        val opening = OpenCloseOutlet.getOutletOpening(ctx)!!
        assertEquals("Admin", opening.OpenedBy)
        val modal = DBAdapter.getInstance(ctx).daortCashBankIn.queryForAll().single()
        assertEquals(listOf(100000.0, true, 2), listOf(modal.Amount, modal.IsAuto, modal.IncomeType))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun closesTheOutletWithItsSummaryPrintsItAndListsItInTheHistory() {
        startSharedServer()
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        print.Print.clearSent()
        // the printer setting without a kept connection: each print opens the printer's port
        ctx.getSharedPreferences("Bluetooth", 0).edit().putBoolean("stickyConnection", false).commit()
        options().apply { UseBluetoothPrinter = true; PrinterMacAddress = "00:11:22:33:44:55" }.Save(ctx, false)
        openOutlet("100000")
        waitUntil("the opening synced", 180) { DBAdapter.getInstance(ctx).daortCashBankIn.queryForAll().all { it.SynMode == 0 } }

        menu(R.id.nav_outlet)
        shown<DialogFragment>("SplashCloseOutletDialog").click(R.id.btnTutupOutlet)
        val close = shown<DialogFragment>("CloseOutletDialog")
        val modal = close.requireView().findViewById<TextView>(R.id.tvModal)
        waitUntil("the summary") { modal.text.contains("100.000") }
        close.type(R.id.actvSetorModal, "100000")
        close.type(R.id.actvSisaAktual, "0")
        close.click(R.id.btnSaveAndPrint)
        val shift = OpenCloseOutlet.getLastShift(ctx)
        assertEquals(listOf(100000.0, 100000.0, 0.0), listOf(shift.StartingCash, shift.Withdrawal, shift.Difference))
        waitUntil("the print") { String(print.Print.getSent("Bluetooth,00:11:22:33:44:55")).contains("100.000") }

        menu(R.id.nav_outlet)
        shown<DialogFragment>("SplashCloseOutletDialog").click(R.id.btnLihatRiwayatClose)
        val history = shown<DialogFragment>("HistoryCloseOutletDialog")
        assertEquals(1, history.requireView().findViewById<RecyclerView>(R.id.recyclerViewHistory).adapter!!.itemCount)
    }

    @Test
    fun closingWaitsForTheOpeningToSync() {
        openOutlet("50000")
        menu(R.id.nav_outlet)
        shown<DialogFragment>("SplashCloseOutletDialog").click(R.id.btnTutupOutlet)
        assertTrue(shown<DialogFragment>("SplashCloseOutletDialog").childFragmentManager.findFragmentByTag("WaitSyncDialog") != null)
    }
}
