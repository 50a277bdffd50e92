package com.brinolia.nuta.finance

import androidx.fragment.app.DialogFragment
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Opening the outlet with its starting cash, closing it, and its history. */
@RunWith(RobolectricTestRunner::class)
class OutletJobsTest : FinanceTestBase() {

    /** The splash the home screen shows while the outlet is closed, and its open dialog. */
    private fun openOutlet(modal: String) {
        startHome()
        shown<DialogFragment>("SplashOpenOutletDialog").click(R.id.btnTutupOutlet)
        val open = shown<DialogFragment>("OpenOutletDialog")
        open.type(R.id.actvModal, modal)
        open.click(R.id.btnBukaOutlet)
    }

    @Test
    fun opensTheOutletWithAStartingCash() {
        openOutlet("100000")
        val opening = OpenCloseOutlet.getOutletOpening(ctx)!!
        assertEquals("Admin", opening.OpenedBy)
        val modal = DBAdapter.getInstance(ctx).daortCashBankIn.queryForAll().single()
        assertEquals(listOf(100000.0, true, 2), listOf(modal.Amount, modal.IsAuto, modal.IncomeType))
    }
}
