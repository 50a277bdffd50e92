package com.brinolia.nuta

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ExpandableListView
import androidx.viewpager.widget.ViewPager
import com.brinolia.nuta.feature.auth.LoginActivity
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.register.JenisBisnisActivity
import com.brinolia.nuta.feature.register.RegisterCloudActivity
import com.brinolia.nuta.feature.slide.RegisterSuccessActivity
import com.brinolia.nuta.feature.slide.WizardGuideActivity
import `in`.aabhasjindal.otptextview.OtpTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): the app from its launcher entry, with the stand-in server running, along the
 * route it takes; a PNG of each screen it reaches goes to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTestBase() {

    /**
     * Draws the screen's whole window, so dialogs in their own windows are not in the picture.
     */
    private fun shot(a: Activity, name: String) {
        val v = a.window.decorView
        // A screen not yet laid out has width or height 0, which createBitmap rejects, so each
        // side is at least 1.
        val bmp = Bitmap.createBitmap(v.width.coerceAtLeast(1), v.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        // The first shot of a run creates target/screens/.
        val file = File("target/screens/$name.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("start: ${a.javaClass.simpleName} -> $file")
    }

    @Test
    fun freshInstallRegistersAndReachesHome() {
        // a fresh install is a new process: nobody is let in yet
        com.brinolia.nuta.utils.LoginHelper::class.java.getDeclaredField("loggedInUser").apply { isAccessible = true }.set(null, null)
        startServer()
        val wizard = startApp()
        assertTrue("$wizard", wizard is WizardGuideActivity)
        shot(wizard, "1-fresh-wizard")
        wizard.click(R.id.txtLewati)
        val reg = follow(shadowOf(wizard).nextStartedActivity) as RegisterCloudActivity
        reg.type(R.id.actvFullName, "Budi")
        reg.type(R.id.actvEmail, "budi@contoh.id")
        reg.type(R.id.actvHandphone, "081234567890")
        reg.click(R.id.btnSelanjutnya)
        // The click opens the picker only once the business types have come from the server, so it
        // is repeated on each round until a started-for-result intent is queued.
        waitUntil("business types") {
            reg.click(R.id.jenisbisnis)
            shadowOf(reg).peekNextStartedActivityForResult() != null
        }
        val pick = shadowOf(reg).nextStartedActivityForResult
        // The picker is opened with the intent the registration screen sent, and its result code
        // and intent are handed back to that screen with receiveResult.
        val picker = open(JenisBisnisActivity::class.java, pick.intent)
        picker.findViewById<ExpandableListView>(R.id.expandableListView).apply {
            expandGroup(0)
            // Position 1 of the flat list is the first child of group 0, now expanded.
            performItemClick(null, 1, 0)
        }
        shadowOf(reg).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        reg.type(R.id.actvPerusahaan, "Warung Budi")
        reg.type(R.id.actvNamaOutlet, "Pusat")
        reg.type(R.id.actvAddress, "Jl. Mawar 1")
        reg.type(R.id.actvPassword, "rahasia")
        reg.type(R.id.actvRePassword, "rahasia")
        idle() // the typed fields' labels move up, as on a device, before the picture
        shot(reg, "2-fresh-registration")
        reg.click(R.id.btnRegister)
        // An outlet ID above 0 is the sign that the server answered the registration.
        waitUntil("outlet registered") { options().OutletID > 0 }
        reg.findViewById<OtpTextView>(R.id.actvKodeVerifikasi).setText("4821")
        reg.click(R.id.btnStart)
        // The registration screen finishes once the download is done.
        waitUntil("data downloaded") { reg.isFinishing }
        // Started intents without a component are skipped until one names a screen; if none does,
        // first throws.
        val done = follow(generateSequence { shadowOf(reg).nextStartedActivity }.first { it.component != null })
        assertTrue("$done", done is RegisterSuccessActivity)
        val pages = done.findViewById<ViewPager>(R.id.vpRegisterSuccess)
        // The ViewPager's children are not in page order, so the button is searched for in
        // whichever child shows viewLastPage.
        pages.currentItem = 4
        idle()
        shot(done, "3-fresh-registered")
        (0 until pages.childCount).map { pages.getChildAt(it).findViewById<View>(R.id.viewLastPage) }
            .first { it.visibility == View.VISIBLE }.findViewById<View>(R.id.btnStart).performClick()
        val home = follow(shadowOf(done).nextStartedActivity)
        assertTrue("$home", home is MainActivity)
        shot(home, "4-fresh-home")
        home.click(R.id.menu_menu) // the Menu tab reads the rights of the Admin let in
    }

    @Test
    fun installedOutletLogsInAndReachesHome() {
        startServer()
        installedOutlet()
        // With no user recorded as logged in, the launcher does not skip the login.
        options().apply { LoggedinUsername = "" }.Save(ctx, false)
        // a second user: the launcher then asks who logs in
        com.brinolia.nuta.base.DBAdapter.getInstance(ctx).daortUser.create(
            com.brinolia.nuta.dataclass.User("Sari", "rahasia", com.brinolia.nuta.dataclass.User.ADMIN, ctx).apply { RealUserID = 2 })
        val login = startApp()
        assertTrue("$login", login is LoginActivity)
        login.type(R.id.txtUser, "Sari")
        login.type(R.id.txtPassword, "rahasia")
        shot(login, "5-installed-login")
        login.click(R.id.btnLogin)
        val home = follow(shadowOf(login).nextStartedActivity)
        assertTrue("$home", home is MainActivity)
        // A successful login records the user's name in the options.
        assertEquals("Sari", options().LoggedinUsername)
        shot(home, "6-installed-home")
    }
}
