package com.brinolia.nuta

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.service.UploadWorker
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.facebook.FacebookSdk
import backendstandin.BackendStandInServer
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** The port of this run's stand-in server: the app's HTTP is sent there (pom.xml, http.proxyPort). */
/** The address of the Bluetooth printer that [AppTestBase.useBluetoothPrinter] sets up. */
const val BT_PRINTER = "00:11:22:33:44:55"

val stubPort: Int = System.getProperty("http.proxyPort")?.toIntOrNull() ?: BackendStandInServer.DEFAULT_PORT

/** What the manifest's androidx.startup provider does at the app's start (once per test: a JVM runs many). */
fun startWorkManager(ctx: Context) {
    for (name in listOf("sDelegatedInstance", "sDefaultInstance"))
        WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    WorkManager.initialize(ctx, Configuration.Builder().build())
}

/**
 * Shared set-up of the app's tests: a fresh install (new database, with the trial the app grants at its
 * creation), the stand-in server on demand, and the app started from its launcher entry.
 */
abstract class AppTestBase {
    val ctx: Context = RuntimeEnvironment.getApplication()
    var server: BackendStandInServer? = null

    @Before
    fun freshInstall() {
        DBAdapter::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        ctx.deleteDatabase("NutaRestoDB")
        // what the app-events library's init provider does at the app's start (library manifests are
        // not merged here); its background tasks are not run, so nothing is sent
        FacebookSdk.setExecutor { }
        FacebookSdk.setApplicationId("0")
        FacebookSdk.setClientToken("0")
        @Suppress("DEPRECATION") FacebookSdk.sdkInitialize(ctx)
        Settings.Secure.putString(ctx.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        // notifications allowed, as after the first start's prompt: the home screen's request (a system screen)
        // would otherwise come between the app's own screens at a time that depends on the machine's load
        shadowOf(ctx as android.app.Application).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        startWorkManager(ctx)
    }

    @After
    fun stopServer() {
        // screens left running would go on taking the app-wide bus's events in the next test
        for (s in screens.asReversed()) runCatching { s.pause().stop().destroy() }
        server?.stop()
        // once cancelled, no queued run of the upload worker starts late, in the next test
        WorkManager.getInstance(ctx).cancelAllWork().result.get()
        // the app's background work (upload worker, tasks) still running would write into the next test's
        // fresh database
        val end = System.currentTimeMillis() + 60_000
        fun busy() = Thread.getAllStackTraces().any { (th, st) ->
            th != Thread.currentThread() && st.any { it.className.startsWith("com.brinolia.nuta") }
        }
        while (busy() && System.currentTimeMillis() < end) Thread.sleep(100)
    }

    fun startServer() {
        // the app's requests reach it through the run's proxy setting (pom.xml); another run on this machine
        // may hold the port for a while
        val end = System.currentTimeMillis() + 300_000
        while (server == null) try {
            server = BackendStandInServer.start(stubPort)
        } catch (e: java.net.BindException) {
            if (System.currentTimeMillis() > end) throw e
            Thread.sleep(500)
        }
        BackendStandInServer.verbose = System.getProperty("verbose") != null
    }

    fun options(): GoposOptions = GoposOptions().getOptions(ctx)

    /** The cashier printer is the Bluetooth one at [BT_PRINTER] (with [more] options), opened for each print: no kept connection. */
    fun useBluetoothPrinter(more: GoposOptions.() -> Unit = {}) {
        options().apply { UseBluetoothPrinter = true; PrinterMacAddress = BT_PRINTER; TMPrinter = 5; more() }.Save(ctx, false)
        ctx.getSharedPreferences("Bluetooth", 0).edit().putBoolean("stickyConnection", false).commit()
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    }

    /** What reached the Bluetooth printer at [BT_PRINTER] so far, as text. */
    fun printedOnBluetooth() = String(print.Print.getSent("Bluetooth,$BT_PRINTER"), java.nio.charset.Charset.forName("GBK"))

    /** An outlet already registered on this device, its only user the Admin with the default password. */
    fun installedOutlet(outletId: Int = 1) {
        DBAdapter.getInstance(ctx).daortUser.create(User("Admin", "12345", User.ADMIN, ctx))
        options().apply {
            OutletID = outletId
            Verified = true
            LoggedinUsername = "Admin"
        }.Save(ctx, false)
    }

    /** Starts the app from its launcher entry and follows the screens it opens; returns the last one. */
    fun startApp(): Activity {
        var activity: Activity = build(LauncherActivity::class.java, Intent(ctx, LauncherActivity::class.java))
        idle()
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: return activity
            // the system's own screens (permission requests) are not the app's route
            if (next.component?.packageName == ctx.packageName) activity = follow(next)
        }
    }

    /** Opens the screen an intent names, as the app starts it. */
    fun follow(intent: Intent): Activity {
        val c = Class.forName(checkNotNull(intent.component) { "no screen in $intent" }.className).asSubclass(Activity::class.java)
        return build(c, intent).also { idle() }
    }

    fun <T : Activity> open(c: Class<T>, intent: Intent = Intent(ctx, c)): T =
        build(c, intent).also { idle() }

    private val screens = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> build(c: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(c, intent).also { screens += it }.setup().get()

    /** Runs what is queued and moves the clock past NutaOnClickListener's one-second guard. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** Whether a run of the upload worker is going on in some thread. */
    fun uploadWorkerRunning() = Thread.getAllStackTraces().values.any { st -> st.any { it.className == UploadWorker::class.java.name } }

    /** The upload worker's "refreshsale" reports so far, read again when a worker's thread adds to the list meanwhile. */
    fun saleUploadReports(): Int {
        while (true) runCatching { return shadowOf(ctx as Application).broadcastIntents.count { it.getStringExtra("DataTag") == "refreshsale" } }
    }

    /** Waits for background work (the stand-in server's answers, the database) to reach the main thread. */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 90_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /** A finger's tap where [word] is drawn in this view: the touch goes to whatever the screen holds there. */
    fun View.tap(word: String) {
        // a frame of the screen, as a device draws it: the scroll animations it runs come to their end there
        rootView.draw(Canvas(Bitmap.createBitmap(rootView.width, rootView.height, Bitmap.Config.ARGB_8888)))
        val v = arrayListOf<View>().also { findViewsWithText(it, word, View.FIND_VIEWS_WITH_TEXT) }.first { it.isShown && it.width > 0 && it.height > 0 }
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + v.width / 2f, at[1] + v.height / 2f, 0))
        idle()
    }

    fun lastAlert(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }
}
