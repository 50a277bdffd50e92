/*
 * Checks the cashier's payment and search-code rules under Robolectric, using the base class
 * helpers that add items, start the app and drive the item list and payment screens. Each test
 * sets up the database through DBAdapter and acts on real views. It then checks the alert text,
 * the stored rows or the in-memory sale.
 */
package com.brinolia.nuta.cashier

import android.view.View
import android.widget.EditText
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.utils.LoginHelper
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
        // Cash of 3000 against a 5000 total raises this alert, and the sale stays unstored with
        // its total unchanged.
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
        // The switch makes the discount field count in rupiah, so 15000 is read as an amount.
        pay.requireView().findViewById<View>(R.id.swDiskonRp).performClick(); idle()
        pay.type(R.id.actvDiscount, "15000"); idle()
        // A 15000 discount on a 10000 total is cut to 10000, shown with a dot between thousands,
        // and the total falls to 0.0.
        assertEquals("10.000", pay.requireView().findViewById<EditText>(R.id.actvDiscount).text.toString())
        assertEquals(listOf("10000", 0.0), listOf(cashier.getSale().FinalDiscount, cashier.getSale().Total))
    }

    @Test
    fun theSearchCodesThatChangeTheAdminOrSettingsRightsWorkForTheAdminOnly() {
        installedOutlet()
        val users = DBAdapter.getInstance(ctx).daortUser
        // A known admin password lets the test see whether any code resets it.
        users.update(users.queryForEq("Username", "Admin").single().apply { Password = "rahasia" })
        users.create(User("kasir", "54321", User.BIASA, ctx).apply { RealUserID = 2; AllowPengaturan = 0 })
        // the cashier logged in last: the app takes up that login at its start
        options().apply { LoggedinUsername = "kasir" }.Save(ctx, false)
        home = startApp() as MainActivity
        assertEquals("kasir", LoginHelper.getInstance().user.Username)
        val search = (home.supportFragmentManager.findFragmentByTag("frame") as CashierFragment).listItemFragment!!.requireView().findViewById<EditText>(R.id.etSearch)
        // Typing a code and then clearing the field keeps each code from running into the next.
        fun code(text: String) { search.setText(text); idle(); search.setText(""); idle() }
        fun kasirSettings() = users.queryForEq("Username", "kasir").single().AllowPengaturan

        // While the cashier is logged in, none of these codes changes the admin password or the
        // cashier's settings right.
        listOf("*123*3#", "*123*4#", "*505*delete#").forEach { code(it) }
        assertEquals(listOf("rahasia"), users.queryForEq("Username", "Admin").map { it.Password })
        assertEquals(0, kasirSettings())

        // Only the logged-in user changes here, without restarting the app, so the same code now
        // runs as the admin.
        LoginHelper.getInstance().setLoggedInUser(users.queryForEq("Username", "Admin").single())
        code("*123*3#")
        assertEquals(1, kasirSettings())
    }
}
