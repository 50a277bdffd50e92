package com.brinolia.nuta.feature.home

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.dialog.AdditionalFeatureDialogInterface
import com.brinolia.nuta.dialog.AdditionalFeatureNotificationDialog
import com.brinolia.nuta.dialog.AdditionalFeatureNotificationDialogPhone
import com.brinolia.nuta.dialog.MagicWindowDialog
import com.brinolia.nuta.dialog.ShowNotSyncDialog
import com.brinolia.nuta.dialog.UpdateAvailableDialog
import com.brinolia.nuta.extension.bundleScreen
import com.brinolia.nuta.extension.pushEvent
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.feature.activation.FragmentActivation
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.notifikasi.NotificationFragment
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.feature.setting.SettingLeftPresenter
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener
import com.zplesac.connectionbuddy.models.ConnectivityEvent
import com.zplesac.connectionbuddy.models.ConnectivityState
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * Main screen. It tracks connectivity and sync state for the banner, shows update and feature
 * dialogs, and routes navigation for both tablet and phone layouts.
 */
class MainActivity : BaseActivity(), MainInterface,
    NavigationView.OnNavigationItemSelectedListener,
    IUpdateListener,
    ConnectivityChangeListener, PrinterExecution.PrinterExecutionInterface,
    AdditionalFeatureDialogInterface {

    lateinit var cashierFragment: CashierFragment

    /**
     * Set when a connectivity drop is seen, and cleared by a reported connection problem.
     */
    var fromWifiOnOff = false
    /**
     * True only after a "Sync Succeeded" broadcast, and reset by any later connection status
     * message.
     */
    var syncSucceeded = false

    private var isStatus = false

    private var mIsInForegroundMode = false

    /**
     * Handles update broadcasts. "NewVersion" may offer the update dialog, and "Modul" rebuilds
     * the menu for the purchase and stock module flags.
     */
    override fun onDataUpdateWithIntent(dataTag: String?, intent: Intent?) {
        Log.e("onDataUpdate", "dataTag with intent: $dataTag")
        if (dataTag == "NewVersion") {
            val actualVersionCode =
                packageManager.getPackageInfo(packageName, 0).versionCode
            val newestVersionCode = intent?.getIntExtra("NewestVersionCode", actualVersionCode)
            // A missing "NewestVersionCode" extra falls back to the installed code, which makes
            // the comparison false, so no dialog is shown.
            if (actualVersionCode < newestVersionCode!!) UpdateAvailableDialog(
                        goposOptions,
                        UpdateAvailableDialog.mode_save.ADD,
                        0f,
                        0f
                    ).show(supportFragmentManager, "UPDATE")
        }
        if (dataTag == "Modul") {
            // Options are reloaded before reading the extras, because the fallbacks come from
            // goposOptions.
            resetGoposOptions()
            val purchaseModule = intent?.getBooleanExtra("PurchaseModule", goposOptions.PurchaseModule)
            val stockModule = intent?.getBooleanExtra("StockModule", goposOptions.StockModule)
            // The menu is refreshed only when both flags could be read from the intent.
            if (purchaseModule != null && stockModule != null) refreshMenu(purchaseModule, stockModule)
            cashierFragment?.modulConfigChanged()
        }
    }

    // Bag Internet Connection
    inner class InternetConnectionReceiver : BroadcastReceiver() {
        /**
         * Status strings are compared ignoring case. Any other value is ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.hasExtra("DATA") == true) {
                val info = intent.getStringExtra("DATA")
                if (info.equals("Internet Connection Problem", ignoreCase = true)) {
                    // A connection problem clears both flags, so a later CONNECTED event alone
                    // does not announce online.
                    fromWifiOnOff = false
                    setNotifChangeConnection(false)
                    syncSucceeded = false
                } else if (info.equals("Internet Connected", ignoreCase = true)) {
                    setNotifChangeConnection(true)
                    syncSucceeded = false
                } else if (info.equals("Sync Succeeded", ignoreCase = true)) {
                    syncSucceeded = true
                } else if (info.equals("Update Available", ignoreCase = true)) {
                    // Minutes since the last update check
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    // Stays 0 if either date fails to parse, so a bad stored date shows no dialog
                    // unless LastCheckUpdate is empty.
                    var diffInMinutes: Long = 0
                    try {
                        val dateStringAPI =
                            dateFormat.parse(goposOptions.LastCheckUpdate).time
                        val dateNow = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam
                        val dateNowMillis = dateFormat.parse(dateNow).time
                        val diff: Long = dateNowMillis - dateStringAPI
                        // Whole minutes between the last update check and now, both in "yyyy-MM-dd
                        // HH:mm". For example, 10:00 to 11:30 gives 5,400,000 ms / 60,000 = 90
                        // minutes, which is over the 60-minute limit below.
                        diffInMinutes = diff / (60 * 1000)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    // An empty LastCheckUpdate means no check has been recorded, so the dialog is
                    // offered whatever the elapsed time.
                    if (goposOptions.LastCheckUpdate.equals("")) {
                        // A dialog is shown only while the activity is in the foreground.
                        // Otherwise the shared preferences are touched instead.
                        if (mIsInForegroundMode) {
                            val update = UpdateAvailableDialog(
                                goposOptions,
                                UpdateAvailableDialog.mode_save.ADD,
                                0f,
                                0f
                            )
                            val supportFragmentManager = supportFragmentManager
                            val fragments = supportFragmentManager.fragments

                            // Looks for an update dialog already attached under the "UPDATE" tag,
                            // so repeated broadcasts do not stack several copies.
                            var isFound = false
                            for (fragment in fragments) {
                                if (fragment.tag.equals("UPDATE", ignoreCase = false)) {
                                    isFound = true
                                    break
                                }
                            }

                            if (!isFound) {
                                update.show(supportFragmentManager, "UPDATE")
                            }
                        } else {
                            getSharedPreferences("serviceShared", Context.MODE_MULTI_PROCESS).edit().apply()
                        }
                    } else if (diffInMinutes > 60) {
                        if (mIsInForegroundMode) {
                            val update = UpdateAvailableDialog(
                                goposOptions,
                                UpdateAvailableDialog.mode_save.ADD,
                                0f,
                                0f
                            )
                            val supportFragmentManager = supportFragmentManager
                            val fragments = supportFragmentManager.fragments

                            var isFound = false
                            for (fragment in fragments) {
                                if (fragment.tag.equals("UPDATE", ignoreCase = false)) {
                                    isFound = true
                                    break
                                }
                            }

                            if (!isFound) {
                                update.show(supportFragmentManager, "UPDATE")
                            }
                        } else {
                            getSharedPreferences("serviceShared", Context.MODE_MULTI_PROCESS).edit().apply()
                        }
                    }
                }
            }
        }
    }

    // Function ConnectivityChange
    override fun onConnectionChange(event: ConnectivityEvent) {
        val checkConnection = event.state
        if (checkConnection == ConnectivityState.CONNECTED) {
            // Reports online only after this listener has seen a drop and the receiver has
            // reported a successful sync since then. A plain reconnect stays silent.
            if (fromWifiOnOff && syncSucceeded) {
                setNotifChangeConnection(true)
            }
        } else {
            setNotifChangeConnection(false)
            // Records that the drop came through this listener, so the next CONNECTED event may
            // restore the online banner.
            fromWifiOnOff = true
        }
    }

    // Menampilkan custom layout ketika connection berubah
    @SuppressLint("ClickableViewAccessibility")
    private fun setNotifChangeConnection(isConnect: Boolean) {
        // Tapping the banner in either state opens the not-synced dialog.
        findViewById<TextView>(R.id.lblNoConnection).setOnClickListener {
            ShowNotSyncDialog().show(supportFragmentManager, "ShowNotSyncDialog")
        }

        findViewById<TextView>(R.id.lblNoConnection).apply {
            setBackgroundColor(ContextCompat.getColor(this@MainActivity, if (isConnect) R.color.nuta_green else R.color.red))
            text = resources.getString(if (isConnect) R.string.notif_online else R.string.notif_offline)
        }

        // The online banner is hidden after 3 seconds, and only if it is already visible. The
        // offline banner stays until the connection returns.
        if (isConnect) {
            if (findViewById<TextView>(R.id.lblNoConnection).isVisible) {
                Handler().postDelayed({ findViewById<TextView>(R.id.lblNoConnection).visibility = View.GONE}, 3000)
            }
        } else {
            if (!isConnect) {
                findViewById<TextView>(R.id.lblNoConnection).visibility = View.VISIBLE
            }
        }
    }

    private fun openDrawerLayout() {
        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
    }

    /**
     * The screen name is the checked drawer item's title. This becomes the string "null" when no
     * item is checked.
     */
    private fun pushEventScreen(isOnResume: Boolean) {
        val bundle = bundleScreen(
            goposOptions.OutletID,
            goposOptions.DeviceNo,
            isOnResume,
            findViewById<NavigationView>(R.id.nav_view).checkedItem?.title.toString(),
        )
        pushEvent(this, "screen", bundle)
    }

    fun switchingFragment(){
        if (isTablet()) {
            // On a tablet this toggles between children 0 and 1. On a phone it goes to child 1 or
            // 3, depending on isStatus.
            findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild =
                if (findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) 0 else 1
        } else {
            if (isStatus) findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
            else findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 3
        }
        // Once the flipper has switched, any activation fragment still attached is removed.
        supportFragmentManager?.findFragmentByTag("fragment_activation")?.let { fragment ->
            if (fragment is FragmentActivation){
                supportFragmentManager?.beginTransaction()?.remove(fragment)?.commit()
            }
        }
    }

    override fun onDialogDismissed() {
        // Clears the flag so onDialogShowing does not schedule the feature popup again.
        CustomPreference.saveBoolean(this, "showTipsPopup", false)

        if (!isTablet()) {
            // Selecting the item does not by itself call the listener, so the handler is invoked
            // directly before the tips tab is chosen.
            findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.selectedItemId = R.id.menu_notifikasi
            findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.menu?.findItem(R.id.menu_notifikasi)?.let { onNavigationItemSelected(it) }

            val fragment = supportFragmentManager.findFragmentByTag("frameNotif")
            if (fragment != null && fragment is NotificationFragment) {
                fragment.switchToTipsTab()
            }
        } else {
            // The promo is shown only in landscape. The tips step runs only if this block did not
            // throw.
            runCatching {
                if (isLandscape()) showPromo()
            }.onSuccess {
                // Waits 500 ms so the promo dialog is attached before its tips are shown.
                Handler().postDelayed({
                    val promoModal = supportFragmentManager?.findFragmentByTag("Info Promo")
                    promoModal?.run {
                        (this as MagicWindowDialog).showTips()
                    }
                }, 500)
            }
        }
    }

    /**
     * Pager adapter backed by a plain list. Its positions are the order in which fragments were
     * added.
     */
    class AdapterPage internal constructor(fragmentManager: FragmentManager) : FragmentPagerAdapter(
        fragmentManager
    ) {
        var fragments: ArrayList<Fragment> = ArrayList()
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Notifies the adapter after each add, so the pager sees the new count.
         */
        fun add(fragment: Fragment) {
            fragments.add(fragment)
            notifyDataSetChanged()
        }

        /**
         * Returns the fragment's index, or -1 when it was never added.
         */
        fun setCurrent(fragment: Fragment): Int {
            return fragments.indexOf(fragment)
        }

        fun isAdded(fragment: Fragment): Boolean {
            return fragments.contains(fragment)
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    override fun onDialogShowing() {
        val isAdditionalFeatureShowed = CustomPreference.getBoolean(this, "showTipsPopup")
        if (isAdditionalFeatureShowed) {
            // The popup is shown 5 seconds later. Any dialog already under "showAdditionalFeature"
            // is dismissed first, so only one exists under that tag.
            Handler().postDelayed({
                if (!isTablet()) {
                    runCatching {
                        val additionalFeatureModal = supportFragmentManager?.findFragmentByTag("showAdditionalFeature")
                        additionalFeatureModal?.run {
                            val dialog = additionalFeatureModal as AdditionalFeatureNotificationDialogPhone
                            dialog.dismiss()
                        }
                    }.onSuccess {
                        val fm = supportFragmentManager
                        // The activity may have been destroyed during the delay. Showing on a
                        // destroyed manager is skipped.
                        if (!fm.isDestroyed) {
                            AdditionalFeatureNotificationDialogPhone().show(fm, "showAdditionalFeature")
                        }
                    }
                } else {
                    runCatching {
                        val additionalFeatureModal = supportFragmentManager?.findFragmentByTag("showAdditionalFeature")
                        additionalFeatureModal?.run {
                            (this as AdditionalFeatureNotificationDialog).dismiss()
                        }
                    }.onSuccess {
                        val fm = supportFragmentManager
                        if (!fm.isDestroyed) {
                            AdditionalFeatureNotificationDialog().show(fm, "showAdditionalFeature")
                        }
                    }
                }
            }, 5000)
        }
    }

    override fun onGoToSetting(position: Int) {
        if (isTablet()) {
            // On a tablet, settings position 2 requires the user's AllowModul flag. Without it
            // only an alert is shown.
            if (position == 2) {
                val user = LoginHelper.getInstance().user
                val userModul = user.AllowModul
                if (userModul.toBoolean()) {
                    findViewById<NavigationView>(R.id.nav_view).setCheckedItem(R.id.nav_pengaturan)
                    findViewById<NavigationView>(R.id.nav_view).checkedItem?.apply {
                        onNavigationItemSelected(this)
                        hidePrevPromoDialog()
                    }
                } else {
                    util.Alert(
                        this,
                        "Anda Tidak Memiliki Akses Pengaturan Modul!\nSilahkan hubungi Admin",
                        false
                    )
                }
            } else {
                findViewById<NavigationView>(R.id.nav_view).setCheckedItem(R.id.nav_pengaturan)
                findViewById<NavigationView>(R.id.nav_view).checkedItem?.apply {
                    onNavigationItemSelected(this)
                    hidePrevPromoDialog()
                }
            }

            // The sidebar position is published after the settings screen is selected, so the
            // settings side can move to that entry.
            val evenPos = SettingLeftPresenter.EventPositionSidebar(position)
            rxBus.publish(evenPos)
        } else {
            // On a phone the position is not used. The menu tab is selected and the account menu
            // is shown.
            findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.selectedItemId = R.id.menu_menu
            showMenuAkun()
        }
    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {}

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {}

    override fun closeOutletPrint() {}
}
