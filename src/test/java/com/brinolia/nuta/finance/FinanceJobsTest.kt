package com.brinolia.nuta.finance

import android.app.AlertDialog
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.feature.finance.FinanceFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Money in and out of the cash account, from the home screen's finance menu. */
@RunWith(RobolectricTestRunner::class)
class FinanceJobsTest : FinanceTestBase() {
    private fun cashIn() = DBAdapter.getInstance(ctx).daortCashBankIn.queryForAll().filter { !it.IsAuto }
    private fun cashOut() = DBAdapter.getInstance(ctx).daortCashBankOut.queryForAll()

    /** The kind of money, picked in the dialog the form's kind field opens. */
    private fun Fragment.kind(field: Int) {
        click(field)
        shown<DialogFragment>("ChooseJenisDialog").click(R.id.tvJenisSatu)
    }

    private fun phoneForm(entry: Int): Fragment {
        startHome()
        menu(R.id.nav_keuangan)
        shown<DialogFragment>("EventFinancePhoneDialog").click(entry)
        return shown<Fragment>("frame1").also { it.click(R.id.btnAddFinance) }
    }

    @Test
    fun phoneRecordsMoneyIn() {
        val form = phoneForm(R.id.tv_finance_in)
        form.type(R.id.actvReceivedFrom, "Pak Budi")
        form.type(R.id.actvValue, "50000")
        form.type(R.id.actvNote, "Titipan")
        form.kind(R.id.actvJenis)
        form.click(R.id.btn_simpan)
        val row = cashIn().single()
        assertEquals(listOf("Pak Budi", 50000.0, "Titipan"), listOf(row.ReceivedFrom, row.Amount, row.Note))
    }

    @Test
    fun phoneRecordsMoneyOut() {
        val form = phoneForm(R.id.tv_finance_out)
        form.type(R.id.actvPaidTo, "Toko Es")
        form.type(R.id.actvValue, "20000")
        form.type(R.id.actvNote, "Beli es batu")
        form.kind(R.id.actvJenisOut)
        form.click(R.id.btn_simpan)
        val row = cashOut().single()
        assertEquals(listOf("Toko Es", 20000.0, "Beli es batu"), listOf(row.PaidTo, row.Amount, row.Note))
    }

