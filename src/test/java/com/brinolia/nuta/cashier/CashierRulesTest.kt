package com.brinolia.nuta.cashier

import android.view.View
import android.widget.EditText
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the cashier's payment rests on. */
@RunWith(RobolectricTestRunner::class)
class CashierRulesTest : CashierTestBase() {
    @Test
    fun shortCashIsRefusedAndNothingIsStored() {
        item("Es Teh", 5000.0)
        val cashier = openCashier()
        cashier.tapItem("Es Teh")
        cashier.pay { type(R.id.actvBayarTunai, "3000") }
        assertEquals("Pembayaran Kurang!", lastAlert())
        assertTrue(DBAdapter.getInstance(ctx).daortSale.queryForAll().isEmpty())
        assertEquals(5000.0, cashier.getSale().Total, 0.0)
    }

    @Test
    fun aRupiahDiscountAboveTheTotalIsCutToTheTotal() {
        item("Kopi", 10000.0)
        val cashier = openCashier()
        cashier.tapItem("Kopi")
        cashier.listItemFragment!!.requireView().findViewById<View>(R.id.fabPay).performClick(); idle()
        val pay = cashier.paymentFragment!!
        pay.requireView().findViewById<View>(R.id.swDiskonRp).performClick(); idle()
        pay.type(R.id.actvDiscount, "15000"); idle()
        assertEquals("10.000", pay.requireView().findViewById<EditText>(R.id.actvDiscount).text.toString())
        assertEquals(listOf("10000", 0.0), listOf(cashier.getSale().FinalDiscount, cashier.getSale().Total))
    }
}
