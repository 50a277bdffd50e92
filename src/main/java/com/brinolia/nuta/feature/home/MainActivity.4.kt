package com.brinolia.nuta.feature.home

import android.util.Log
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ViewFlipper
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.AdditionalFeatureDialogInterface
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.menu.MenuFragment
import com.brinolia.nuta.feature.notifikasi.NotificationFragment
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.LoginHelper
import com.lorsaria.sdk.uikit.external.UiKitApi
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONException
import org.json.JSONObject

class MainActivity : BaseActivity(), MainInterface, NavigationView.OnNavigationItemSelectedListener, IUpdateListener,
    ConnectivityChangeListener, PrinterExecution.PrinterExecutionInterface, AdditionalFeatureDialogInterface  {

    private var nav_kasir: MenuItem? = null
    private var nav_penjualan: MenuItem? = null
    private var nav_keuangan: MenuItem? = null
    private var nav_laporan: MenuItem? = null
    private var nav_outlet: MenuItem? = null
    private var nav_pengaturan: MenuItem? = null
    private var nav_stok: MenuItem? = null
    private var nav_attendance: MenuItem? = null
    private var userLite = false
    private var id_pesanan = ""
    private var listPendingSale: ArrayList<Sale>? = null
    lateinit var menuFragment : MenuFragment

    private fun addCashierAndFinanceFragments(activity: MainActivity) {
        val fm: FragmentManager? = activity.supportFragmentManager
        if (fm != null) {
            // Cashier and finance go into separate containers (frame and frame1) in two
            // transactions, each added to the back stack, so Back pops them one at a time.
            fm.beginTransaction().replace(R.id.frame, activity.cashierFragment, "frame").addToBackStack(null)
                .commit()
            fm.beginTransaction().replace(R.id.frame1, activity.financeFragment, "frame1")
                .addToBackStack(null).commit()
        }
    }

    private fun addCashierPhoneAndFinanceFragments(activity: MainActivity) {
        val fm: FragmentManager? = activity.supportFragmentManager
        if (fm != null) {
            fm.beginTransaction().replace(R.id.frame, activity.cashierPhoneFragment, "frame").addToBackStack(null)
                .commit()
            fm.beginTransaction().replace(R.id.frame1, activity.financeFragment, "frame1")
                .addToBackStack(null).commit()
        }
    }

    fun initMidtrans() {
        UiKitApi.Builder()
            .withMerchantClientKey(resources.getString(R.string.midtrans_client_key))
            .withContext(this)
            .withMerchantUrl(resources.getString(R.string.host_crm) + "/api/midtrans/")
            .enableLog(true)
            .build()
    }

    fun openMidtrans(total: Double) {
        val interfaceOpt: GoposOptions = this.getGoposOptions()
        val compos = CompositeDisposable()
        val user = LoginHelper.getInstance().refresedLoggedUser(this)
        if (user != null){
            // Only AllowUserDanHakAkses == 1 counts as a full user; any other value, including 0,
            // marks the user as lite. If no user is logged in, the previous value is kept.
            userLite = if (user.AllowUserDanHakAkses == 1){
                Log.e("openMidtrans", "userLite false")
                false
            } else{
                Log.e("openMidtrans", "userLite true")
                true
            }
        }
        // total is truncated to an Int before being sent, so a fractional amount such as 150000.75
        // is requested as 150000.
        mainPresenter.postRequestActivation(interfaceCRM, interfaceOpt, total.toInt(), resources.getString(R.string.aktivasi_sumber), "") { token, idPesanan ->
            val uiKitApi = UiKitApi.getDefaultInstance()
            uiKitApi.startPaymentUiFlow(this, launcherMid, token)
            // The order id is stored after the payment UI is launched, so it is available when the
            // launcher result comes back.
            id_pesanan = idPesanan
        }
    }

    /**
     * Returns the "status" field of a JSON string, or an empty string when the text is not valid
     * JSON or lacks that key.
     */
    fun getJsonStatus(ex: String): String {
        return try {
            JSONObject(ex).getString("status")
        } catch (e: JSONException) {
            e.printStackTrace()
            ""
        }
    }

    fun showBottomNavigation(condition: Boolean){
        visibleIf(findViewById(R.id.bottomNavigationView) , condition)
    }

    /**
     * The index is used for both the bottom-menu item and the flipper child, so the menu order
     * must match the flipper's child order.
     */
    fun switchBottomNavigation(index: Int) {
        val item = findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.getItem(index)
        item.isChecked = true
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = index
    }

    fun showPhoneOrderFragment(isMyNutapos: Boolean){
         // Item 2 is checked directly rather than through selection, so the bottom-nav listener
         // and its expiry check are not run here.
         findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.getItem(2).isChecked = true
        initPhoneOrderFragment(isMyNutapos)
    }

    fun setOrderBadge(condition: Boolean, order: Int) {
        // getOrCreateBadge adds the badge on first use. The order count is not shown; the badge is
        // only toggled visible and offset by 10 on each axis.
        val ba = findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.getOrCreateBadge(R.id.menu_pesanan)
        ba?.isVisible = condition
        ba?.verticalOffset = 10
        ba?.horizontalOffset = 10
    }

    fun setNotifBadge(condition: Boolean, order: Int) {
        val ba = findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.getOrCreateBadge(R.id.menu_notifikasi)
        ba?.isVisible = condition
        ba?.verticalOffset = 10
        ba?.horizontalOffset = 10
    }

    private fun isAbsensiFeatureEnabled(): Boolean{
        return GoposOptions().getOptions(this).Absensi != 0
    }
    private fun initNavIdAndListener(updateFromActivation: Boolean = false){
        // Billing is active: days left on a tablet subscription, or top-up balance above the service fee
        val showActive =((isTablet() && getGoposOptions().BillingType == 1 && cekMasaAktif() > 0) || (getGoposOptions().BillingType == 2 && getGoposOptions().TopUpBalance > getGoposOptions().ServiceFee))
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        // After an activation update the drawer highlights settings, where the user came from,
        // instead of the cashier.
        findViewById<NavigationView>(R.id.nav_view).setCheckedItem(if (updateFromActivation) R.id.nav_pengaturan else R.id.nav_kasir)
        nav_kasir = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_kasir).setVisible(showActive)
        nav_penjualan = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_penjualan).setVisible(showActive)
        nav_keuangan = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_keuangan).setVisible(showActive)
        nav_laporan = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_laporan).setVisible(showActive)
        nav_outlet = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_outlet).setVisible(showActive)
        // Settings is the only drawer item left visible regardless of billing state, so an expired
        // account can still reach activation.
        nav_pengaturan = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_pengaturan)
        nav_stok = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_stock).setVisible(showActive)
        // Attendance needs a tablet, the Absensi option being non-zero and active billing, all
        // three.
        nav_attendance = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_attendance).setVisible(isTablet() && isAbsensiFeatureEnabled() && showActive)

        if (isTablet()){
            val btn = findViewById<LinearLayout>(R.id.btnActivation)
            // The activation button is shown only for trial accounts not on top-up billing (type
            // 2).
            if (getGoposOptions().BillingType !=  2 && getGoposOptions().isTrial){
                visible(btn)
            }else{
                gone(btn)
            }
        }else{
            // On phones the activation and history buttons live inside menuFragment's view, so
            // they are only updated when that fragment exists and is resumed. The view!! relies on
            // a resumed fragment having a view.
            if (::menuFragment.isInitialized && menuFragment.isResumed) {
                val btn = menuFragment.view!!.findViewById<LinearLayout>(R.id.btnActivation)
                if (getGoposOptions().BillingType != 2 && getGoposOptions().isTrial) {
                    visible(btn)
                } else {
                    gone(btn)
                }
                val btnHistory = menuFragment.view!!.findViewById<LinearLayout>(R.id.llHistory)
                // Trial users on billing type 1 have the history entry hidden; every other
                // combination shows it.
                if (getGoposOptions().isTrial && getGoposOptions().BillingType == 1) {
                    gone(btnHistory)
                } else {
                    visible(btnHistory)
                }
            }
            // The bottom navigation only exists on phones, so its listener is attached only in
            // this branch.
            BottomNavigationListener(this)
        }
    }

    private fun BottomNavigationListener(activity: MainActivity){
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.setOnItemSelectedListener {
            // Billing has run out: no days left on the subscription, or top-up balance below the service fee
            val disable = ((activity.getGoposOptions().BillingType == 1 && activity.cekMasaAktif() <= 0) || (activity.getGoposOptions().BillingType == 2 && activity.getGoposOptions().TopUpBalance < activity.getGoposOptions().ServiceFee))
            when (it.itemId) {
                R.id.menu_kasir -> {
                    if (disable) {
                        activity.nutaposExpiredDialog()
                    }else {

                        // Fragment replacements commit asynchronously, so
                        // executePendingTransactions runs before the cashier fragment is used.
                        // Otherwise its views may not exist yet when it is told to switch to the
                        // item list.
                        activity.initDefaultFragmentToVIews()
                        activity.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
                        activity.pendingSale(activity.listPendingSale)
                        val fm: FragmentManager? = activity.supportFragmentManager
                        fm?.executePendingTransactions()
                        activity.cashierPhoneFragment.apply {
                            changeToListItemFragment()
                            resumeEdtSearch()
                        }
                    }
                    true
                }
                R.id.menu_pesanan -> {
                    if (disable) {
                        activity.nutaposExpiredDialog()
                    }else{
                        activity.initPhoneOrderFragment()
                    }
                    true
                }
                R.id.menu_riwayat -> {
                    if (disable) {
                        // Each of these three permissions must be set for the history tab to open;
                        // otherwise a restriction message plus how to enable access is shown.
                        activity.nutaposExpiredDialog()
                        true
                    }else{
                        LoginHelper.getInstance().refresedLoggedUser(this)
                        val user = LoginHelper.getInstance().user
                        if (user != null) {
                            Log.e("AllowBayar", user.AllowBayar.toString())
                            if (user.AllowBayar.toBoolean() && user.AllowRiwayatPenjualan.toBoolean() && user.AllowDaftarPenjualan.toBoolean()) {
                                // The history fragment is only swapped in and cleared when the
                                // flipper is not already on child 2, so reselecting the tab keeps
                                // the current sale shown.
                                if (activity.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild != 2) {
                                    val fm: FragmentManager? = activity.supportFragmentManager
                                    if (fm != null) {
                                        fm.beginTransaction().replace(R.id.frame1, activity.blankFragment, "frame1").replace(R.id.frame2, activity.historyPhoneFragment, "frame2").commit()
                                    }
                                    val fm2: FragmentManager? = activity.supportFragmentManager
                                    // Flushing the commit first makes historyPhoneFragment
                                    // attached before clearSale touches it.
                                    fm2?.executePendingTransactions()
                                    activity.historyPhoneFragment.clearSale()
                                    activity.hideFlayingButton()
                                }
                                activity.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
                                true
                            }
                            else {
                                val accessApps = if (activity.isTablet()) "Silakan login pakai akun lain atau nyalakan melalui menu Pengaturan > User dan Hak Akses" else "Silakan login pakai akun lain atau nyalakan akses melalui website nutacloud menu User Apps"
                                val str = activity.getString(R.string.msg_history_restricted)
                                activity.setMessage("$str\n$accessApps")
                                // Returning false leaves the previously selected tab checked,
                                // since access was refused.
                                false
                            }
                        }else{
                            true
                        }
                    }
                }
                R.id.menu_menu -> {
                    activity.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 3
                    val fm: FragmentManager? = activity.supportFragmentManager
                    if (fm != null) {
                        fm.beginTransaction().replace(R.id.frame3, activity.menuFragment, "frame3").commit()
                    }
                    val fm2: FragmentManager? = activity.supportFragmentManager
                    fm2?.executePendingTransactions()
                    true
                }
                R.id.menu_notifikasi ->{
                    if (disable) {
                        activity.nutaposExpiredDialog()
                        true
                    }else {
                        // A new NotificationFragment is built on every selection with today's
                        // promos, so the list reflects the current day each time the tab opens.
                        val notifPromo = MasterPromo.getListPromoToday(this)
                        // Notifications share frame3 and flipper child 3 with the menu and order
                        // screens; whichever was selected last replaces the others.
                        activity.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 3
                        val fm: FragmentManager? = activity.supportFragmentManager
                        if (fm != null) {
                            fm.beginTransaction()
                                .replace(
                                    R.id.frame3,
                                    NotificationFragment(notifPromo),
                                    "frameNotif"
                                ).commit()
                        }
                        val fm2: FragmentManager? = activity.supportFragmentManager
                        fm2?.executePendingTransactions()
                        true
                    }
                }
                else -> true
            }
        }
    }

    private fun initPhoneOrderFragment(isMyNutapos: Boolean = false){
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 3
        val orderFragment = createOrderFragment(isMyNutapos)
        val fm: FragmentManager? = supportFragmentManager
        if (fm != null) {
            // A fresh order fragment replaces frame3 every time, and the commit is flushed at once
            // so it is attached before returning.
            fm.beginTransaction().replace(R.id.frame3, orderFragment, "frame3order").commit()
        }
        val fm2: FragmentManager? = supportFragmentManager
        fm2?.executePendingTransactions()
        // Clearing the intent action keeps the same intent from reopening this order screen later.
        if (isMyNutapos){
            intent?.action = ""
        }
    }
}
