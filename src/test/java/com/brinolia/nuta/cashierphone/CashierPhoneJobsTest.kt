package com.brinolia.nuta.cashierphone

import android.view.View
import android.widget.EditText
import com.brinolia.nuta.R
import com.brinolia.nuta.base.Contants
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.junit.Assert.assertEquals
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
        pick("Kopi", variant = 1, extra = 0)
        payCash("50000")
        val sale = savedSale()
        assertEquals(listOf(28000.0, 50000.0, 22000.0, Contants.BAYAR_TUNAI), listOf(sale.Total, sale.CashPaymentAmount, sale.Change, sale.PaymentMode))
        assertEquals(listOf("Teh /5000.0/[]", "Kopi Besar/23000.0/[Keju]"),
            sale.Details_Item.map { "${it.ItemName} ${it.VarianName}/${it.UnitPrice}/${it.Details_Modifier.map { m -> m.ChoiceName }}" })
    }

    @Test
    fun notesAnItemOnTheBottomSheet() {
        startCashier()
        pick("Teh")
        items.row(R.id.tvItemNameGrid, "Teh").findViewById<View>(R.id.imvKeterangan).performClick(); idle()
        val sheet = home.supportFragmentManager.fragments.filterIsInstance<BottomSheetDialogFragment>().single()
        sheet.requireView().findViewById<EditText>(R.id.edt_note).setText("tanpa gula")
        sheet.requireView().findViewById<View>(R.id.btn_submit).performClick(); idle()
        payCash("5000")
        assertEquals("tanpa gula", savedSale().Details_Item.single().Note)
    }
}
