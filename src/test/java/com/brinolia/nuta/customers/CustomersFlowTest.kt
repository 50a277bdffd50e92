/*
 * Drives the tablet cashier end to end under Robolectric to check what a customer, tax, discount,
 * digital payment, reprint or loyalty setup changes further on: the next sale's total, a
 * customer's history, the QR dialog, the printed order slip and a member's points. Each test seeds
 * the local database, either through the data classes or through the screens. It then opens the
 * cashier, taps an item and pays, and reads the result back from the last sale, from the lists on
 * screen or from the local server's rows. Tests that reach the cloud call startServer first, and
 * waitUntil polls for work that finishes off the main thread, such as uploads and loads.
 */
package com.brinolia.nuta.customers

import android.content.Intent
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import android.view.View
import android.widget.TextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.dialog.QRCodeDialog
import com.brinolia.nuta.feature.customer.CustomerActivity
import com.brinolia.nuta.feature.history.HistoryFragment
import com.brinolia.nuta.utils.util
import com.brinolia.nuta.stubPort
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What the customer and tax jobs lead to at the cashier and in the cloud. */
@RunWith(RobolectricTestRunner::class)
class CustomersFlowTest : CustomersTestBase() {
    @Test
    fun aTaxAddedInTheSettingsIsAddedToTheNextSale() {
        item("Kopi", 10000.0)
        val page = cashierSetting("Pajak")
        page.requireView().findViewById<View>(R.id.btnAddTax).performClick(); idle()
        // The add-tax form is a child fragment placed in frameLayout of the tax page, not a
        // separate activity, so its fields are read from that fragment's view.
        val add = page.childFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView()
        add.findViewById<EditText>(R.id.etName).setText("PPN"); add.findViewById<EditText>(R.id.etProcentase).setText("10")
        add.findViewById<View>(R.id.btnSave).performClick(); idle()
        // The sale is rung up on the cashier fragment that cashierSetting stored in cashier,
        // brought back through the drawer's cashier entry after the tax was saved.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_kasir, 0); idle()
        cashier.tapItem("Kopi")
        cashier.pay { type(R.id.actvBayarTunai, "11000") }
        // Worked example: the item costs 10000 and the new PPN tax is 10%, so 10000 + 1000 =
        // 11000. That is why the cash typed and the expected Total are both 11000.
        assertEquals(11000.0, lastSale().Total, 0.0)
    }

    @Test
    fun aPaidSaleShowsInTheCustomersHistory() {
        startServer()
        item("Kopi", 10000.0); customer("Budi")
        val list = customers()
        // Tapping a row's llContainer picks that customer for the sale, before any item is added.
        row(list.findViewById(R.id.recyclerView), "Budi").findViewById<View>(R.id.llContainer).performClick(); idle()
        cashier.tapItem("Kopi")
        cashier.pay { type(R.id.actvBayarTunai, "10000") }
        // The customer's history is checked after the upload, so the wait lasts until the server
        // holds a saleitemdetail row under "1".
        waitUntil("the sale's upload") { server!!.rows("1", "saleitemdetail").isNotEmpty() }
        cashier.receiptFragment!!.requireView().findViewById<View>(R.id.btnCustomer).performClick(); idle()
        // The receipt's customer button starts an activity, and follow is given the intent
        // Robolectric recorded as the next one started.
        val again = follow(shadowOf(home).nextStartedActivity)
        row(again.findViewById(R.id.recyclerView), "Budi").findViewById<View>(R.id.btnHistory).performClick(); idle()
        val history = again.findViewById<RecyclerView>(R.id.recyclerViewCustomerHistory)
        waitUntil("Budi's history") { history.adapter!!.itemCount > 0 }
        // The row shows the item's 10000 price formatted with a dot as the thousands separator.
        assertEquals(true, row(history, "Kopi").shows("10.000"))
    }

