/*
 * Checks each job on the customer, discount, tax, bank account and sync-status screens by driving
 * the views the app shows, then reading what was stored. Customer tests enter through customers(),
 * which opens the cashier and then the customer activity from the receipt. Discount and tax tests
 * enter through cashierSetting and then the page's add button. Results are read back from the DAOs
 * held by DBAdapter, from the cashier's sale or from the activity's result intent.
 */
package com.brinolia.nuta.customers

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.feature.discount.AddDiscountActivity
import com.brinolia.nuta.dataclass.DataNotSync
import com.brinolia.nuta.dataclass.MasterDiscount
import com.brinolia.nuta.dataclass.MasterTax
import com.brinolia.nuta.dialog.BankAccountAddDialog
import com.brinolia.nuta.dialog.ShowNotSyncDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The jobs of the customer list, the discounts and the taxes, from the screens the app opens them on. */
@RunWith(RobolectricTestRunner::class)
class CustomersJobsTest : CustomersTestBase() {
    @Test
    fun addsACustomerWhoBecomesTheSalesCustomer() {
        val list = customers()
        list.click(R.id.btnAdd)
        list.type(R.id.etName, "Sari"); list.type(R.id.etPhone, "0812345")
        // btnBayar saves the form and also makes the new customer the sale's customer; this is
        // checked on the cashier that customers() stored.
        list.click(R.id.btnBayar)
        assertEquals("0812345", stored("Sari").CustomerPhone)
        assertEquals("Sari", cashier.getSale().CustomerName)
    }

    @Test
    fun editsACustomersPhone() {
        customer("Budi", "0811")
        val list = customers()
        // The row's edit button fills the form from the stored record, so etPhone must show 0811
        // before it is changed.
        row(list.findViewById(R.id.recyclerView), "Budi").findViewById<View>(R.id.btnEdit).performClick(); idle()
        assertEquals("0811", list.findViewById<EditText>(R.id.etPhone).text.toString())
        list.type(R.id.etPhone, "0899")
        list.click(R.id.btnBayar)
        assertEquals("0899", stored("Budi").CustomerPhone)
    }

    @Test
    fun aDeleteThatIsCancelledLeavesTheCustomersNameAsItWas() {
        customer("Ma'ruf")
        val list = customers()
        val row = row(list.findViewById(R.id.recyclerView), "Ma'ruf")
        row.findViewById<View>(R.id.btnDelete).performClick(); idle()
        // The negative button closes the confirm without deleting, leaving the row tapped next
        // still bound to the same customer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); idle()
        row.findViewById<View>(R.id.llContainer).performClick(); idle()
        // The name contains an apostrophe and must come back unchanged in the result intent's name
        // extra when the row is picked.
        assertEquals("Ma'ruf", shadowOf(list).resultIntent.getStringExtra("name"))
    }

    @Test
    fun searchesACustomerByName() {
        customer("Budi"); customer("Sari")
        val list = customers()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        list.type(R.id.etSearch, "sar")
        waitUntil("the filtered list") { rows.adapter!!.itemCount == 2 }
        // Typing the lower-case part sar must still bring up Sari, so the search does not depend
        // on case.
        assertEquals(true, row(rows, "Sari").shows("Sari"))
    }

    @Test
    fun addsAPercentDiscount() {
        val page = cashierSetting("Diskon")
        page.requireView().findViewById<View>(R.id.btnAddDiscount).performClick(); idle()
        // Unlike the tax form, adding a discount starts AddDiscountActivity, reached through the
        // intent the settings page started.
        val add = follow(shadowOf(home).nextStartedActivity) as AddDiscountActivity
        add.type(R.id.etNameDiscount, "Member"); add.type(R.id.etDisount, "10")
        add.click(R.id.btnSave)
        val d = DBAdapter.getInstance(ctx).daortMasterDiscount.queryForAll().single()
        // A percent discount is stored as text with its unit inside Discount, so typing 10 stores
        // 10%.
        assertEquals("Member" to "10%", d.DiscountName to d.Discount)
    }

    @Test
    fun addsATenPercentTax() {
        val page = cashierSetting("Pajak")
        page.requireView().findViewById<View>(R.id.btnAddTax).performClick(); idle()
        val add = page.childFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView()
        add.findViewById<EditText>(R.id.etName).setText("PPN"); add.findViewById<EditText>(R.id.etProcentase).setText("10")
        add.findViewById<View>(R.id.btnSave).performClick(); idle()
        val t = DBAdapter.getInstance(ctx).daortMasterTax.queryForAll().single()
        assertEquals("PPN" to 10.0, t.TaxName to t.TaxPercent)
    }

