/*
 * Drives the phone cashier from the home screen through whole jobs: picking, scanning, noting an
 * item, paying in cash, by transfer or with a discount, printing, emailing the receipt, editing a
 * price and opening the settings. Each test starts the app with startCashier, whose menu holds Teh
 * at 5000 and Kopi with the variants Reguler 15000 and Besar 20000 and the extras Keju 3000 and
 * Coklat 2000. It then taps through the views, calling idle after each step, and checks the saved
 * sale or what the printers and database got.
 */
package com.brinolia.nuta.cashierphone

import android.view.KeyEvent
import android.view.View
import android.widget.ViewFlipper
import com.brinolia.nuta.feature.settingphone.SettingMenuPhoneFragment
import android.widget.EditText
import android.widget.TextView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.Contants
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.widget.ListView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterCategory
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The jobs of the phone cashier, from the home screen. */
@RunWith(RobolectricTestRunner::class)
class CashierPhoneJobsTest : CashierPhoneTestBase() {
    @Test
    fun picksAVariantWithAnExtraAndPaysInCash() {
        startCashier()
        pick("Teh")
        // Variant 1 is Besar at 20000 and extra 0 is Keju at 3000, so this line's unit price is
        // 23000.
        pick("Kopi", variant = 1, extra = 0)
        payCash("50000")
        val sale = savedSale()
        // Teh at 5000 plus Kopi at 23000 makes 28000, and 50000 paid leaves 22000 change.
        assertEquals(listOf(28000.0, 50000.0, 22000.0, Contants.BAYAR_TUNAI), listOf(sale.Total, sale.CashPaymentAmount, sale.Change, sale.PaymentMode))
        // Teh has no variant, so its name is followed by a space and an empty variant name.
        assertEquals(listOf("Teh /5000.0/[]", "Kopi Besar/23000.0/[Keju]"),
            sale.Details_Item.map { "${it.ItemName} ${it.VarianName}/${it.UnitPrice}/${it.Details_Modifier.map { m -> m.ChoiceName }}" })
    }

