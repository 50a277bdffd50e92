package com.brinolia.nuta.activation

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.AppTestBase
import com.brinolia.nuta.R
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.feature.activation.CartAddItemFragment
import com.brinolia.nuta.feature.activation.FragmentActivation
import com.brinolia.nuta.feature.activation.ProductOptionCard
import com.brinolia.nuta.feature.activation.SnapMidtransFragment
import com.brinolia.nuta.feature.activation.dialog.VoucherDialog
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.order.OrderActivity
import com.brinolia.nuta.feature.setting.SettingFragment
import com.brinolia.nuta.feature.setting.SettingStatusFragment
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter
import com.brinolia.nuta.feature.setting.activation.AllDataStatusHandler
import com.brinolia.nuta.feature.setting.activation.StatusNutaposFragment
import com.brinolia.nuta.network.Data
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.network.InterfaceCRM
import com.brinolia.nuta.network.InterfaceWS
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
import java.lang.reflect.Proxy
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The subscription jobs as the home screen opens them (a tablet: its toolbar holds the "Aktivasi" button). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class SubscriptionScreensTest : AppTestBase() {

    private fun View.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun shown(f: FragmentActivation): Fragment = f.childFragmentManager.findFragmentByTag("activationScreen")!!

    private lateinit var home: MainActivity

    /** The installed outlet (its trial ending on [expiry] if given) started from the launcher; with the stand-in running, once its options are in the cloud. */
    private fun startHome(expiry: String? = null): MainActivity {
        installedOutlet()
        expiry?.let { options().apply { setTglExpired(util.encrypt(ctx, it)) }.Save(ctx, false) }
        home = startApp() as MainActivity
        server?.let { s -> waitUntil("the outlet's options uploaded") { s.rows("1", "option").isNotEmpty() } }
        return home
    }

    /** Home, then its "Aktivasi" button. */
    private fun openActivation(): FragmentActivation {
        startHome().click(R.id.btnActivation)
        return home.supportFragmentManager.findFragmentByTag("fragment_activation") as FragmentActivation
    }

    /** The stand-in's billing catalogue holds this package (the test's own call). */
    private fun offer(id: Int, name: String, varian: String, price: String, annualDiscount: String = "0") {
        if (server == null) startServer()
        server!!.putPackage(mapOf("id" to id, "name" to name, "varian" to varian, "price" to price,
            "price_per_transaction" to "100", "annual_discount" to annualDiscount))
    }

    /** The name the app gives its basic package: the trial row that its status list starts with. */
    private fun basicPackage(): String {
        fun <T> unused(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, _ -> null })
        val rows = mutableListOf<FeatureItem>()
        AllDataStatusHandler(Data(isTrial = "true"), ActivationNutaposPresenter(ctx, unused(InterfaceCRM::class.java),
            unused(InterfaceWS::class.java), DBAdapter.getInstance(ctx)), rows)(listOf(FeatureItem()))
        return rows.first().name
    }

    /** The cart after the Basic package of the stand-in's catalogue is picked for a year. */
    private fun cart(): Pair<FragmentActivation, CartAddItemFragment> {
        offer(1, basicPackage(), "Resto", "100000", annualDiscount = "200000")
        val f = openActivation()
        waitUntil("the activation screen") { f.childFragmentManager.findFragmentByTag("activationScreen") != null }
        shown(f).requireView().tap(R.id.btnPilihSkemaBerlangganan)
        val option = shown(f) as ProductOptionCard
        assertEquals("12 Bulan", option.text(R.id.tvDuration))
        option.requireView().tap(R.id.btnCart)
        return f to shown(f) as CartAddItemFragment
    }

    @Test
    fun aYearOfBasicGoesIntoTheCartAndPayingLeavesItUnpaid() {
        val expiry = options().expired
        val (f, cart) = cart()
        assertEquals("12 Bulan", cart.text(R.id.tvLangganan))
        assertEquals("Rp 1.000.000", cart.text(R.id.tvTotalPembayaran))
        ShadowAlertDialog.reset()
        cart.requireView().tap(R.id.btnBayar)
        waitUntil("charge refused") { lastAlert() != null }
        assertTrue(lastAlert()!!, lastAlert()!!.startsWith("Gagal Memproses Pembayaran"))
        assertFalse(shown(f) is SnapMidtransFragment)
        assertTrue(options().isTrial)
        assertEquals(expiry, options().expired)
    }

    /** Pengaturan, then its status page (the menu row "Status ..."): the first row of its list, once loaded. */
    private fun statusRow(expiry: String? = null): View {
        offer(7, "Manajemen Meja", "", "50000")
        startHome(expiry).findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_pengaturan, 0)
        idle()
        val settings = home.supportFragmentManager.findFragmentByTag("frame1") as SettingFragment
        fun find(v: View): View? = if (v is TextView && v.id == R.id.tvLabel && v.text.startsWith("Status ")) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var row = find(settings.requireView())!!
        while (row.id != R.id.container) row = row.parent as View
        row.performClick()
        idle()
        val page = (settings.childFragmentManager.findFragmentById(R.id.frameSettingRight) as SettingStatusFragment)
            .childFragmentManager.findFragmentById(R.id.frameLayout) as StatusNutaposFragment
        val rows = page.requireView().findViewById<RecyclerView>(R.id.rvStatus)
        waitUntil("the status rows") { rows.findViewHolderForAdapterPosition(0) != null }
        return rows.findViewHolderForAdapterPosition(0)!!.itemView
    }

    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    @Test
    fun theStatusPageShowsTheTrialUntilItsEndAndPayingLeavesItOnTrial() {
        val row = statusRow()
        val end = Calendar.getInstance().apply { add(Calendar.DATE, 14) }.time
        assertEquals(listOf("Trial 14 Hari", SimpleDateFormat("d MMMM yyyy", Locale("id")).format(end), "14 Hari"),
            row.texts(R.id.tvStatus, R.id.tvExpired, R.id.tvExpiredCount))
        // the row's activation button opens the activation screens; paying for the scheme picked there is refused
        val expiry = options().expired
        row.tap(R.id.btnPerpanjang)
        val f = home.supportFragmentManager.findFragmentByTag("fragment_activation") as FragmentActivation
        waitUntil("the activation screen") { f.childFragmentManager.findFragmentByTag("activationScreen") != null }
        shown(f).requireView().tap(R.id.btnPilihSkemaBerlangganan)
        shown(f).requireView().tap(R.id.btnCart)
        ShadowAlertDialog.reset()
        (shown(f) as CartAddItemFragment).requireView().tap(R.id.btnBayar)
        // nothing to pay in that cart: it is sent as a free activation, which is refused too
        waitUntil("payment refused") { lastAlert()?.startsWith("Gagal Memproses Pembayaran") == true }
        assertTrue(options().isTrial)
        assertEquals(expiry, options().expired)
    }

    @Test
    fun anEndedTrialShowsAsEndedOnTheStatusPage() {
        assertEquals(listOf("Trial 14 Hari Habis", "1 Januari 2020", "0 Hari"),
            statusRow(expiry = "2020-01-01").texts(R.id.tvStatus, R.id.tvExpired, R.id.tvExpiredCount))
    }

    @Test
    fun aVoucherInTheCartIsRefused() {
        val (_, cart) = cart()
        ShadowAlertDialog.reset()
        cart.requireView().tap(R.id.btnTambahKodeVoucher)
        val dialog = cart.childFragmentManager.findFragmentByTag("VoucherDialog") as VoucherDialog
        dialog.requireView().findViewById<EditText>(R.id.etVoucher).setText("HEMAT50")
        dialog.requireView().tap(R.id.btnConfVoucher)
        waitUntil("voucher answer") { lastAlert() != null }
        assertEquals("Gagal Menggunakan Voucher", lastAlert())
        assertEquals("Rp 1.000.000", cart.text(R.id.tvTotalPembayaran))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun aTrialsMenuOffersActivationButNoPaymentHistory() {
        startHome().click(R.id.menu_menu)
        val menu = home.supportFragmentManager.findFragmentByTag("frame3")!!.requireView()
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.btnActivation).visibility)
        assertEquals(View.GONE, menu.findViewById<View>(R.id.llHistory).visibility)
    }

    @Test
    fun aktivasiOpensTheStatusScreenWhichNoticesNoServer() {
        // no server answers: the status screen shows its notice
        val f = openActivation()
        waitUntil("status failed") { f.requireView().findViewById<View>(R.id.layout_notification_error).visibility == View.VISIBLE }
        assertEquals("Gagal Terhubung Dengan Server", f.requireView().findViewById<View>(R.id.layout_notification_error).findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port")
    fun anExpiredTrialKeepsThePhonesTabsShut() {
        startHome(expiry = "2020-01-01")
        waitUntil("expiry notice") { lastAlert() != null }
        assertEquals(ctx.getString(R.string.warning_nuta_expired), lastAlert())
        ShadowAlertDialog.reset()
        home.click(R.id.menu_pesanan)
        assertEquals(ctx.getString(R.string.warning_nuta_expired), lastAlert())
        assertFalse(home.supportFragmentManager.findFragmentById(R.id.frame3) is OrderActivity)
    }
}
