/*
 * Checks the rules the activation flows rest on. Registration fields are checked one by one, with
 * errors shown in their TextInputLayouts before anything is stored. The user name matches at login
 * whatever its case. The trial's expiry is stored only in encrypted form.
 */
package com.brinolia.nuta.activation

import com.brinolia.nuta.R
import com.brinolia.nuta.feature.auth.LoginActivity
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.register.RegisterCloudActivity
import com.brinolia.nuta.utils.util
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The checks the registration, login and licence jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class ActivationRulesTest : ActivationTestBase() {

    /**
     * Reads the error text a TextInputLayout shows, or null when it shows none.
     */
    private fun RegisterCloudActivity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    @Test
    fun registrationChecksEachFieldBeforeAnythingIsSent() {
        startServer()
        val reg = open(RegisterCloudActivity::class.java)
        reg.type(R.id.actvFullName, "")
        reg.type(R.id.actvEmail, "budi@")
        reg.type(R.id.actvHandphone, "0812")
        reg.click(R.id.btnSelanjutnya)
        // One click shows all three personal-data errors together, so every field is checked
        // instead of stopping at the first failure.
        assertEquals(listOf("Nama anda tidak boleh kosong", "Email anda salah", "Nomer HP anda minimal 9 digit"),
            listOf(reg.error(R.id.textInputLayFullName), reg.error(R.id.textInputLayEmail), reg.error(R.id.textInputLayHandphone)))

        reg.type(R.id.actvFullName, "Budi")
        reg.type(R.id.actvEmail, "budi@contoh.id")
        reg.type(R.id.actvHandphone, "081234567890")
        reg.click(R.id.btnSelanjutnya)
        waitUntil("personal data saved") { reg.findViewById<android.widget.EditText>(R.id.actvUser).text.toString() == "Budi" }
        reg.type(R.id.actvPerusahaan, "Warung Budi")
        reg.type(R.id.actvNamaOutlet, "Pusat")
        reg.type(R.id.actvAddress, "Jl. Mawar 1")
        // Typed straight into the field, skipping the picker, since only the password mismatch is
        // under test here.
        reg.type(R.id.jenisbisnis, "Kuliner: Kafe")
        reg.type(R.id.actvPassword, "rahasia")
        reg.type(R.id.actvRePassword, "rahasia2")
        reg.click(R.id.btnRegister)
        assertEquals("Ulangi Password tidak Sesuai", reg.error(R.id.textInputLayRePassword))
        // OutletID still 0 shows that nothing was registered after the mismatch.
        assertEquals(0, options().OutletID)
    }

    @Test
    fun loginMatchesTheUserNameWithoutCase() {
        val login = open(LoginActivity::class.java)
        // Lowercase "admin" matches the stored "Admin" and opens MainActivity.
        login.type(R.id.txtUser, "admin")
        login.type(R.id.txtPassword, "12345")
        login.click(R.id.btnLogin)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFreshInstallRunsOnAnEncryptedFourteenDayTrial() {
        val stored = options().expired
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // The expected expiry is today plus 14 days, in the yyyy-MM-dd form the stored value
        // decrypts to.
        val in14 = day.format(Calendar.getInstance().apply { add(Calendar.DATE, 14) }.time)
        assertEquals(in14, util.decrypt(ctx, stored))
        // The stored value differs from the plain date, so the date is never kept in clear text.
        assertNotEquals(in14, stored)
        // a plain date put in its place is no expiry at all
        assertEquals("", util.decrypt(ctx, in14))
    }
}
