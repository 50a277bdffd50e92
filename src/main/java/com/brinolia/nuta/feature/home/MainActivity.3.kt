package com.brinolia.nuta.feature.home

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.facebook.appevents.AppEventsLogger
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseApplication
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.dialog.AdditionalFeatureDialogInterface
import com.brinolia.nuta.dialog.NutaposLiteOfferDialogFragment
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.feature.cashierphone.CashierPhoneFragment
import com.brinolia.nuta.feature.notifikasi.NotificationFragment
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.feature.settingphone.LayoutNotaFragment
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.service.InstanceWorker
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.ProgressDialogUtil
import com.brinolia.nuta.utils.Utils
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), MainInterface, NavigationView.OnNavigationItemSelectedListener,
    IUpdateListener, ConnectivityChangeListener, PrinterExecution.PrinterExecutionInterface,
    AdditionalFeatureDialogInterface {

    private var checkStockLoader : ProgressDialogUtil? = null


    override fun initProperties() {
        AppEventsLogger.activateApp(application)
        Log.e("performance", "init properties mainactivity")

        // The flipper slide animations are set only on phones. The activation button is wired only
        // on tablets.
        if (!isTablet()) {
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_right)
            viewFlipper.setOutAnimation(this, R.anim.slide_out_to_left)
        }
        if (isTablet()) {
            btnActivation?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View) {
                    showMenuActivation()
                }
            })
        }

        nav_view.getChildAt(0).isVerticalScrollBarEnabled = false
        initMidtrans()
        setSupportActionBar(toolbar)
        initDrawerToggle()
        initNavIdAndListener()
        setupFragment()
        setLayoutNotaFragmentInterfaceCallback()
        initDefaultFragmentToVIews()
        initChatHead()
        mainPresenter.listen()


        setHeader()
        // The closed-outlet splash dialog cannot be dismissed by back press or outside touch.
        splashCloseOutletDialog.setCancelable(false)
        initBroadcastReceiver()
        BluetoothStatusChecker.getInstance(this).setIsEpsonUsbFirstPrint(true)
        setupSessionManager()
        setupPreference()

        // The header is padded by the top system inset so it does not sit under the status bar.
        // The insets are returned unchanged so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(nav_view.getHeaderView(0)) { v, insets ->
            v.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            insets
        }

        CashierPhoneFragment.eventBottomNavVisibility.observe(this) {
            // getContentIfNotHandled returns null once the event has been consumed, so each event
            // is acted on only once. The UI work is deferred until the activity is resumed.
            when (val content = it.getContentIfNotHandled()) {
                null -> {}
                else -> {
                    lifecycleScope.launchWhenResumed {
                        Log.e("performance", "BOTTOM NAV VISIBILITY")
                        showBottomNavVisibility(content)
                    }
                }
            }
        }
        CashierPhoneFragment.eventBottomNavSwitch.observe(this) {
            when (val content = it.getContentIfNotHandled()) {
                null -> {}
                else -> {
                    lifecycleScope.launchWhenResumed {
                        showBottomNavSwitch(content)
                    }
                }
            }
        }
        if (isLandscape()) {
            showPromo()
        }
        initPrintBTProgressDIalog()
        // The stock-check loader is created once here and is null before initProperties runs.
        checkStockLoader = ProgressDialogUtil(this, "Sedang Memeriksa Stok", 0, false)

        Log.e("performance", "selesai init properties mainactivity")
        if (!isTablet()) {
            rlOpenMenuGuide.gone()
        }
        observeEventOpenOutletBtn()

        when (intent?.action) {
            "openFloatingBall" -> {
                openOrderFragment()
            }
            "openHistory" ->{
                lifecycleScope.launchWhenResumed {
                    showHistoryFragment(intent)
                    // Clearing the action after showing the history means the same intent is not
                    // handled a second time. This runs inside launchWhenResumed, so it waits until
                    // the activity is resumed.
                    intent.action = ""
                }
            }
        }

        // Only the "newNotif" content is handled, and only while the pop-up setting is enabled.
        // The sound plays only in the foreground, but the pop-up is still queued to show on
        // resume.
        ExternalSales.eventSingleNotifMynutaposEvent.observe(this){
            when (val content = it.getContentIfNotHandled()){
                null->{}
                else -> {
                    if (content.str == "newNotif"){
                        if (isPopUpNotifEnabled()){
                            // Only play the sound while the app is in the foreground
                            if (BaseApplication.isAppOnForeground.value == true){

                                // The sound comes from the raw resource notifsound in this app's
                                // own package.
                                val soundUri: Uri = Uri.parse(
                                    "android.resource://" + packageName + "/raw/notifsound"
                                )
                                val ringtone: Ringtone = RingtoneManager.getRingtone(this, soundUri)
                                ringtone.play()
                            }
                            lifecycleScope.launchWhenResumed {
                                showNewNotifPopUp(content)
                            }
                        }
                    }
                }
            }
        }

        if(!isTablet()){
            initNutaposLiteOffer()
        }
        // From Android 13 (TIRAMISU), notifications need a runtime permission, so the permission
        // is requested only when it is not already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isNotifPermissionGranted()) {
                requestNotifPermission()
            }
        }
    }

    private fun initNutaposLiteOffer(){
        val options = GoposOptions().getOptions(this)
        // Outside the trial the offer timer is reset. In the trial the timer resumes from its
        // saved state.
        if(!Utils.isNutaposTrial(this, options)){
            Log.d("Bluetooth", "initNutaposLiteOffer: reset")
            NutaposLiteOfferDialogFragment.resetTimer(this)
        }
        else {
            NutaposLiteOfferDialogFragment.decideForResume(this)
        }

        NutaposLiteOfferDialogFragment.EVENT_PLEASE_OPEN_AFTER_30S.observe(this){
            when (val content = it.getContentIfNotHandled()){
                null->{}
                else -> {
                    // Only the "show" content opens the dialog, and only once the activity is
                    // resumed.
                    if (content == "show"){
                        lifecycleScope.launchWhenResumed {
                            showNutaposLiteOfferDialog()
                        }
                    }
                }
            }
        }
    }


    // When the key is absent, pop-ups are treated as enabled.
    private fun isPopUpNotifEnabled(): Boolean = getSharedPreferences("CustomConfigPreference", Context.MODE_PRIVATE).getBoolean("ShowPopUpMyNutapos", true)


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        when (intent?.action) {
            "openFloatingBall" -> {
                openOrderFragment()
            }
            "openHistory" ->{
                lifecycleScope.launchWhenResumed {
                    showHistoryFragment(intent)
                    // This clears the action of the intent passed to onNewIntent, not the action
                    // of the activity's own intent.
                    intent.action = ""
                }
            }
        }
    }


    fun openOrderFragment() {
        lifecycleScope.launchWhenResumed {
            if (isTablet()) {
                hidePrevPromoDialog()
                showPageOrderFragment(true)
                // The action is cleared only on the tablet path. The phone branch leaves the
                // intent action as it is.
                intent.action = ""
            } else {
                showPhoneOrderFragment(true)
            }
        }
    }

    fun showHistoryFragment(intent: Intent) {
        if (isTablet()) {
            hidePrevPromoDialog()
            nav_view.setCheckedItem(R.id.nav_penjualan)
            onNavigationItemSelected(nav_view.menu.findItem(R.id.nav_penjualan))

        } else {
            bottomNavigationView?.selectedItemId = R.id.menu_riwayat
            onNavigationItemSelected(bottomNavigationView.menu.findItem(R.id.menu_riwayat))
        }
        if (intent.hasExtra("json")) {
            val json = intent.getStringExtra("json")
            Log.d("tag", "showHistoryFragment: $json")
            // The "json" extra is parsed as an ExternalSale and posted as a one-shot event before
            // the worker starts. If the string cannot be parsed, Gson throws here.
            ExternalSale.loadSaleFromExternalSaleEvent.value = Event(Gson().fromJson(json, ExternalSale::class.java))
            InstanceWorker.startWorker(this)
        }

    }

    fun phoneShowNotificationFragment() {
        // The notification tab exists only in the phone layout.
        if (isTablet()) return
        bottomNavigationView?.selectedItemId = R.id.menu_notifikasi
        bottomNavigationView?.menu?.findItem(R.id.menu_notifikasi)
            ?.let { onNavigationItemSelected(it) }

        // This lookup depends on the fragment having been added under the tag "frameNotif".
        val fragment = supportFragmentManager.findFragmentByTag("frameNotif")
        if (fragment is NotificationFragment){
            fragment.switchToDetailOfferNutaposLite()
        }
    }


    private fun setLayoutNotaFragmentInterfaceCallback() {
        layoutNotaFragment.setOnSave(object : LayoutNotaFragment.Interface {
            override fun onSave(name: String?, address: String?, no_hp: String?, path: String?) {
                goposOptions.CompanyName = name ?: ""
                goposOptions.CompanyAddress = address ?: ""
                goposOptions.CompanyPhone = no_hp ?: ""
                goposOptions.CompanyLogoLinkTmp = path ?: ""
                // A null path stores an empty logo link and also sets HapusLogo, so saving without
                // a path marks the logo for removal.
                if (path == null) goposOptions.HapusLogo = true
                goposOptions.Save(this@MainActivity)
            }
        })
    }

    private fun setupPreference() {
        // Set preference that are always true
        val preference: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor = preference.edit()
        // These flags are written on every start, so any other value stored under these keys is
        // overwritten here.
        editor.putBoolean("DeletePurchase", true)
        editor.putBoolean("DeleteStockOpname", true)
        editor.putBoolean("DeleteStockOpnameDetail", true)
        editor.apply()
    }

    private fun setupSessionManager() {
        val sessionManager = SessionManager(this)
        sessionManager.apply {
            // These saved report dates, finance entries and history filters are removed on every
            // start, so each session opens with the defaults.
            listOf(
                SessionManager.FINANCE_IN,
                SessionManager.FINANCE_OUT,
                SessionManager.DATE_REPORT_CASH_BALANCE,
                SessionManager.DATE_REPORT_CATEGORY_SALES,
                SessionManager.DATE_REPORT_RECORD_PAYMENT,
                SessionManager.DATE_REPORT_STOCK_MUTATION,
                SessionManager.DATE_REPORT_SALES,
                SessionManager.DATE_REPORT_SALES_TYPE,
                SessionManager.HISTORY_TRANSACTION
            ).forEach {
                remove(it)
            }

            // Unloading runs only when LastDBVersion is stored and at least 142. A missing key or
            // a lower version leaves the not-downloaded sales untouched.
            if (!hasKey("LastDBVersion") ||
                getInt("LastDBVersion", 0) < 142
                ) {
                return@apply
            }
            SaleNotDownloaded.unloadAllSale(this@MainActivity, goposOptions.DeviceNo)
        }
    }

    private fun initDefaultFragmentToVIews() {
        if (isTablet()) {
            runOnUiThread {
                // The checks run in order and the first match wins. With all three permissions the
                // front page is shown, and stock opname takes priority over the orders page.
                if (mainPresenter.canMyNutapos() && layoutNotaFragment.canMynuta() && layoutNotaFragment.canNutapos()) {
                    replaceFragment(FrontFragment.newInstance(), "front_fragment")
                    //@START_STOK_OPNAME
                } else if (mainPresenter.canStockOpname()) {
                    replaceFragment(StokOpnameFragment.newInstance(false), "home_fragment")
                    //@end-stock_opname
                } else if (mainPresenter.canMyNutapos() && layoutNotaFragment.canMynuta()) {
                    replaceFragment(OrdersFragment.newInstance(false), "home_fragment")
                } else {
                    replaceFragment(GoposFragment.newInstance(), "front_fragment")
                }
            }
        } else {
            runOnUiThread {
                hideMenuDetail()
                if (mainPresenter.canMyNutapos() && layoutNotaFragment.canMynuta() && layoutNotaFragment.canNutapos()) {
                    Log.e("performance", "openning front frag")
                    replaceFragment(FrontFragmentPhone.newInstance(), "front_fragment")
                    //@START-STOK_OPNAME
                } else if (mainPresenter.canStockOpname()) {
                    replaceFragment(StokOpnameFragment.newInstance(false), "home_fragment")
                    //@END-STOK_OPNAME
                } else if (mainPresenter.canMyNutapos() && layoutNotaFragment.canMynuta()) {
                    replaceFragment(LatestOrderFragmentPhone.newInstance(false), "home_fragment")
                } else {
                    replaceFragment(GoposFragmentPhone.newInstance(), "front_fragment")

                }
            }
        }
    }


}
