package com.brinolia.nuta.cashierphone

import android.view.View
import android.widget.EditText
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What the phone payment page refuses, and what it adds up. */
@RunWith(RobolectricTestRunner::class)
class CashierPhoneRulesTest : CashierPhoneTestBase() {
    @Test
    fun refusesAPaymentWithoutAMethodOrShortOfTheTotalThenTakesTheExactAmount() {
        startCashier()
        pick("Teh"); pick("Teh")
        val pay = toPayment()
        pay.findViewById<View>(R.id.btnBayar).performClick(); idle()
        assertEquals("Silahkan pilih metode pembayaran!", lastAlert())
        pay.findViewById<EditText>(R.id.actvBayarTunai).setText("9000"); idle()
        pay.findViewById<View>(R.id.btnBayar).performClick(); idle()
        assertEquals("Pembayaran Kurang!", lastAlert())
        assertEquals(0, DBAdapter.getInstance(ctx).daortSale.queryForAll().size)

        pay.findViewById<View>(R.id.amount1).performClick(); idle()
        pay.findViewById<View>(R.id.btnBayar).performClick(); idle()
        val sale = savedSale()
        assertEquals(listOf(10000.0, 10000.0, 0.0, 2.0), listOf(sale.Total, sale.CashPaymentAmount, sale.Change, sale.Details_Item.single().Quantity))
    }
}
