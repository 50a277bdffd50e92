/*
 * Drives the outlet's open and close dialogs through the home screen under Robolectric, and checks
 * what they store, sync and print. openOutlet and closeOutlet step through the splash and form
 * dialogs by their fragment tags. Every test calls openOutlet first. Tests that call closeOutlet
 * first wait until the opening, and any sales, have synced to the server; closing too early raises
 * a wait dialog instead, which the last test checks. Tests that sync or print start the shared
 * server first and set their printer options before the home screen opens. The Bluetooth printer's
 * recorded bytes are cleared before each print a test reads.
 */
package com.brinolia.nuta.finance

import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import android.widget.TextView
import android.widget.ViewFlipper
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.feature.cashier.CashierFragment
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
        // startHome installs the outlet and follows the launcher to the home screen. With the
        // outlet still closed, the home screen shows the open-outlet splash, and the splash's
        // button with this id leads to the open dialog.
        startHome()
        shown<DialogFragment>("SplashOpenOutletDialog").click(R.id.btnTutupOutlet)
        val open = shown<DialogFragment>("OpenOutletDialog")
        open.type(R.id.actvModal, modal)
        open.click(R.id.btnBukaOutlet)
    }

    /** Closes the outlet from the outlet menu once its summary shows, the whole drawer ([withdrawn]) taken out, and prints it. */
    private fun closeOutlet(withdrawn: String) {
        // Relies on an open outlet, so openOutlet must already have run, and for the close dialog
        // the opening must have synced.
        menu(R.id.nav_outlet)
        shown<DialogFragment>("SplashCloseOutletDialog").click(R.id.btnTutupOutlet)
        val close = shown<DialogFragment>("CloseOutletDialog")
        val modal = close.requireView().findViewById<TextView>(R.id.tvModal)
        // The summary fills in after the dialog appears, so the test polls for the starting cash
        // as the screen groups it, 100.000, before typing. This check only fits a shift opened
        // with 100000.
        waitUntil("the summary") { modal.text.contains("100.000") }
        // The whole drawer is withdrawn and the actual remainder is typed as 0. An opening of
        // 100000 with no sales, closed this way, leaves a difference of 0.
        close.type(R.id.actvSetorModal, withdrawn)
        close.type(R.id.actvSisaAktual, "0")
        close.click(R.id.btnSaveAndPrint)
    }

    @Test
    fun opensTheOutletWithAStartingCash() {
        openOutlet("100000")
        // The !! fails the test if no opening was stored.
        val opening = OpenCloseOutlet.getOutletOpening(ctx)!!
        assertEquals("Admin", opening.OpenedBy)
        // Opening stores exactly one cash-in row for the starting cash; single() fails on none or
        // on more than one. The fields are compared as one list, so a mismatch reports all three
        // at once.
        val modal = DBAdapter.getInstance(ctx).daortCashBankIn.queryForAll().single()
        assertEquals(listOf(100000.0, true, 2), listOf(modal.Amount, modal.IsAuto, modal.IncomeType))
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun closesTheOutletWithItsSummaryPrintsItAndListsItInTheHistory() {
        // The sync worker and the printer both go through the shared server. startSharedServer
        // retries for up to five minutes while another run holds its port.
        startSharedServer()
        // Turns on Robolectric's default Bluetooth adapter before any print is attempted.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Clears what the print class has recorded as sent, so the later check reads only this
        // test's output.
        print.Print.clearSent()
        // the printer setting without a kept connection: each print opens the printer's port
        ctx.getSharedPreferences("Bluetooth", 0).edit().putBoolean("stickyConnection", false).commit()
        // The printer address set here, with the Bluetooth prefix, is the key that getSent is read
        // under below.
        options().apply { UseBluetoothPrinter = true; PrinterMacAddress = "00:11:22:33:44:55" }.Save(ctx, false)
        openOutlet("100000")
        // Closing waits for the opening to sync, as the last test shows. So this waits up to 180
        // seconds until every cash-in row has SynMode 0.
        waitUntil("the opening synced", 180) { DBAdapter.getInstance(ctx).daortCashBankIn.queryForAll().all { it.SynMode == 0 } }

        closeOutlet("100000")
        val shift = OpenCloseOutlet.getLastShift(ctx)
        // A starting cash of 100000, withdrawn in full, gives a withdrawal of 100000 and a
        // difference of 0.
        assertEquals(listOf(100000.0, 100000.0, 0.0), listOf(shift.StartingCash, shift.Withdrawal, shift.Difference))
        // The recorded bytes are turned into a String with the default charset and searched for
        // the grouped amount.
        waitUntil("the print") { String(print.Print.getSent("Bluetooth,00:11:22:33:44:55")).contains("100.000") }

        menu(R.id.nav_outlet)
        shown<DialogFragment>("SplashCloseOutletDialog").click(R.id.btnLihatRiwayatClose)
        val history = shown<DialogFragment>("HistoryCloseOutletDialog")
        // After one close, the history lists exactly one shift.
        assertEquals(1, history.requireView().findViewById<RecyclerView>(R.id.recyclerViewHistory).adapter!!.itemCount)
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun aClosedShiftsHistoryShowsItsSoldItemsAndReprintsThem() {
        startSharedServer()
        // PrintSaleSummaryInCloseOutlet is set so that the shift's print is expected to include
        // the items sold, which the reprint assertions at the end check.
        useBluetoothPrinter { PrintSaleSummaryInCloseOutlet = true }
        // addItem returns an empty string on success, so an error message fails the test here.
        for ((name, price) in listOf("Es Teh" to 5000.0, "Kopi" to 8000.0)) MasterItem(ctx, options()).apply { ItemName = name; Unit = "PCS"; SellPrice = price; assertEquals("", addItem(ctx)) }
        openOutlet("100000")
        // two cash sales at the cashier: two Es Teh, then a Kopi
        val cashier = home.supportFragmentManager.findFragmentByTag("frame") as CashierFragment
        for (sale in listOf(listOf("Es Teh", "Es Teh"), listOf("Kopi"))) {
            // The first sale taps Es Teh twice, two at 5000 each for 10000. The second sale is one
            // Kopi at 8000.
            for (name in sale) cashier.listItemFragment!!.requireView().tap(name)
            cashier.listItemFragment!!.click(R.id.fabPay)
            // Each sale is paid 20000 in cash, which is more than either total.
            cashier.paymentFragment!!.type(R.id.actvBayarTunai, "20000")
            cashier.paymentFragment!!.click(R.id.btnBayar)
        }
        val db = DBAdapter.getInstance(ctx)
        // Both item lines, one per sale, must be on the server, and every local sale and cash-in
        // row must be synced before closing. Otherwise the close would show the wait dialog.
        waitUntil("the shift synced", 180) { server!!.rows("1", "saleitemdetail").size == 2 && db.daortSale.queryForAll().all { it.SynMode == 0 } && db.daortCashBankIn.queryForAll().all { it.SynMode == 0 } }
        // The drawer holds 100000 opening cash plus 10000 and 8000 in sales, 118000 in all, and
        // all of it is withdrawn.
        closeOutlet("118000")

        menu(R.id.nav_outlet)
        shown<DialogFragment>("SplashCloseOutletDialog").click(R.id.btnLihatRiwayatClose)
        val history = shown<DialogFragment>("HistoryCloseOutletDialog")
        // Clicking the first history row opens that shift. Child 1 of the flipper is its detail
        // page.
        history.requireView().findViewById<RecyclerView>(R.id.recyclerViewHistory).row(0).performClick()
        waitUntil("the shift") { history.requireView().findViewById<ViewFlipper>(R.id.vfHistoryCloseOutlet).displayedChild == 1 }
        // its total sales figure opens the summary page of what the shift sold
        history.click(R.id.tvSell)
        waitUntil("the summary page") { history.requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1 }
        val items = history.requireView().findViewById<RecyclerView>(R.id.recyclerViewReport)
        // The items are expected at list positions 1 and 2. The Rp prefix is stripped, so only
        // name, quantity and grouped total are compared: two Es Teh for 10.000 and one Kopi for
        // 8.000.
        assertEquals(listOf(listOf("Es Teh", "2", "10.000"), listOf("Kopi", "1", "8.000")), (1..2).map { i ->
            listOf(R.id.tvItemName, R.id.tvQty, R.id.tvPrice).map { items.row(i).findViewById<TextView>(it).text.toString().replace("Rp", "").trim() }
        })
        // Clears the recorded output first, so only the reprint is searched. The test waits for
        // Kopi, then expects Es Teh in the same output.
        print.Print.clearSent()
        history.click(R.id.btnRePrint)
        waitUntil("the reprint") { printedOnBluetooth().contains("Kopi") }
        assertTrue(printedOnBluetooth().contains("Es Teh"))
    }

    @Test
    fun closingWaitsForTheOpeningToSync() {
        // Opens with 50000 and goes straight to closing, without starting the server or waiting
        // for any sync, so the opening is still unsynced.
        openOutlet("50000")
        menu(R.id.nav_outlet)
        shown<DialogFragment>("SplashCloseOutletDialog").click(R.id.btnTutupOutlet)
        // The wait dialog is a child of the close splash, so it is looked up in the splash's child
        // fragment manager rather than the activity's.
        assertTrue(shown<DialogFragment>("SplashCloseOutletDialog").childFragmentManager.findFragmentByTag("WaitSyncDialog") != null)
    }
}
