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

    /** Home, then its "Aktivasi" button. */
    private fun openActivation(): FragmentActivation {
        installedOutlet()
        val home = startApp() as MainActivity
        home.click(R.id.btnActivation)
        return home.supportFragmentManager.findFragmentByTag("fragment_activation") as FragmentActivation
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