    @Test
    fun aDigitalPaymentShowsItsQrAndThePaidNoticeFinishesTheSale() {
        item("Kopi", 10000.0)
        // the e-wallet account and QR the cloud hands an outlet whose digital payments are active
        MasterCashBankAccount().apply { AccountName = "QRIS"; BankName = "QRIS"; AccountNumber = "9360"; AccountType = 2; IsDigitalPayment = true; assertEquals("", addItem(ctx)) }
        // The QRIS digital payment row sits next to the cash-bank account flagged
        // IsDigitalPayment; the wallet list on the payment screen is expected to hold it at
        // position 0.
        DBAdapter.getInstance(ctx).daoMasterDigitalPayment.create(MasterDigitalPayment(0, 1, "QRIS", "00020101021126", "", "", "1"))
        // The cashier is opened only after both rows exist, so the payment screen it builds can
        // see them.
        cashier = openCashier()
        cashier.tapItem("Kopi")
        cashier.listItemFragment!!.requireView().findViewById<View>(R.id.fabPay).performClick(); idle()
        val wallets = cashier.paymentFragment!!.requireView().findViewById<RecyclerView>(R.id.recyclerDigitalPayment)
        // Scrolling to position 0 makes RecyclerView lay that row out; otherwise
        // findViewHolderForAdapterPosition can return null and the !! throws.
        wallets.scrollToPosition(0); idle()
        wallets.findViewHolderForAdapterPosition(0)!!.itemView.performClick(); idle()
        val qr = (home.supportFragmentManager.findFragmentByTag("SHOW_QR") as QRCodeDialog).requireView()
        // Spaces are removed so the check does not depend on the spacing the currency format puts
        // between Rp and 10.000.
        assertEquals("Rp10.000", qr.findViewById<TextView>(R.id.tvQrAmount).text.toString().replace(" ", ""))
        // what the app broadcasts when the cloud's notice of the settled payment arrives
        ctx.sendBroadcast(Intent(util.ROOT_PACKAGE + ".gopaynotification").setPackage(ctx.packageName)
            .putExtra("DataTag", "gopaynotification").putExtra("transaction_status", "settlement")); idle()
        // The settlement notice must record the whole 10000 as the sale's bank payment, with no
        // cash typed.
        assertEquals(10000.0, lastSale().BankPaymentAmount, 0.0)
    }

