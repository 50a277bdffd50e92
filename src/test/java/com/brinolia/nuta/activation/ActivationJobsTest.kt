/*
 * Drives the activation screens end to end: each test opens an activity through the base class
 * helpers, types into its fields and clicks its buttons. It then checks the next started activity,
 * the latest alert, the views or the stored options. Tests that call startServer first expect the
 * server to answer. The two forgotten-password tests differ only in that call, so one gets the
 * success alert and the other the connection alert. Fragments with no activity of their own are
 * placed into an opened LoginActivity by host. Results that come from background work are checked
 * as waitUntil conditions, not as direct asserts.
 */
package com.brinolia.nuta.activation

import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.LupaPasswordDialog
import com.brinolia.nuta.feature.activation.FragmentActivation
import com.brinolia.nuta.feature.activation.SnapMidtransFragment
import com.brinolia.nuta.feature.activation.dialog.VoucherDialog
import com.brinolia.nuta.feature.auth.LoginActivity
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.register.JenisBisnisActivity
import com.brinolia.nuta.feature.register.RegisterCloudActivity
import com.brinolia.nuta.feature.slide.WizardGuideActivity
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.network.VoucherValidity
import com.brinolia.nuta.utils.LoginHelper
import com.nutapos.midtranslib.CoreApi
import `in`.aabhasjindal.otptextview.OtpTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The jobs of the part, each from the screen that opens it, with typed input. */
@RunWith(RobolectricTestRunner::class)
class ActivationJobsTest : ActivationTestBase() {

