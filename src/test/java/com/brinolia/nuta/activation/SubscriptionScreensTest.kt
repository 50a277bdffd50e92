package com.brinolia.nuta.activation

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brinolia.nuta.AppTestBase
import com.brinolia.nuta.R
import com.brinolia.nuta.feature.activation.CartAddItemFragment
import com.brinolia.nuta.feature.activation.FragmentActivation
import com.brinolia.nuta.feature.activation.ProductOptionCard
import com.brinolia.nuta.feature.activation.SnapMidtransFragment
import com.brinolia.nuta.feature.activation.dialog.VoucherDialog
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.order.OrderActivity
import com.brinolia.nuta.feature.setting.activation.ActivationNutaposPresenter.AllDataStatus
import com.brinolia.nuta.network.ChargeFeatureItem
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.utils.util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** The subscription jobs as the home screen opens them (a tablet: its toolbar holds the "Aktivasi" button). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
class SubscriptionScreensTest : AppTestBase() {

    private fun View.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun shown(f: FragmentActivation): Fragment = f.childFragmentManager.findFragmentByTag("activationScreen")!!

    /** Home, then its "Aktivasi" button. */
    private fun openActivation(): FragmentActivation {
        installedOutlet()
        val home = startApp() as MainActivity
        home.click(R.id.btnActivation)
        return home.supportFragmentManager.findFragmentByTag("fragment_activation") as FragmentActivation
    }

    /**
     * The cart after the Basic package is picked for a year. The stand-in refuses the feature list, so the
     * packages reach the status screen as the presenter hands over its answer.
     */
    private fun cart(): Pair<FragmentActivation, CartAddItemFragment> {
        startServer()
        val f = openActivation()
        val charge = ChargeFeatureItem(feature_item_id = "1", feature_item_name = "Paket Basic", feature_item_varian = "Resto",
            quantity = "1", price = "100000", sub_total_before_discount = "100000", discount = "0", sub_total = "100000")
        f.setAllDataStatus(AllDataStatus(mutableListOf(FeatureItem(1, "Paket Basic", "Resto", "100000", "0", "200000", chargeFeatureItem = charge))))
        idle()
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
        installedOutlet()
        val home = startApp() as MainActivity
        home.click(R.id.menu_menu)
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
        installedOutlet()
        options().apply { setTglExpired(util.encrypt(ctx, "2020-01-01")) }.Save(ctx, false)
        val home = startApp() as MainActivity
        waitUntil("expiry notice") { lastAlert() != null }
        assertEquals(ctx.getString(R.string.warning_nuta_expired), lastAlert())
        ShadowAlertDialog.reset()
        home.click(R.id.menu_pesanan)
        assertEquals(ctx.getString(R.string.warning_nuta_expired), lastAlert())
        assertFalse(home.supportFragmentManager.findFragmentById(R.id.frame3) is OrderActivity)
    }
}
