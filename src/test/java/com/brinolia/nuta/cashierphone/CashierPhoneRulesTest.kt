/*
 * Checks the phone payment page. It refuses a payment with no method or with too little money and
 * saves nothing then, but it takes the exact amount. It also checks that a cashier who is not the
 * admin cannot change the admin through codes typed in the search.
 */
package com.brinolia.nuta.cashierphone

import android.view.View
import android.widget.EditText
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.utils.LoginHelper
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
        // 9000 is short of the 10000 owed for two Teh, and no sale may be saved.
        assertEquals("Pembayaran Kurang!", lastAlert())
        assertEquals(0, DBAdapter.getInstance(ctx).daortSale.queryForAll().size)

        // amount1 fills in the exact 10000, which is saved as one line of quantity 2 with no
        // change.
        pay.findViewById<View>(R.id.amount1).performClick(); idle()
        pay.findViewById<View>(R.id.btnBayar).performClick(); idle()
        val sale = savedSale()
        assertEquals(listOf(10000.0, 10000.0, 0.0, 2.0), listOf(sale.Total, sale.CashPaymentAmount, sale.Change, sale.Details_Item.single().Quantity))
    }

    @Test
    fun aCashierWhoIsNotTheAdminCannotResetOrDeleteTheAdminFromTheSearch() {
        startCashier()
        val users = DBAdapter.getInstance(ctx).daortUser
        users.update(users.queryForEq("Username", "Admin").single().apply { Password = "rahasia" })
        // A plain user, kasir, is logged in after the admin's password has been set to rahasia.
        LoginHelper.getInstance().setLoggedInUser(User("kasir", "54321", User.BIASA, ctx).apply { RealUserID = 2; users.create(this) })
        val search = cashier.listItemPhoneFragment!!.requireView().findViewById<EditText>(R.id.etSearch)
        // Each code is typed and then cleared, and the admin's password must still be rahasia
        // afterwards.
        for (code in listOf("*123*4#", "*505*delete#")) { search.setText(code); idle(); search.setText(""); idle() }
        assertEquals(listOf("rahasia"), users.queryForEq("Username", "Admin").map { it.Password })
    }
}
