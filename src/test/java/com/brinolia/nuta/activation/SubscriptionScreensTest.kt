/*
 * Exercises the subscription screens as reached from MainActivity. Most tests run on a large
 * landscape configuration; a few run on a phone-sized portrait one. startHome installs an outlet,
 * can set an encrypted expiry, launches the app and, when a server runs, waits until the outlet's
 * options reach it. openActivation, cart, statusRow and firstRow build on startHome to reach the
 * activation landing page, the cart and the status list. FragmentActivation swaps its inner
 * screens under the tag "activationScreen", so shown() is read again after every tap. Payments and
 * vouchers are expected to be refused, leaving the trial and its stored expiry unchanged.
 */
package com.brinolia.nuta.activation

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.AppTestBase
import com.brinolia.nuta.R
import com.brinolia.nuta.feature.activation.CartAddItemFragment
import com.brinolia.nuta.feature.activation.FragmentActivation
import com.brinolia.nuta.feature.activation.ProductOptionCard
import com.brinolia.nuta.feature.activation.SnapMidtransFragment
import com.brinolia.nuta.feature.activation.dialog.VoucherDialog
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.order.OrderActivity
import com.brinolia.nuta.feature.setting.SettingFragment
import com.brinolia.nuta.feature.setting.SettingStatusFragment
import com.brinolia.nuta.feature.setting.activation.StatusNutaposFragment
import com.brinolia.nuta.utils.util
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The subscription jobs as the home screen opens them (a tablet: its toolbar holds the "Aktivasi" button). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class SubscriptionScreensTest : AppTestBase() {

    /**
     * Clicks the child view with that id, runs idle() and returns the click's result.
     */
    private fun View.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    /**
     * Text of one TextView in the fragment's view.
     */
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    /**
     * The screen currently in the activation fragment's child manager. It throws if none has been
     * added, so callers wait for one first.
     */
    private fun shown(f: FragmentActivation): Fragment = f.childFragmentManager.findFragmentByTag("activationScreen")!!

    /**
     * Set by startHome; every helper that reads home must run after it.
     */
    private lateinit var home: MainActivity

    /** The installed outlet (its trial ending on [expiry] if given) started from the launcher; with the stand-in running, once its options are in the cloud. */
    private fun startHome(expiry: String? = null): MainActivity {
        installedOutlet()
        // A plain date is encrypted with util.encrypt before it is saved as the expiry, the same
        // form the trial's own value is kept in.
        expiry?.let { options().apply { setTglExpired(util.encrypt(ctx, it)) }.Save(ctx, false) }
        home = startApp() as MainActivity
        // server is null when startServer was not called, and then no upload is awaited.
        server?.let { s -> waitUntil("the outlet's options uploaded") { s.rows("1", "option").isNotEmpty() } }
        return home
    }

    /** Home, then its "Aktivasi" button. */
    private fun openActivation(): FragmentActivation {
        startHome().click(R.id.btnActivation)
        // The toolbar button adds the activation fragment under the tag "fragment_activation".
        return home.supportFragmentManager.findFragmentByTag("fragment_activation") as FragmentActivation
    }

    /** The cart after the basic package of the stand-in's catalogue (its data file) is picked for a year, from the landing page that shows the trial. */
    private fun cart(): Pair<FragmentActivation, CartAddItemFragment> {
        startServer()
        val f = openActivation()
        // The landing page is added only after the fragment has loaded, so shown() is not read
        // before this wait.
        waitUntil("the activation screen") { f.childFragmentManager.findFragmentByTag("activationScreen") != null }
        // A fresh trial shows 14 days left and, as its end, trialEnd(): the long Indonesian date
        // 14 days ahead.
        assertEquals("Status : Trial 14 Hari\nMasa Aktif Sampai : ${trialEnd()}\nSisa Masa Aktif : 14 Hari", shown(f).text(R.id.tvStatus))
        shown(f).requireView().tap(R.id.btnPilihSkemaBerlangganan)
        // Choosing a scheme replaces the inner screen with the product option card, which starts
        // on "12 Bulan".
        val option = shown(f) as ProductOptionCard
        assertEquals("12 Bulan", option.text(R.id.tvDuration))
        option.requireView().tap(R.id.btnCart)
        // Returns the host as well as the cart, so tests can keep reading shown(f) after later
        // taps.
        return f to shown(f) as CartAddItemFragment
    }

    @Test
    fun aYearOfBasicGoesIntoTheCartAndPayingLeavesItUnpaid() {
        // The encrypted expiry before paying. It is compared at the end to show that the refused
        // payment left it unchanged.
        val expiry = options().expired
        val (f, cart) = cart()
        assertEquals("12 Bulan", cart.text(R.id.tvLangganan))
        // A year of the basic package totals "Rp 1.000.000" in the catalogue the server serves.
        assertEquals("Rp 1.000.000", cart.text(R.id.tvTotalPembayaran))
        // Clears earlier dialogs, so lastAlert() can only be the alert the payment raises.
        ShadowAlertDialog.reset()
        cart.requireView().tap(R.id.btnBayar)
        waitUntil("charge refused") { lastAlert() != null }
        assertTrue(lastAlert()!!, lastAlert()!!.startsWith("Gagal Memproses Pembayaran"))
        // A refused charge must not move on to the gateway screen.
        assertFalse(shown(f) is SnapMidtransFragment)
        assertTrue(options().isTrial)
        assertEquals(expiry, options().expired)
    }

    /** Pengaturan, then its status page (the menu row "Status ..."): the first row of its list, once loaded. */
    private fun statusRow(expiry: String? = null): View {
        startServer()
        // Opens the settings entry of the navigation drawer through its menu, without clicking the
        // drawer.
        startHome(expiry).findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_pengaturan, 0)
        idle()
        val settings = home.supportFragmentManager.findFragmentByTag("frame1") as SettingFragment
        // Walks the view tree depth first and returns the first TextView with id tvLabel whose
        // text starts with "Status ". It returns null when there is none, and the !! below then
        // fails.
        fun find(v: View): View? = if (v is TextView && v.id == R.id.tvLabel && v.text.startsWith("Status ")) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var row = find(settings.requireView())!!
        // Climbs from the label to its enclosing row, the ancestor with id container, which is the
        // view that takes the click.
        while (row.id != R.id.container) row = row.parent as View
        row.performClick()
        idle()
        // On this wide layout the status page opens in the settings' right-hand frame.
        return firstRow(settings.childFragmentManager.findFragmentById(R.id.frameSettingRight) as SettingStatusFragment)
    }

    /** The first row of a status page's list, once loaded. */
    private fun firstRow(status: SettingStatusFragment): View {
        val page = status.childFragmentManager.findFragmentById(R.id.frameLayout) as StatusNutaposFragment
        val rows = page.requireView().findViewById<RecyclerView>(R.id.rvStatus)
        // The recycler binds rows only once its data has loaded, so position 0 gets a holder only
        // then.
        waitUntil("the status rows") { rows.findViewHolderForAdapterPosition(0) != null }
        return rows.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /** The trial's end as the status rows show it: 14 days from today. */
    private fun trialEnd() = SimpleDateFormat("d MMMM yyyy", Locale("id")).format(Calendar.getInstance().apply { add(Calendar.DATE, 14) }.time)

    /**
     * Texts of the given child TextViews, in the order of the ids.
     */
    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    @Test
    fun theStatusPageShowsTheTrialUntilItsEndAndPayingLeavesItOnTrial() {
        val row = statusRow()
        assertEquals(listOf("Trial 14 Hari", trialEnd(), "14 Hari"),
            row.texts(R.id.tvStatus, R.id.tvExpired, R.id.tvExpiredCount))
        // the row's activation button opens the activation screens; paying for the basic package picked there is refused
        val expiry = options().expired
        // The row's btnPerpanjang opens the same activation fragment the toolbar button does,
        // under the same tag.
        row.tap(R.id.btnPerpanjang)
        val f = home.supportFragmentManager.findFragmentByTag("fragment_activation") as FragmentActivation
        waitUntil("the activation screen") { f.childFragmentManager.findFragmentByTag("activationScreen") != null }
        shown(f).requireView().tap(R.id.btnPilihSkemaBerlangganan)
        shown(f).requireView().tap(R.id.btnCart)
        ShadowAlertDialog.reset()
        (shown(f) as CartAddItemFragment).requireView().tap(R.id.btnBayar)
        // Waits for the payment failure text itself, since another alert may come first.
        waitUntil("payment refused") { lastAlert()?.startsWith("Gagal Memproses Pembayaran") == true }
        assertTrue(options().isTrial)
        assertEquals(expiry, options().expired)
    }

    @Test
    fun anEndedTrialShowsAsEndedOnTheStatusPage() {
        // An expiry of 2020-01-01 is already past, so the row reads as ended, shows the date as "1
        // Januari 2020" and has 0 days left.
        assertEquals(listOf("Trial 14 Hari Habis", "1 Januari 2020", "0 Hari"),
            statusRow(expiry = "2020-01-01").texts(R.id.tvStatus, R.id.tvExpired, R.id.tvExpiredCount))
    }

    /** The phone's Menu, then "Status Aktivasi": its row shows the trial, label and value side by side. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun thePhonesStatusAktivasiShowsTheTrial() {
        startServer()
        startHome().click(R.id.menu_menu)
        // On the phone the status page is reached through the menu fragment "frame3". The page
        // itself is placed as "frame1" and has an extra tvBasic label.
        home.supportFragmentManager.findFragmentByTag("frame3")!!.requireView().tap(R.id.llStatus)
        assertEquals(listOf("Status : ", "Trial 14 Hari", trialEnd(), "14 Hari"),
            firstRow(home.supportFragmentManager.findFragmentByTag("frame1") as SettingStatusFragment)
                .texts(R.id.tvBasic, R.id.tvStatus, R.id.tvExpired, R.id.tvExpiredCount))
    }

    @Test
    fun aVoucherInTheCartIsRefused() {
        val (_, cart) = cart()
        ShadowAlertDialog.reset()
        // The voucher dialog is a child of the cart fragment, so it is looked up in the cart's
        // child manager.
        cart.requireView().tap(R.id.btnTambahKodeVoucher)
        val dialog = cart.childFragmentManager.findFragmentByTag("VoucherDialog") as VoucherDialog
        dialog.requireView().findViewById<EditText>(R.id.etVoucher).setText("HEMAT50")
        dialog.requireView().tap(R.id.btnConfVoucher)
        waitUntil("voucher answer") { lastAlert() != null }
        assertEquals("Gagal Menggunakan Voucher", lastAlert())
        // The refused voucher leaves the total at "Rp 1.000.000".
        assertEquals("Rp 1.000.000", cart.text(R.id.tvTotalPembayaran))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun aTrialsMenuOffersActivationButNoPaymentHistory() {
        // With no server started, a trial's phone menu shows the activation button and hides the
        // payment history row.
        startHome().click(R.id.menu_menu)
        val menu = home.supportFragmentManager.findFragmentByTag("frame3")!!.requireView()
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.btnActivation).visibility)
        assertEquals(View.GONE, menu.findViewById<View>(R.id.llHistory).visibility)
    }

    @Test
    fun aktivasiOpensTheStatusScreenWhichNoticesNoServer() {
        // no server answers: the status screen shows its notice
        val f = openActivation()
        // Without startServer the status request fails; the fragment's own error layout becomes
        // visible, titled "Gagal Terhubung Dengan Server".
        waitUntil("status failed") { f.requireView().findViewById<View>(R.id.layout_notification_error).visibility == View.VISIBLE }
        assertEquals("Gagal Terhubung Dengan Server", f.requireView().findViewById<View>(R.id.layout_notification_error).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun anExpiredTrialKeepsThePhonesTabsShut() {
        // A past expiry makes the home screen raise the expiry warning as it starts.
        startHome(expiry = "2020-01-01")
        waitUntil("expiry notice") { lastAlert() != null }
        assertEquals(ctx.getString(R.string.warning_nuta_expired), lastAlert())
        ShadowAlertDialog.reset()
        // After the alert is cleared, tapping the orders tab raises the same warning again, and
        // the order screen is not placed in frame3.
        home.click(R.id.menu_pesanan)
        assertEquals(ctx.getString(R.string.warning_nuta_expired), lastAlert())
        assertFalse(home.supportFragmentManager.findFragmentById(R.id.frame3) is OrderActivity)
    }
}
