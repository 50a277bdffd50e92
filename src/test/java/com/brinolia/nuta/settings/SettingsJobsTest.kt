/*
 * Walks the settings screens from the home screen. Each test types into or taps one page, then
 * reads back the stored options, users, sales or server rows. Pages are opened by their menu label
 * with page, while before sets up options or rows that must exist when the page first opens.
 * Printed output is read back as text from the buffer kept for the LAN address on port 9100. The
 * attendance and copy-data tests use the test server that serverUp starts.
 */
package com.brinolia.nuta.settings

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.MasterItemNotDownloaded
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.feature.setting.SettingCopyDataActivity
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.InputMacAddressDialog
import com.brinolia.nuta.feature.presence.PresenceTypeDialog
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Each job of the settings screens, reached from the home screen, with typed input. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest : SettingsTestBase() {

    /**
     * ISO-8859-1 maps each byte to one character, so printer bytes become text without decoding
     * errors and the outlet name can be searched for.
     */
    private fun sent() = String(print.Print.getSent("WiFi,127.0.0.1,9100"), Charsets.ISO_8859_1)

    @Test
    fun theMenuShowsARowForEachPage() {
        val menu = settings().requireView()
        for (label in listOf("Printer", "Layout Cetak Nota", "Kasir", "Stok", "Meja (Premium)", "Absensi Karyawan (Freemium)",
                "User dan Hak Akses", "Dukungan", "Akun", "Status Nutapos")) {
            val row = find(menu) { it.id == R.id.tvLabel && (it as TextView).text == label } as TextView
            // Each label must be shown and at least one line tall; the failure message gives the
            // measured height.
            assertTrue("$label: ${row.height}", row.isShown && row.height >= row.lineHeight)
        }
    }

    @Test
    fun addsALanPrinterAndTestPrintsToIt() {
        print.Print.clearSent()
        val p = page("Printer")
        p.click(R.id.btnLan)
        // Picking the other-LAN radio button opens the address dialog, which is found by its tag
        // after idle().
        p.requireView().findViewById<RadioButton>(R.id.rbPrinterLanLainnya).isChecked = true
        idle()
        val d = p.parentFragmentManager.findFragmentByTag("Input Mac Address") as InputMacAddressDialog
        d.requireView().findViewById<EditText>(R.id.edtInputMacAddress).setText("127.0.0.1")
        d.requireView().findViewById<View>(R.id.btnSaveMacAddress).performClick()
        idle()
        // The typed address is stored with a #LAN suffix.
        assertEquals("127.0.0.1#LAN", options().PrinterMacAddress)
        p.click(R.id.tvTestPrintKasirLan)
        waitUntil("the test print") { sent().isNotEmpty() }
    }

    @Test
    fun receiptLayoutTakesTheOutletNameAndPrintsIt() {
        print.Print.clearSent()
        // Both printer kinds are turned on and the LAN address is set in before, so the test print
        // below goes to 127.0.0.1.
        before = { options().apply { UseBluetoothPrinter = true; UseWifiPrinter = true; PrinterMacAddress = "127.0.0.1#LAN" }.Save(ctx, false) }
        val p = page("Layout Cetak Nota")
        val name = p.requireView().findViewById<EditText>(R.id.tvOutletName)
        name.requestFocus()
        name.setText("Warung Budi")
        // Moving focus to the address field is what stores the outlet name; the check runs
        // straight after it, with no save button pressed.
        p.requireView().findViewById<EditText>(R.id.tvAddress).requestFocus()
        assertEquals("Warung Budi", options().CompanyName)
        p.click(R.id.llTestPrint)
        // The printed text is polled until it holds the new name.
        waitUntil("the receipt") { sent().contains("Warung Budi") }
    }

    @Test
    fun stockModuleTurnsOn() {
        val p = page("Stok")
        p.click(R.id.swStock)
        assertTrue(options().StockModule)
    }

    @Test
    fun cashierOptionTurnsOnVariations() {
        val p = page("Kasir")
        // The list is scrolled to its top and laid out, so the row's label is bound before it is
        // searched for.
        p.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvSettingCashier).scrollToPosition(0)
        idle()
        val row = find(p.requireView()) { it is android.widget.TextView && it.text == "Variasi Item dan Pilihan Ekstra" }!!
        var parent = row.parent as View
        // The switch sits in an ancestor of the label, so the loop climbs through parents until
        // one of them holds swValue.
        while (parent.findViewById<View>(R.id.swValue) == null) parent = parent.parent as View
        parent.findViewById<SwitchCompat>(R.id.swValue).performClick()
        assertTrue(options().PriceVariation)
    }

    @Test
    fun printerOptionsKeepTheCopiesAndTheUsbAutoCut() {
        // TMPrinter 2 and the EpsonEnableCut preference are set before the page opens, and the USB
        // cut box must show that stored preference.
        before = {
            options().apply { TMPrinter = 2 }.Save(ctx, false)
            ctx.getSharedPreferences("FooterPowered", 0).edit().putBoolean("EpsonEnableCut", true).commit()
        }
        val p = page("Printer")
        val rows = p.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        // Rows are fetched by adapter position on each use, since a tap can rebind them. Row 1
        // holds the copies counter and row 4 holds the order printing switch.
        fun row(at: Int) = rows.findViewHolderForAdapterPosition(at)!!.itemView
        row(1).findViewById<View>(R.id.btnAdd).performClick(); idle()
        assertEquals(2, options().QtyPrintReceipt)
        // One add gives 2 copies; three minus taps then end at 1, so the count does not go below
        // 1.
        repeat(3) { row(1).findViewById<View>(R.id.btnMinus).performClick(); idle() }
        assertEquals(1, options().QtyPrintReceipt)
        // switching order printing redraws the printer panels
        val order = options().CetakPesanan
        row(4).findViewById<SwitchCompat>(R.id.swValue).performClick(); idle()
        assertEquals(!order, options().CetakPesanan)
        // After the panels are redrawn, the stored cut flag and its checkbox are both still on.
        assertTrue(ctx.getSharedPreferences("FooterPowered", 0).getBoolean("EpsonEnableCut", false))
        assertTrue(p.requireView().findViewById<android.widget.CheckBox>(R.id.checkBoxUsbCutKertasThermal).isChecked)
    }

    @Test
    fun addsAUserAndGivesHerAnAccessRight() {
        val p = page("User dan Hak Akses")
        p.click(R.id.btnAdd)
        // The add form is a plain dialog, taken as the latest one shown.
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.etName).setText("Sari")
        d.findViewById<EditText>(R.id.etEmail).setText("sari@toko.id")
        d.findViewById<EditText>(R.id.etPassword).setText("4321")
        d.findViewById<View>(R.id.btnSave).performClick()
        idle()
        // checkUser with the typed name and password finds the new user, and her email shows that
        // the form's fields were stored.
        assertEquals("sari@toko.id", User.checkUser("Sari", "4321", ctx).Email)
        // her row in the user list, then the first right of the cashier role
        find(p.requireView()) { it.id == R.id.tvLabel && (it as TextView).text == "Sari" }!!.performClick()
        idle()
        val right = User.checkUser("Sari", "4321", ctx).apply { setContext(ctx) }.getPekerjaan("Kasir")[0]
        // The rules fragment sits in gap3. Its first swRule is the cashier role's first right,
        // which one tap flips.
        p.childFragmentManager.findFragmentById(R.id.gap3)!!.requireView().findViewById<SwitchCompat>(R.id.swRule).performClick()
        idle()
        val after = User.checkUser("Sari", "4321", ctx).apply { setContext(ctx) }.getPekerjaan("Kasir")[0]
        // The right is matched by name, and its stored value must be the negation of its value
        // before the tap.
        assertEquals(right.NamaPekerjaan to !right.AllowBekerja, after.NamaPekerjaan to after.AllowBekerja)
    }

    @Test
    fun takesThePayingRightAwayFromAUserWhoseCashierRightIsOff() {
        // as an older install hands her over: the cashier right off, paying still on
        before = { DBAdapter.getInstance(ctx).daortUser.create(User("Sari", "4321", User.BIASA, ctx).apply { RealUserID = 2; AllowKasir = 0 }) }
        val p = page("User dan Hak Akses")
        find(p.requireView()) { it.id == R.id.tvLabel && (it as TextView).text == "Sari" }!!.performClick()
        idle()
        val pay = ctx.getString(R.string.pekerjaan_bayar)
        val rules = p.childFragmentManager.findFragmentById(R.id.gap3)!!.requireView()
        // The paying switch is found through its label, whose text comes from the string resource,
        // and then through the label's parent.
        val switch = (find(rules) { it.id == R.id.tvLabel && (it as TextView).text == pay }!!.parent as View).findViewById<SwitchCompat>(R.id.swRule)
        assertTrue("her paying right should show on before the tap", switch.isChecked)
        switch.performClick()
        idle()
        val after = User.checkUser("Sari", "4321", ctx).apply { setContext(ctx) }.getPekerjaan("Kasir").single { it.NamaPekerjaan == pay }
        assertFalse("the stored paying right is still on", after.AllowBekerja)
    }

    @Test
    fun resetDataDeletesSalesUpToToday() {
        val sales = DBAdapter.getInstance(ctx).daortSale
        // The sale dated 2020-01-05 falls before today and is deleted; the one dated 2999-01-05
        // lies ahead and must stay.
        sales.create(Sale().apply { SaleDate = "2020-01-05" })
        sales.create(Sale().apply { SaleDate = "2999-01-05"; RealTransactionID = 2 })
        val akun = page("Akun")
        akun.click(R.id.btnResetData)
        val reset = follow(shadowOf(home).nextStartedActivity)
        reset.click(R.id.btnHapusTransaksi)
        // The delete runs only after the confirm dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("2999-01-05"), sales.queryForAll().map { it.SaleDate })
    }

    @Test
    fun profileChangesThePassword() {
        // The profile opens from the avatar in the navigation header.
        home().findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.ivAvatarHeader).performClick()
        idle()
        val profile = follow(shadowOf(home).nextStartedActivity)
        profile.type(R.id.etEmail, "admin@toko.id")
        profile.click(R.id.swUbahPassword)
        // 12345 is typed as the old password. Afterwards checkUser must find Admin by the new 777,
        // carrying the typed email.
        profile.type(R.id.etOldPassword, "12345")
        profile.type(R.id.etNewPassword, "777")
        profile.type(R.id.etRePassword, "777")
        profile.click(R.id.btnSave)
        assertEquals("admin@toko.id", User.checkUser("Admin", "777", ctx).Email)
    }

    @Test
    fun attendanceKeepsEachCheckInAndCheckOutOnTheServer() {
        // Attendance rows are sent to the test server, which serverUp starts before the home
        // screen opens.
        serverUp()
        home()
        for ((name, id) in listOf("Sari" to 2, "Budi" to 3))
            // Both users are created with AllowAbsensi 1 and a start date, and Absensi is switched
            // on before the menu entry is used.
            DBAdapter.getInstance(ctx).daortUser.create(User(name, "4321", User.BIASA, ctx).apply { RealUserID = id; AllowAbsensi = 1; StartWorkDate = "2020-01-01" })
        options().apply { Absensi = 1 }.Save(ctx, false)
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_attendance, 0)
        val presence = follow(shadowOf(home).nextStartedActivity) as androidx.fragment.app.FragmentActivity
        // Sari comes in and goes home, then Budi comes in: each one is sent when saved
        for ((n, entry) in listOf("Sari" to R.id.btnPresenceIn, "Sari" to R.id.btnPresenceOut, "Budi" to R.id.btnPresenceIn).withIndex()) {
            presence.type(R.id.txtUserName, entry.first)
            presence.type(R.id.txtPassword, "4321")
            presence.click(R.id.txtAttendanceType)
            presence.supportFragmentManager.fragments.last { it is PresenceTypeDialog }.click(entry.second)
            presence.click(R.id.btnSave)
            // A cleared user name field marks that the save has finished, so the next pass starts
            // on an empty form.
            waitUntil("attendance ${n + 1} saved") { presence.findViewById<EditText>(R.id.txtUserName).text.isEmpty() }
        }
        // The server keeps the three rows in order, with PresenceType "1" for the in button and
        // "2" for the out button, as the pairs above set them.
        assertEquals(listOf("Sari" to "1", "Sari" to "2", "Budi" to "1"),
            server!!.rows("1", "userpresence").map { it["Username"] to it["PresenceType"] })
    }

    @Test
    fun copyDataDownloadsTheOutletsCategories() {
        serverUp()
        // One category is placed on the server before the app starts, so the copy has something to
        // fetch.
        upload("mastercategory", """[{"CategoryID":7,"DeviceNo":1,"CategoryName":"Minuman","RowVersion":1,"CreatedVersionCode":1,"EditedVersionCode":1}]""")
        // A pending MasterItemNotDownloaded row is in place before the app starts; with it,
        // startApp is expected to land on the copy data screen.
        DBAdapter.getInstance(ctx).daortMasterItemNotDownloaded.create(MasterItemNotDownloaded().apply { ItemID = 1; SynMode = 9 })
        installed()
        assertTrue(startApp() is SettingCopyDataActivity)
        // The copied category does not appear at once, so the category table is polled until
        // Minuman shows up.
        waitUntil("the copied category") { DBAdapter.getInstance(ctx).daortMasterCategory.queryForAll().any { it.CategoryName == "Minuman" } }
    }
}
