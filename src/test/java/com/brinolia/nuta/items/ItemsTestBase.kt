package com.brinolia.nuta.items

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.utils.LoginHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A fresh database with a logged-in admin; screens are opened as the app opens them. */
abstract class ItemsTestBase {
    val ctx: Context = RuntimeEnvironment.getApplication()

    @Before
    fun freshDatabaseAndLogin() {
        DBAdapter::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        DBAdapter.getInstance(ctx).daortUser.create(User("Admin", "12345", User.ADMIN, ctx))
        assertTrue(LoginHelper.getInstance().doLogin(ctx, "Admin", "12345"))
    }

    /** Runs what is queued and moves the clock on, past NutaOnClickListener's one-second guard. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    fun <T : Activity> open(c: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(c, intent ?: Intent(ctx, c)).setup().get().also { idle() }

    fun <T : Fragment> host(activity: FragmentActivity, fragment: T): T {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    fun options(change: GoposOptions.() -> Unit) =
        assertEquals("", GoposOptions().getOptions(ctx).apply(change).Save(ctx, false))

    fun stockItem(name: String, purchasePrice: Double = 0.0): MasterItem = MasterItem(ctx, GoposOptions().getOptions(ctx)).apply {
        ItemName = name
        Unit = "PCS"
        PurchasePrice = purchasePrice
        IsProduct = false
        assertEquals("", addItem(ctx))
    }
}
