/*
 * Checks that the customer, discount and tax forms refuse bad input before anything is stored: a
 * missing name, a repeated name, a discount above 100 and a tax of zero. Each test works the form
 * through the same screens as the job tests and then reads the stored rows, or the form's own
 * state, to show nothing new was kept.
 */
package com.brinolia.nuta.customers

import android.view.View
import android.widget.EditText
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterDiscount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The checks the customer, discount and tax forms make before they save. */
@RunWith(RobolectricTestRunner::class)
class CustomersRulesTest : CustomersTestBase() {
    @Test
    fun aCustomerNeedsANameAndANameOnce() {
        customer("Budi")
        val list = customers()
        list.click(R.id.btnAdd)
        list.click(R.id.btnBayar)
        // Saving with an empty name puts up a dialog instead of storing a customer.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        list.type(R.id.etName, "budi")
        list.click(R.id.btnBayar)
        // A second customer named budi is refused even though only the case differs, so the stored
        // list still holds Budi alone.
        assertEquals(listOf("Budi"), com.brinolia.nuta.dataclass.MasterCustomer().getListCustomer(ctx).map { it.CustomerName })
    }

    @Test
    fun aDiscountIsAtMostAHundredPercentAndItsNameIsTakenOnce() {
        MasterDiscount().apply { DiscountName = "Member"; Discount = "5%"; assertEquals("", addItem(ctx)) }
        val page = cashierSetting("Diskon")
        page.requireView().findViewById<View>(R.id.btnAddDiscount).performClick(); idle()
        val add = follow(shadowOf(home).nextStartedActivity)
        add.type(R.id.etNameDiscount, "member"); add.type(R.id.etDisount, "150")
        // The percent field clamps input as it is typed: 150 becomes 100.
        assertEquals("100", add.findViewById<EditText>(R.id.etDisount).text.toString())
        add.click(R.id.btnSave)
        // member clashes with the existing Member regardless of case, so the save is refused and
        // only the 5% discount remains.
        assertEquals(listOf("5%"), DBAdapter.getInstance(ctx).daortMasterDiscount.queryForAll().map { it.Discount })
    }

    @Test
    fun aTaxOfZeroCannotBeSaved() {
        val page = cashierSetting("Pajak")
        page.requireView().findViewById<View>(R.id.btnAddTax).performClick(); idle()
        val add = page.childFragmentManager.findFragmentById(R.id.frameLayout)!!.requireView()
        add.findViewById<EditText>(R.id.etName).setText("PPN"); add.findViewById<EditText>(R.id.etProcentase).setText("0")
        // A tax of zero percent keeps btnSave disabled, so the form cannot be submitted at all.
        assertFalse(add.findViewById<View>(R.id.btnSave).isEnabled)
    }
}