    @Test
    fun phoneRecordsANewMoneyOutAfterAnEdit() {
        val form = phoneForm(R.id.tv_finance_out)
        fun ok() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { idle() }
        fun fill(to: String, value: String, note: String) {
            form.type(R.id.actvPaidTo, to)
            form.type(R.id.actvValue, value)
            form.type(R.id.actvNote, note)
            form.kind(R.id.actvJenisOut)
        }
        fill("Toko Es", "20000", "Beli es batu")
        form.click(R.id.btn_simpan)
        ok()
        // the entry, picked in the list and edited; the OK of its save leaves the form open for the next one
        form.click(R.id.ic_cloese)
        val list = form.requireView().findViewById<RecyclerView>(R.id.rvListFinance)
        waitUntil("the entry listed", 30) { (list.adapter?.itemCount ?: 0) == 1 }
        list.row(0).performClick()
        idle()
        shown<DialogFragment>("FinanceDialog").root.findViewById<View>(R.id.tvEdit).performClick()
        idle()
        form.type(R.id.actvValue, "25000")
        form.click(R.id.btn_simpan)
        ok()
        fill("PLN", "30000", "Listrik")
        form.click(R.id.btn_simpan)
        assertEquals(listOf("Toko Es" to 25000.0, "PLN" to 30000.0), cashOut().map { it.PaidTo to it.Amount })
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun moneyInKeptInTheCloudComesBackIntoTheList() {
        startSharedServer()
        startHome()
        menu(R.id.nav_keuangan)
        val form = shown<Fragment>("frame1").childFragmentManager.findFragmentByTag("RightFragment")!!
        form.click(R.id.btnFinanceIn)
        form.type(R.id.actvReceivedFrom, "Bu Ani")
        form.type(R.id.actvValue, "75000")
        form.type(R.id.actvNote, "Setoran")
        form.click(R.id.actvJenisSpinner)
        form.click(R.id.tvJenisSatu)
        form.click(R.id.btnSave)
        waitUntil("the money in synced", 60) { cashIn().single().SynMode == 0 }
        // the device loses its copy: the list, opened again, takes the period's entries back from the cloud
        DBAdapter.getInstance(ctx).daortCashBankIn.deleteBuilder().delete()
        menu(R.id.nav_keuangan)
        waitUntil("the list's reload", 30) { cashIn().any { it.ReceivedFrom == "Bu Ani" && it.Amount == 75000.0 } }
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun tabletAccountChooserKeepsItsSizeWhenTheAppComesBack() {
        startHome()
        menu(R.id.nav_keuangan)
        val form = shown<Fragment>("frame1").childFragmentManager.findFragmentByTag("RightFragment")!!
        form.click(R.id.btnFinanceIn)
        form.click(R.id.btnChooseAccount)
        val chooser = shown<DialogFragment>("ChooseAccountDialogFragment")
        val width = chooser.dialog!!.window!!.attributes.width
        homeScreen!!.pause().stop(); idle()
        homeScreen!!.start().resume(); idle()
        assertEquals(listOf(921, 921), listOf(width, chooser.dialog!!.window!!.attributes.width))
    }

    /** Whether a row of [name] is laid out in this page's list. */
    private fun Fragment.lists(name: String) =
        arrayListOf<View>().also { requireView().findViewsWithText(it, name, View.FIND_VIEWS_WITH_TEXT) }.any { it.isShown && it.width > 0 }

    /**
     * Taps the row of [name] and picks an entry of the menu it opens once the row's copy has come back from the cloud.
     * An upload's run reloads the list, and a row reloaded under the finger opens none: it is tapped again, as a user would.
     */
    private fun Fragment.pick(name: String, entry: String) {
        fun menu() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.listView
        val end = System.currentTimeMillis() + 60_000
        while (menu() == null) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the row's menu" }
            if (lists(name)) requireView().tap(name)
            val tapped = System.currentTimeMillis()
            while (menu() == null && System.currentTimeMillis() < tapped + 5_000) {
                Thread.sleep(100)
                idle()
            }
        }
        val list = menu()!!
        list.performItemClick(list, (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == entry }, 0)
        idle()
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    fun tabletEditsSyncedMoneyInAndOut() {
        startSharedServer()
        startHome()
        menu(R.id.nav_keuangan)
        val finance = shown<FinanceFragment>("frame1")
        fun right() = finance.childFragmentManager.findFragmentByTag("RightFragment")!!
        // money in and out recorded; a synced row, tapped: the cloud's copy opens in the form, and the new amount is saved and synced
        fun edit(name: String, entry: String, table: String) {
            waitUntil("$name synced and listed", 60) { server!!.rows("1", table).isNotEmpty() && right().lists(name) }
            right().pick(name, entry)
            right().type(R.id.actvValue, "150000")
            right().click(R.id.btnSave)
            waitUntil("the new amount synced", 60) { server!!.rows("1", table).single()["Amount"] == "150000.0" }
            // the worker's reload broadcast reaches the form that is still shown
            waitUntil("the upload worker done", 60) { !uploadWorkerRunning() }
        }
        right().click(R.id.btnFinanceIn)
        right().type(R.id.actvReceivedFrom, "Pak Darto")
        right().type(R.id.actvValue, "125000")
        right().type(R.id.actvNote, "Titipan")
        right().click(R.id.actvJenisSpinner)
        right().click(R.id.tvJenisSatu)
        right().click(R.id.btnSave)
        edit("Pak Darto", "Ubah", "cashbankin")
        finance.childFragmentManager.findFragmentByTag("LeftFragment")!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).row(1).performClick()
        idle()
        right().click(R.id.btnFinanceOut)
        right().type(R.id.actvPaidTo, "PLN")
        right().type(R.id.actvValue, "30000")
        right().type(R.id.actvNote, "Listrik")
        right().click(R.id.actvJenisSpinnerOut)
        right().click(R.id.tvJenisSatuOut)
        right().click(R.id.btnSave)
        edit("PLN", "Edit", "cashbankout")
        // no alert of a failed call on the way: only the saves' own
        val alerts = ShadowDialog.getShownDialogs().mapNotNull { (it as? AlertDialog)?.let { a -> shadowOf(a).message?.toString() } }
        assertEquals(emptyList<String>(), alerts.filter { it.isNotEmpty() && "berhasil" !in it })
    }
}