    @Test
    fun aTaxLeavesOutTheSaleTypeWhoseRowIsTapped() {
        val page = cashierSetting("Pajak")
        page.requireView().findViewById<View>(R.id.btnAddTax).performClick(); idle()
        val add = page.childFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView()
        add.findViewById<EditText>(R.id.etName).setText("PPN"); add.findViewById<EditText>(R.id.etProcentase).setText("10")
        // Tapping containerPajak opens rvOpsiMakan, the list of sale types with a box each for
        // whether the tax applies.
        add.findViewById<View>(R.id.containerPajak).performClick(); idle()
        val types = add.findViewById<RecyclerView>(R.id.rvOpsiMakan)
        val takeAway = row(types, "Bungkus")
        takeAway.tap("Bungkus")
        assertEquals("the tapped row's box", false, takeAway.findViewById<CheckBox>(R.id.rbOpsiMakan).isChecked)
        // Three sale types are listed; tapping Bungkus unchecks its box, leaving the other two
        // selected.
        assertEquals("rows shown", 3, types.adapter!!.itemCount)
        add.findViewById<View>(R.id.btnSave).performClick(); idle()
        val t = DBAdapter.getInstance(ctx).daortMasterTax.queryForAll().single()
        // Read back through getListOpsiMakan, the saved tax covers only Makan di tempat and
        // Go-Food.
        assertEquals(listOf("Makan di tempat", "Go-Food"), MasterTax.getListOpsiMakan(ctx, t).filter { it.selectedInTax }.map { it.NamaOpsiMakan })
    }

    @Test
    fun addsAnAmountDiscount() {
        val page = cashierSetting("Diskon")
        page.requireView().findViewById<View>(R.id.btnAddDiscount).performClick(); idle()
        val add = follow(shadowOf(home).nextStartedActivity)
        // Tapping tvRP switches the form to an amount discount, typed into etPotonganDisount
        // instead of etDisount.
        add.click(R.id.tvRP)
        add.type(R.id.etNameDiscount, "Potong"); add.type(R.id.etPotonganDisount, "2000")
        add.click(R.id.btnSave)
        // An amount discount is stored as the plain number text 2000, with no percent sign.
        assertEquals("2000", DBAdapter.getInstance(ctx).daortMasterDiscount.queryForAll().single().Discount)
    }

    @Test
    fun aListedDiscountIsTakenOffTheSale() {
        item("Kopi", 10000.0)
        MasterDiscount().apply { DiscountName = "Member"; Discount = "10%"; assertEquals("", addItem(ctx)) }
        cashier = openCashier()
        cashier.tapItem("Kopi")
        cashier.pay {
            // The discount switch is on the payment fragment, so it is tapped inside the pay block
            // before the cash is typed.
            row(requireView().findViewById(R.id.lvChooseDiscount), "Member").findViewById<View>(R.id.swDiscount).performClick(); idle()
            type(R.id.actvBayarTunai, "9000")
        }
        // Worked example: 10% of 10000 is 1000, so the total drops to 9000, which matches the cash
        // typed.
        assertEquals(9000.0, lastSale().Total, 0.0)
    }

    @Test
    fun addsAnEdcBankAccountFromThePayment() {
        item("Kopi", 10000.0)
        cashier = openCashier()
        cashier.tapItem("Kopi")
        cashier.listItemFragment!!.requireView().findViewById<View>(R.id.fabPay).performClick(); idle()
        cashier.paymentFragment!!.requireView().findViewById<View>(R.id.btnAddEDCBankAccount).performClick(); idle()
        val d = (home.supportFragmentManager.findFragmentByTag("ADD_REK_FROM") as BankAccountAddDialog).requireView()
        d.findViewById<EditText>(R.id.actvBankName).setText("BCA")
        d.findViewById<EditText>(R.id.actvNomorRekening).setText("98765")
        d.findViewById<EditText>(R.id.actvRekeningAtasNama).setText("Toko")
        d.findViewById<View>(R.id.btnSaveItem).performClick(); idle()
        // The row is picked by account number because the table may hold other accounts besides
        // the new one.
        val a = DBAdapter.getInstance(ctx).daortMasterCashBank.queryForAll().single { it.AccountNumber == "98765" }
        // An account added from the EDC button on the payment screen must be saved with IsEDC set.
        assertEquals(listOf("BCA", "Toko", true), listOf(a.BankName, a.AccountName, a.IsEDC))
    }

    @Test
    fun theConnectionBannerListsWhatIsNotSynced() {
        DataNotSync.insertDatas(DataNotSync(tableName = "Pelanggan", count = 3), ctx)
        cashier = openCashier()
        // what the upload worker broadcasts when it cannot reach the server
        ctx.sendBroadcast(Intent("com.brinolia.nutaresto.uploadworker.broadcast").putExtra("DATA", "Internet Connection Problem")); idle()
        home.click(R.id.lblNoConnection)
        val d = (home.supportFragmentManager.findFragmentByTag("ShowNotSyncDialog") as ShowNotSyncDialog).requireView()
        // The dialog lists each table with its pending count, here Pelanggan with the 3 rows
        // inserted above.
        assertEquals(true, row(d.findViewById(R.id.rvNotSync), "Pelanggan").shows("3"))
    }
}