    /**
     * Adds the fragment over the activity's content root with commitNow, so its view exists as
     * soon as this returns and callers can use requireView at once. idle() then lets posted work
     * run. It returns the same fragment, typed as given, so callers keep its concrete type.
     */
    private fun <T : Fragment> host(activity: FragmentActivity, fragment: T): T {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    @Test
    fun wizardSkipsToRegistration() {
        val wizard = open(WizardGuideActivity::class.java)
        wizard.click(R.id.txtLewati)
        // nextStartedActivity takes the recorded intent off the list, so only this one read sees
        // it. The skip link must start registration and also finish the wizard.
        assertEquals(RegisterCloudActivity::class.java.name, shadowOf(wizard).nextStartedActivity.component!!.className)
        assertTrue(wizard.isFinishing)
    }

    @Test
    fun registersAnOutletAndConfirmsItsCode() {
        startServer()
        val reg = open(RegisterCloudActivity::class.java)
        reg.type(R.id.actvFullName, "Budi")
        reg.type(R.id.actvEmail, "budi@contoh.id")
        reg.type(R.id.actvHandphone, "081234567890")
        reg.click(R.id.btnSelanjutnya)
        // The next page's user-name field being filled with the full name "Budi" is what shows
        // that the personal data step was stored.
        waitUntil("personal data saved") { reg.findViewById<EditText>(R.id.actvUser).text.toString() == "Budi" }

        // the business type is picked from the list the server sends
        waitUntil("business types") {
            // The click is repeated inside the condition until a launch for result is recorded.
            // peekNextStartedActivityForResult leaves that record in place for the read just
            // below.
            reg.click(R.id.jenisbisnis)
            shadowOf(reg).peekNextStartedActivityForResult() != null
        }
        val pick = shadowOf(reg).nextStartedActivityForResult
        // The picker is built from the very intent the registration screen sent, so it gets the
        // same extras.
        val picker = Robolectric.buildActivity(JenisBisnisActivity::class.java, pick.intent).setup().get()
        picker.findViewById<ExpandableListView>(R.id.expandableListView).apply {
            expandGroup(0)
            // With group 0 expanded, flat position 1 is that group's first child, which the assert
            // below expects to read "Kuliner: Restoran".
            performItemClick(null, 1, 0)
        }
        // receiveResult hands the picker's result code and intent to the registration activity's
        // result handling. The two activities were built separately, so nothing passes the result
        // between them otherwise.
        shadowOf(reg).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("Kuliner: Restoran", reg.findViewById<EditText>(R.id.jenisbisnis).text.toString())

        reg.type(R.id.actvPerusahaan, "Warung Budi")
        reg.type(R.id.actvNamaOutlet, "Pusat")
        reg.type(R.id.actvAddress, "Jl. Mawar 1")
        reg.type(R.id.actvPassword, "rahasia")
        reg.type(R.id.actvRePassword, "rahasia")
        reg.click(R.id.btnRegister)
        // OutletID stays 0 until registration is stored, so any positive id marks the outlet as
        // created.
        waitUntil("outlet registered") { options().OutletID > 0 }
        // After registering, the flipper shows its page at index 2, the page whose code field is
        // filled next.
        assertEquals(2, reg.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild)
        // The company, outlet and registering user names are read back from the saved options in
        // that order.
        assertEquals(listOf("Warung Budi", "Pusat", "Budi"), options().run { listOf(CompanyName, OutletName, UsernameRegistrasi) })

        // The four digits go straight into the OTP widget; btnStart sends them.
        reg.findViewById<OtpTextView>(R.id.actvKodeVerifikasi).setText("4821")
        reg.click(R.id.btnStart)
        waitUntil("code confirmed") { options().Verified }
        // Confirming the code leaves Admin, the user the test base creates, as the logged-in user.
        assertEquals("Admin", options().LoggedinUsername)
    }

    @Test
    fun loginRefusesAWrongPasswordAndLetsTheRightOneIn() {
        val login = open(LoginActivity::class.java)
        val error = login.findViewById<TextView>(R.id.txtError)
        // No user named kasir exists in this test's database, so the error is formatted with the
        // user-name label.
        login.type(R.id.txtUser, "kasir")
        login.click(R.id.btnLogin)
        assertEquals(ctx.getString(R.string.username_password_error, "Nama User"), error.text.toString())

        login.type(R.id.txtUser, "Admin")
        login.type(R.id.txtPassword, "salah")
        login.click(R.id.btnLogin)
        // A known user with the wrong password gets the same string formatted with the password
        // label. The error is visible and no activity is started.
        assertEquals(ctx.getString(R.string.username_password_error, "Password"), error.text.toString())
        assertEquals(View.VISIBLE, error.visibility)
        assertNull(shadowOf(login).nextStartedActivity)

        // 12345 is the password the test base gives Admin; the right pair opens MainActivity.
        login.type(R.id.txtPassword, "12345")
        login.click(R.id.btnLogin)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("Admin", options().LoggedinUsername)
    }

    /** The user kasir (password lama1) asks the login screen's forgotten-password dialog for a new one; returns the alert it ends with. */
    private fun askForANewPassword(): String? {
        // A second admin with an e-mail address and a RealUserID of its own, so the dialog has an
        // address to send to.
        com.brinolia.nuta.base.DBAdapter.getInstance(ctx).daortUser.create(
            User("kasir", "lama1", User.ADMIN, ctx).apply { Email = "kasir@contoh.id"; RealUserID = 2 })
        val login = open(LoginActivity::class.java)
        login.click(R.id.txtLupaPassword)
        // The login screen shows the dialog under the tag "sss". With any other tag the lookup
        // returns null and the cast throws.
        val dialog = login.supportFragmentManager.findFragmentByTag("sss") as LupaPasswordDialog
        dialog.requireView().findViewById<EditText>(R.id.txtUsername).setText("kasir")
        dialog.requireView().findViewById<View>(R.id.btnKirim).performClick()
        // An alert appears whether the request succeeds or fails, so both forgotten-password tests
        // share this helper and compare its text.
        waitUntil("the answer to the request") { lastAlert() != null }
        return lastAlert()
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun forgotPasswordGivesTheUserANewOne() {
        startServer()
        assertEquals("Password baru anda kami kirim ke kasir@contoh.id", askForANewPassword())
        // The password stored after the request is read straight from the user table; the old one
        // must no longer log in and this one must.
        val renewed = com.brinolia.nuta.base.DBAdapter.getInstance(ctx).daortUser.queryForEq("Username", "kasir")[0].Password
        assertFalse(LoginHelper.getInstance().doLogin(ctx, "kasir", "lama1"))
        assertTrue(LoginHelper.getInstance().doLogin(ctx, "kasir", renewed))
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    fun forgotPasswordWithoutTheMailServerKeepsTheOldPassword() {
        // Without startServer nothing answers, so the connection alert is shown and the stored
        // password stays "lama1".
        assertEquals("Pastikan internet anda aktif", askForANewPassword())
        assertTrue(LoginHelper.getInstance().doLogin(ctx, "kasir", "lama1"))
    }

    @Test
    fun statusScreenShowsTheFailureNoticeWithoutOutletData() {
        startServer()
        // The event is empty, so the status fragment has no outlet data and shows its error
        // layout.
        val activation = host(open(LoginActivity::class.java), FragmentActivation.newInstance(EventActivationStatus()))
        waitUntil("status refused") {
            activation.requireView().findViewById<View>(R.id.layout_notification_error).visibility == View.VISIBLE
        }
    }

    @Test
    fun voucherIsRefusedByTheActivationServer() {
        startServer()
        val screen = open(LoginActivity::class.java)
        var applied: VoucherValidity? = null
        // The callback only records what would be applied; applied staying null shows the refused
        // voucher never reached the caller.
        VoucherDialog.newInstance(object : VoucherDialog.VoucherDialogInterface {
            override fun onClick(voucherData: VoucherValidity) { applied = voucherData }
        }).show(screen.supportFragmentManager, "VoucherDialog")
        idle()
        val dialog = screen.supportFragmentManager.findFragmentByTag("VoucherDialog") as VoucherDialog
        dialog.requireView().findViewById<EditText>(R.id.etVoucher).setText("HEMAT50")
        dialog.requireView().findViewById<View>(R.id.btnConfVoucher).performClick()
        waitUntil("voucher answer") { lastAlert() != null }
        assertEquals("Gagal Menggunakan Voucher", lastAlert())
        assertNull(applied)
    }

    @Test
    fun paymentStaysUnpaidUntilTheGatewaySettles() {
        // The price is held as the string "100000"; the final assert expects amount 100000.0.
        val basic = FeatureItem(id = 1, name = "Paket Basic", price = "100000")
        // The event carries the cart, a snap token and the order id ORDER-1 that the status checks
        // ask about.
        val pay = host(open(LoginActivity::class.java), SnapMidtransFragment.newInstance(
            EventActivationStatus(position = 4, listCart = mutableListOf(basic), snapToken = "snap-1", orderId = "ORDER-1")))
        // the gateway stand-in answers unpaid at every check
        repeat(5) { Thread.sleep(100); idle() }
        // An empty status means no settlement has been seen after the five rounds above.
        assertEquals("", pay.statusTransaction)

        // setStatusForTest marks ORDER-1 as settled for 100000, so the next check turns the status
        // to "success" and sets amount from that value.
        CoreApi.setStatusForTest("ORDER-1", "settlement", "100000")
        waitUntil("payment settled") { pay.statusTransaction == "success" }
        assertEquals(100000.0, pay.amount, 0.0)
    }
}
