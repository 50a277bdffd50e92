/*
 * Checks the company account screen opened from the phone's bottom menu, covering a password
 * change that succeeds and one that is refused. Both tests go through changePassword, which fills
 * the old password, then the new one twice, and submits. They then read the single user row to see
 * whether Password changed.
 */
package com.brinolia.nuta.finance

import androidx.fragment.app.Fragment
import com.brinolia.nuta.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The company account screen the phone's menu opens: its details and the password change. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : FinanceTestBase() {
    /**
     * Opens the menu tab, then the account entry in frame3 and the account page in frame1, and
     * submits the change; the account fragment is returned for later checks.
     */
    private fun changePassword(old: String, new: String): Fragment {
        startHome()
        // Setting selectedItemId acts like a tap on the menu tab, and the idle that follows lets
        // its fragment be shown.
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.menu_menu
        idle()
        shown<Fragment>("frame3").click(R.id.llAkun)
        val account = shown<Fragment>("frame1")
        account.click(R.id.btnChangePassword)
        account.type(R.id.etOldPassword, old)
        account.type(R.id.etNewPassword, new)
        account.type(R.id.etConfNewPassword, new)
        account.click(R.id.btnUpdate)
        return account
    }

    /**
     * single fails unless the local database holds exactly one user.
     */
    private fun password() = com.brinolia.nuta.base.DBAdapter.getInstance(ctx).daortUser.queryForAll().single().Password

    @Test
    fun changesTheAdminsPassword() {
        // 12345 is the password the user holds at the start, so the right old password is given
        // here.
        val account = changePassword("12345", "54321")
        assertEquals("54321", password())
        assertEquals("Admin", account.requireView().findViewById<android.widget.TextView>(R.id.actvUsernameApplication).text.toString())
    }

    @Test
    fun aWrongOldPasswordIsRefused() {
        changePassword("99999", "54321")
        // A wrong old password shows the alert Password lama salah and leaves the stored password
        // at 12345.
        assertEquals("Password lama salah", lastAlert())
        assertEquals("12345", password())
    }
}
