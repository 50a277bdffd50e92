package com.brinolia.nuta.settings

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brinolia.nuta.AppTestBase
import com.brinolia.nuta.R
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.setting.SettingFragment
import com.google.android.material.navigation.NavigationView
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

/** The installed app on a tablet, its settings screen opened from the drawer as the home screen opens it. */
@Config(qualifiers = "w1280dp-h800dp-land")
abstract class SettingsTestBase : AppTestBase() {
    lateinit var home: MainActivity

    /** The installed outlet on a device on Wi-Fi that lets the app post notifications. */
    fun installed() {
        installedOutlet()
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
    }

    /** Set-up run on the installed outlet before the app starts. */
    var before: () -> Unit = {}

    fun home(): MainActivity {
        installed()
        before()
        home = startApp() as MainActivity
        return home
    }

    fun settings(): SettingFragment {
        home().findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_pengaturan, 0)
        idle()
        return home.supportFragmentManager.findFragmentByTag("frame1") as SettingFragment
    }

    /** Clicks the settings menu row with this label and returns the page shown on the right. */
    fun page(label: String): Fragment {
        val s = settings()
        var row: View = find(s.requireView()) { it.id == R.id.tvLabel && (it as TextView).text == label }!!
        while (row.id != R.id.container) row = row.parent as View
        row.performClick()
        idle()
        return s.childFragmentManager.findFragmentById(R.id.frameSettingRight)!!
    }

    fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Starts the stand-in server, waiting while another run on this machine holds its port. */
    fun serverUp() {
        val end = System.currentTimeMillis() + 120000
        while (server == null) try { startServer() } catch (e: java.net.BindException) {
            check(System.currentTimeMillis() < end) { "port busy" }
            Thread.sleep(500)
        }
    }

    /** Puts rows into the stand-in server as the app's own upload does. */
    fun upload(table: String, json: String) {
        val c = java.net.URL("http://127.0.0.1:${backendstandin.BackendStandInServer.DEFAULT_PORT}/ws/syn$table").openConnection() as java.net.HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.write(("username=1&mode=CREATE&data=" + java.net.URLEncoder.encode(json, "UTF-8")).toByteArray())
        check(c.responseCode == 200)
    }

    fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick().also { idle() }
}