    @Test
    fun aScannedCodeNeverAddsAnIngredientThatCarriesIt() {
        startCashier { item("Gula", 2000.0) { IsProduct = false; Barcode = "8991" } }
        val search = cashier.listItemPhoneFragment!!.requireView().findViewById<EditText>(R.id.etSearch)
        search.setText("8991")
        // An Enter key release on the search box submits the barcode 8991, which belongs to Gula,
        // a non-product; the sale must stay empty.
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)); idle()
        assertEquals(listOf<String>(), cashier.getSale().Details_Item.map { it.ItemName })
    }

    @Test
    fun notesAnItemOnTheBottomSheet() {
        startCashier()
        pick("Teh")
        // The note icon on Teh's row opens a bottom sheet, which must be the only one on screen.
        items.row(R.id.tvItemNameGrid, "Teh").findViewById<View>(R.id.imvKeterangan).performClick(); idle()
        val sheet = home.supportFragmentManager.fragments.filterIsInstance<BottomSheetDialogFragment>().single()
        sheet.requireView().findViewById<EditText>(R.id.edt_note).setText("tanpa gula")
        sheet.requireView().findViewById<View>(R.id.btn_submit).performClick(); idle()
        payCash("5000")
        assertEquals("tanpa gula", savedSale().Details_Item.single().Note)
    }

    @Test
    fun showsTheReceiptAndPaysByTransfer() {
        startCashier()
        // Variant 0 is Reguler at 15000, so together with Teh the total is 20000 over two receipt
        // rows.
        pick("Kopi", variant = 0)
        pick("Teh")
        val pay = toPayment()
        val receipt = cashier.receiptFragment!!.requireView()
        assertEquals(2, receipt.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        pay.findViewById<View>(R.id.actvRekeningTransfer).performClick(); idle()
        val accounts = (home.supportFragmentManager.findFragmentByTag("ADD") as DialogFragment).requireView().findViewById<ListView>(R.id.lvBankAccountList)
        // The list is measured and laid out so that its rows exist as children that can be
        // clicked.
        accounts.measure(0, 0); accounts.layout(0, 0, 1080, 2000)
        // The first bank account is picked, and the sale stores its name as asserted below, with
        // the full 20000 as the bank amount and no cash.
        accounts.getChildAt(0).findViewById<View>(R.id.llRekeningRowData).performClick(); idle()
        pay.findViewById<View>(R.id.btnBayar).performClick(); idle()
        val sale = savedSale()
        assertEquals(listOf(20000.0, 20000.0, 0.0, Contants.BAYAR_TRANSFER, "BCA#1234567890#Rekening Anda"), listOf(sale.Total, sale.BankPaymentAmount, sale.CashPaymentAmount, sale.PaymentMode, sale.CashBankAccountName))
    }

    @Test
    fun takesADiscountTypedOnThePaymentPage() {
        startCashier()
        pick("Teh"); pick("Teh")
        val pay = toPayment()
        // With the discount switched on and set to percent, 10 percent off 10000 leaves 9000,
        // which is paid exactly for 0 change.
        pay.findViewById<SwitchCompat>(R.id.switchTambahDiskon).isChecked = true; idle()
        pay.findViewById<View>(R.id.swDiskonPersen).performClick(); idle()
        pay.findViewById<EditText>(R.id.actvDiscountPercent).setText("10"); idle()
        pay.findViewById<EditText>(R.id.actvBayarTunai).setText("9000"); idle()
        pay.findViewById<View>(R.id.btnBayar).performClick(); idle()
        val sale = savedSale()
        assertEquals(listOf(9000.0, "10%", 0.0), listOf(sale.Total, sale.FinalDiscount, sale.Change))
    }

    @Test
    fun printsTheReceiptToTheCashierPrinter() {
        startCashier { useBluetoothPrinter() }
        // Anything recorded during start-up is dropped, so only this sale's receipt is read.
        print.Print.clearSent()
        pick("Teh")
        payCash("10000")
        // The receipt is polled for with waitUntil rather than read right after paying.
        waitUntil("the receipt printed") { printedOnBluetooth().isNotEmpty() }
        val sent = printedOnBluetooth()
        assertTrue(sent, sent.contains("Teh") && sent.contains(savedSale().SaleNumber) && sent.contains("5.000"))
    }

    @Test
    fun sendsTheOrderToTheKitchenAndTheBarOverWifi() {
        startCashier {
            for ((name, printer) in listOf("Nasi Goreng" to "Dapur", "Es Jeruk" to "Bar")) {
                // Each category takes the printer name as its IPPrinter, and each save must return
                // an empty string.
                val category = MasterCategory().apply { CategoryName = printer; IPPrinter = printer; assertEquals("", addItem(ctx)) }
                item(name, 10000.0) { CategoryID = category.RealCategoryID; CategoryDeviceNo = category.DeviceNo }
            }
            // Kitchen and bar printing are turned on with two Epson targets, each an address and a
            // model joined by #.
            useBluetoothPrinter { PrintToKitchen = true; PrintToBar = true; KitchenPrinterMacAddress = "127.0.0.1#TM-U220"; BarPrinterMacAddress = "127.0.0.2#TM-U220" }
        }
        com.epson.eposprint.Print.clearSentJobs()
        pick("Nasi Goreng"); pick("Es Jeruk")
        payCash("20000")
        waitUntil("the orders printed") { com.epson.eposprint.Print.getSentJobs().size >= 2 }
        // The device names are sorted so that the check does not depend on the order of the two
        // jobs.
        assertEquals(listOf("127.0.0.1", "127.0.0.2"), com.epson.eposprint.Print.getSentJobs().map { it.deviceName }.sorted())
    }

    @Test
    fun sharesTheReceiptByEmailAfterPaying() {
        startCashier { options().apply { SendReceiptToCustomerViaEmail = true }.Save(ctx, false) }
        pick("Teh")
        payCash("5000")
        // The activity started after paying is the share screen, brought up with follow.
        val share = follow(shadowOf(home).nextStartedActivity)
        share.type(R.id.etEmail, "budi@contoh.id")
        share.click(R.id.btnSendEmail)
        // Sending must queue exactly one receipt email row that holds the typed address and the
        // sale's id, and it must finish the share screen.
        val sent = DBAdapter.getInstance(ctx).daortReceiptEmail.queryForAll().single()
        assertEquals(listOf("budi@contoh.id", savedSale().RealTransactionID), listOf(sent.Email, sent.SaleTransactionID))
        assertTrue(share.isFinishing)
    }

    @Test
    fun editsAnItemsPriceFromItsLongPress() {
        startCashier { item("Roti", 8000.0) }
        items.row(R.id.tvItemNameGrid, "Roti").performLongClick(); idle()
        (home.supportFragmentManager.findFragmentByTag("EventCashierPhone") as DialogFragment).requireView().tap("Edit Produk")
        val editor = follow(shadowOf(home).nextStartedActivity)
        assertEquals("Roti", editor.findViewById<EditText>(R.id.etItemName).text.toString())
        editor.type(R.id.actvSellPrice, "9000")
        editor.click(R.id.btn_simpan)
        // Back on the cashier, only Roti's price in the list changes, to 9000, while Teh's stays
        // at 5000.
        assertEquals(listOf("Rp 5.000", "Rp 9.000"), listOf("Teh", "Roti").map { items.row(R.id.tvItemNameGrid, it).findViewById<TextView>(R.id.tvPriceGrid).text.toString() })
        assertEquals(9000.0, DBAdapter.getInstance(ctx).masterItemRuntimeDao.queryForAll().single { it.ItemName == "Roti" }.SellPrice, 0.0)
    }

    @Test
    fun theMenuTabsPengaturanRowTappedWhereItShowsOpensTheSettings() {
        startCashier()
        home.findViewById<View>(R.id.bottomNavigationView).tap("Menu")
        // Tapping Pengaturan in the Menu tab's list puts the settings fragment in frame1 and flips
        // the home view to its child at index 1.
        home.supportFragmentManager.findFragmentByTag("frame3")!!.requireView().tap("Pengaturan")
        assertTrue(home.supportFragmentManager.findFragmentByTag("frame1") is SettingMenuPhoneFragment)
        assertEquals(1, home.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)
    }
}