    @Test
    fun theReprintChoicePrintsTheOrderAtTheCashierPrinter() {
        startServer()
        item("Kopi", 10000.0)
        // Turning on CetakPesanan for the Bluetooth printer is what makes an order slip printable.
        useBluetoothPrinter { CetakPesanan = true }
        cashier = openCashier()
        cashier.tapItem("Kopi")
        cashier.pay { type(R.id.actvBayarTunai, "10000") }
        // the upload worker's notice that the sale is in the cloud, up to the end of every run that sends it: each
        // one's notice clears the history's open sale; the paid sale is gone from the device then, its number is the cloud's
        waitUntil("the sale's upload") { !uploadWorkerRunning() && saleUploadReports() > 0 }
        // The extra idle runs what the worker's last report posted to the main looper before the
        // cloud's rows are read.
        idle()
        // single throws unless the server holds exactly one sale; its SaleNumber is the number the
        // reprinted slip must carry.
        val number = server!!.rows("1", "sale").single()["SaleNumber"].toString()
        // Clearing what was sent earlier drops the output printed at payment, so only the reprint
        // can satisfy the checks below.
        print.Print.clearSent()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_penjualan, 0); idle()
        val list = (home.supportFragmentManager.findFragmentByTag("frame2") as HistoryFragment).historyListFragment!!
        // today's row, which lists the sale
        val day = row(list.requireView().findViewById(R.id.recyclerView), "10.000")
        // The first child of the day row's llSales is the sale paid above.
        day.findViewById<LinearLayout>(R.id.llSales).getChildAt(0).performClick(); idle()
        // The selected sale loads after the tap, so the reprint button is used only once
        // selectedSale is set.
        waitUntil("the sale loaded") { list.selectedSale != null }
        list.requireView().findViewById<View>(R.id.btnCetakUlang).performClick(); idle()
        val choice = home.supportFragmentManager.findFragmentByTag("Dialog Pilih Lokasi Cetak") as PilihCetakUlangDialog
        choice.requireView().findViewById<View>(R.id.btnCetakPesananKasir).performClick(); idle()
        waitUntil("the order printed") { printedOnBluetooth().isNotEmpty() }
        val sent = printedOnBluetooth()
        // the order slip (not the receipt) of the sale
        assertTrue(sent, sent.contains("PESANAN") && sent.contains("No. Pesanan : $number") && sent.contains("1 Kopi"))
    }

    @Test
    fun aMembersPointsAndRewardsFromTheCloudShowWhenTheMemberIsPicked() {
        startServer()
        // what the cloud holds for the outlet: a running program, its reward, and the member's points
        cloud("loyaltyprograms", """{"id":"3","PerusahaanNo":"1","name":"Poin Kopi","from_date":"2020-01-01","to_date":"2099-12-31","get_point":"1"}""")
        // reward_type 3 with quantity 1 of Kopi for redeem_point 10 is the reward expected in
        // rvRedeem as Gratis 1 Kopi for 10 Poin.
        cloud("loyaltyprogramrewards", """{"id":"5","PerusahaanNo":"1","program_id":"3","reward_type":"3","redeem_point":"10","quantity":"1","item_name":"Kopi"}""")
        // Worked example: the member's two activities add up to 15 + (-3) = 12 points, the balance
        // awaited on tvSaldoPoin.
        cloud("memberactivity", """[{"id":"1","member_id":"7","program_id":"3","point_qty":"15","activity_date":"2024-01-02","note":"Belanja"},""" +
            """{"id":"2","member_id":"7","program_id":"3","point_qty":"-3","activity_date":"2024-01-03","note":"Tukar"}]""")
        // MemberID 7 matches member_id in the activity rows, which links this local customer to
        // the points held in the cloud.
        MasterCustomer().apply { CustomerName = "Budi"; CustomerPhone = "0811"; IsMember = 1; MemberID = 7; assertEquals("", addCustomer(ctx)) }
        cashier = openCashier()
        // opening the outlet loads the outlet's loyalty programs
        (home.supportFragmentManager.findFragmentByTag("SplashOpenOutletDialog") as DialogFragment).requireView().findViewById<View>(R.id.btnTutupOutlet).performClick(); idle()
        val open = (home.supportFragmentManager.findFragmentByTag("OpenOutletDialog") as DialogFragment).requireView()
        open.findViewById<EditText>(R.id.actvModal).setText("50000")
        open.findViewById<View>(R.id.btnBukaOutlet).performClick(); idle()
        // One program and one reward were posted, so a combined count of 2 means both tables have
        // been loaded.
        waitUntil("the programs loaded") { DBAdapter.getInstance(ctx).let { it.daoLoyaltyProgram.countOf() + it.daoLoyaltyProgramRewards.countOf() == 2L } }
        cashier.receiptFragment!!.requireView().findViewById<View>(R.id.btnCustomer).performClick(); idle()
        val list = follow(shadowOf(home).nextStartedActivity) as CustomerActivity
        row(list.findViewById(R.id.recyclerView), "Budi").findViewById<View>(R.id.llContainer).performClick(); idle()
        val points = list.findViewById<TextView>(R.id.tvSaldoPoin)
        // The balance arrives after the member is picked, so the test polls the text until it is
        // 12.
        waitUntil("the member's points") { points.text.toString() == "12" }
        assertEquals(true, row(list.findViewById(R.id.rvRedeem), "Gratis 1 Kopi").shows("10 Poin"))
    }

    /** Puts rows into the stand-in server as the cloud keeps them (the upload endpoint of the table). */
    private fun cloud(table: String, json: String) {
        // Posts to /ws/syn followed by the table name, so loyaltyprograms goes to
        // /ws/synloyaltyprograms on the local server's stubPort.
        val c = java.net.URL("http://127.0.0.1:$stubPort/ws/syn$table").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        // The body is form-encoded as username=1 plus the JSON URL-encoded as data; use closes the
        // stream before the response is read.
        c.outputStream.use { it.write(("username=1&data=" + java.net.URLEncoder.encode(json, "UTF-8")).toByteArray()) }
        // Any status other than 200 fails the test here, so a rejected row cannot later pass for a
        // program or reward that never loaded.
        assertEquals(200, c.responseCode)
    }
}
