/*
 * Drives the settings pages and the attendance screen of an app started through SettingsTestBase.
 * Each refusal is checked by the alert or toast text it shows and by what the saved options or the
 * user table hold afterwards. Options saved before page() is called are in place when the page
 * opens, while the printer test changes them between two clicks on a page that is already open.
 */
package com.brinolia.nuta.settings

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.feature.presence.PresenceActivity
import com.brinolia.nuta.feature.setting.SettingPrintFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The rules the settings jobs rest on: what is refused and why. */
@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest : SettingsTestBase() {

    @Test
    fun testPrintRefusesAMissingOrMalformedAddress() {
        val p = page("Printer") as SettingPrintFragment
        // With no address saved, the LAN test print stops at the empty-address check.
        p.click(R.id.tvTestPrintKasirLan)
        assertEquals("Silahkan masukan IP address printer terlebih dahulu!", lastAlert())
        // The saved value has three dot-separated parts, one of them above 255, plus a #LAN
        // suffix, so the second click gets past the empty check and fails the format check
        // instead.
        options().apply { PrinterMacAddress = "300.1.1#LAN" }.Save(ctx, false)
        p.click(R.id.tvTestPrintKasirLan)
        assertEquals("Harap Masukan IP address yang sesuai !", lastAlert())
    }

    @Test
    fun stockOfExtrasNeedsVariationsFirst() {
        // MenuRacikan alone is on, yet the switch is refused with the toast below, so that flag by
        // itself does not meet the rule.
        options().apply { MenuRacikan = true }.Save(ctx, false)
        val p = page("Stok")
        p.click(R.id.swStockModifierExtra)
        // Both the switch on screen and the saved StockModifier stay off.
        assertFalse(p.requireView().findViewById<SwitchCompat>(R.id.swStockModifierExtra).isChecked)
        assertFalse(options().StockModifier)
        assertEquals("Silahkan Aktifkan Fitur Variasi Item & Pilihan Ekstra di Menu Kasir", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun stockOfExtrasTurnsOffWithoutVariations() {
        // StockModifier starts on here, so the same click has to turn it off rather than leave it
        // on while the required features are missing.
        options().apply { MenuRacikan = true; StockModifier = true }.Save(ctx, false)
        val p = page("Stok")
        p.click(R.id.swStockModifierExtra)
        assertFalse(options().StockModifier)
    }

    @Test
    fun aUserNameIsTakenOnlyOnce() {
        val p = page("User dan Hak Akses")
        p.click(R.id.btnAdd)
        // btnAdd opens the new-user form as a dialog, and ShadowDialog returns the newest one.
        val d = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // The name admin clashes with the account the installed outlet already has.
        d.findViewById<EditText>(R.id.etName).setText("admin")
        d.findViewById<EditText>(R.id.etEmail).setText("a@toko.id")
        d.findViewById<EditText>(R.id.etPassword).setText("1")
        d.findViewById<View>(R.id.btnSave).performClick()
        // Idling lets the save's posted work run and show its alert.
        idle()
        assertEquals("Username admin sudah terdaftar. Silakan pakai Nama lain!", lastAlert())
        // The refused save adds no row, so the table still holds only the one existing user.
        assertEquals(1L, DBAdapter.getInstance(ctx).daortUser.countOf())
    }

    @Test
    fun attendanceIsRefusedToTheAdminAndToAWrongPassword() {
        home()
        val presence = open(PresenceActivity::class.java)
        // The attendance type is set directly on the TextView, as if a check-in had been picked.
        presence.findViewById<TextView>(R.id.txtAttendanceType).text = "Masuk (08:00:00)"
        presence.type(R.id.txtUserName, "Admin")
        // A wrong password is refused before the account's role is looked at.
        presence.type(R.id.txtPassword, "0000")
        presence.click(R.id.btnSave)
        assertEquals("password salah", lastAlert())
        // This password passes the password check, shown by the different alert, so the admin
        // account is then refused by its role.
        presence.type(R.id.txtPassword, "12345")
        presence.click(R.id.btnSave)
        assertEquals("tidak boleh absen, hubungi atasan", lastAlert())
    }
}
