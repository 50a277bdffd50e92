/*
 * Hosts the main point-of-sale shell: a single activity that drops fragments into the containers
 * frame, frame1, frame2 and frame3, and picks the screen by setting the ViewFlipper's displayed
 * child. The drawer drives it on tablets and the bottom navigation on phones. All fragments are
 * created once in setupFragment. Billing state in GoposOptions decides which menu items show and
 * whether a selection opens the expired dialog instead: BillingType 1 uses the day count from
 * cekMasaAktif, BillingType 2 compares TopUpBalance with ServiceFee. initProperties wires
 * everything once, onStart and onResume recheck dates and register receivers, and onPause, onStop
 * and destroy undo those registrations.
 */
package com.brinolia.nuta.feature.home

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.customeview.chatheads.ui.ChatHeadContainer
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.AdditionalFeatureDialogInterface
import com.brinolia.nuta.dialog.EditProfilePopup
import com.brinolia.nuta.dialog.UpdateAvailableDialog
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.feature.closeoutlet.CloseOutletPhone
import com.brinolia.nuta.feature.closeoutlet.SplashCloseOutletDialog
import com.brinolia.nuta.feature.activation.HistoryActivationFragment
import com.brinolia.nuta.feature.akun.ApplicationAccountFragment
import com.brinolia.nuta.feature.akun.CompanyAccountFragment
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashierphone.CashierPhoneFragment
import com.brinolia.nuta.feature.finance.FinanceFragment
import com.brinolia.nuta.feature.financephone.FinanceInPhoneFragment
import com.brinolia.nuta.feature.financephone.FinanceOutPhoneFragment
import com.brinolia.nuta.feature.history.HistoryFragment
import com.brinolia.nuta.feature.history.HistoryPhoneFragment
import com.brinolia.nuta.feature.menu.MenuFragment
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.feature.report.ReportFragment
import com.brinolia.nuta.feature.reportphone.ReportAccountPhoneFragment
import com.brinolia.nuta.feature.reportphone.ReportCategoryPhoneFragment
import com.brinolia.nuta.feature.reportphone.ReportSellPhoneFragment
import com.brinolia.nuta.feature.setting.BlankFragment
import com.brinolia.nuta.feature.setting.SettingFragment
import com.brinolia.nuta.feature.setting.SettingLayoutNotaFragment
import com.brinolia.nuta.feature.setting.SettingPrintFragment
import com.brinolia.nuta.feature.setting.SettingSupportFragment
import com.brinolia.nuta.feature.settingphone.LayoutNotaFragment
import com.brinolia.nuta.feature.settingphone.SettingMenuPhoneFragment
import com.brinolia.nuta.feature.settingphone.SettingPhoneFragment
import com.brinolia.nuta.feature.stock.StokFragment
import com.brinolia.nuta.feature.stock.stockopname.StockOpnameFragment
import com.brinolia.nuta.feature.tes.TesFragment
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.network.InterfaceBackend
import com.brinolia.nuta.network.InterfaceCRM
import com.brinolia.nuta.network.InterfaceWS
import com.brinolia.nuta.utils.ProgressDialogUtil
import com.brinolia.nuta.utils.alertDialogWithCallback
import com.lorsaria.sdk.uikit.api.model.TransactionResult
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener
import javax.inject.Inject
import kotlinx.coroutines.Job
import android.app.AlertDialog
import android.content.SharedPreferences
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.preference.PreferenceManager
import android.view.View
import androidx.core.view.ViewCompat
import com.facebook.appevents.AppEventsLogger
import com.google.gson.Gson
import com.brinolia.nuta.base.BaseApplication
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.ExternalSales
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.dialog.NutaposLiteOfferDialogFragment
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.feature.notifikasi.NotificationFragment
import com.brinolia.nuta.service.InstanceWorker
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.Utils
import kotlinx.android.synthetic.main.activity_main.*
import android.widget.LinearLayout
import android.widget.ViewFlipper
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.brinolia.nuta.dataclass.MasterPromo
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.LoginHelper
import com.lorsaria.sdk.uikit.external.UiKitApi
import io.reactivex.disposables.CompositeDisposable
import org.json.JSONException
import org.json.JSONObject
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.brinolia.nuta.customeview.chatheads.ui.ChatCounter
import com.brinolia.nuta.customeview.chatheads.ui.ChatHead
import com.brinolia.nuta.customeview.chatheads.ui.ChatHeadArrangement
import com.brinolia.nuta.customeview.chatheads.ui.ChatHeadLabel
import com.brinolia.nuta.customeview.chatheads.ui.ChatHeadListener
import com.brinolia.nuta.customeview.chatheads.ui.ChatHeadViewAdapter
import com.brinolia.nuta.customeview.chatheads.ui.MinimizedArrangement
import com.brinolia.nuta.dialog.MagicWindowDialog
import com.brinolia.nuta.feature.order.OrderActivity
import com.brinolia.nuta.utils.util
import java.io.Serializable
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.brinolia.nuta.LauncherActivity
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.model.MySharedPreference
import com.brinolia.nuta.service.UploadWorker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import okhttp3.ResponseBody
import android.content.DialogInterface
import android.util.DisplayMetrics
import android.widget.ImageView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.feature.activation.FragmentActivation
import com.brinolia.nuta.feature.financephone.EventFinancePhoneDialog
import com.brinolia.nuta.feature.profile.ProfileActivity
import com.brinolia.nuta.feature.reportphone.EventReportPhoneDialog
import com.makeramen.roundedimageview.RoundedImageView
import com.brinolia.nuta.feature.presence.PresenceActivity
import com.brinolia.nuta.feature.setting.SettingStatusFragment
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import java.util.ArrayList
import com.bumptech.glide.Glide
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.onLoadOffline
import com.brinolia.nuta.feature.auth.LoginActivity
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.zplesac.connectionbuddy.ConnectionBuddy
import java.text.ParseException
import android.app.ActivityManager
import com.brinolia.nuta.dataclass.MasterItemNotDownloaded
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.closeoutlet.OpenOutletActivity
import com.brinolia.nuta.feature.setting.SettingCopyDataActivity
import com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintCashierBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader
import android.annotation.SuppressLint
import android.os.Handler
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentPagerAdapter
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.dialog.AdditionalFeatureNotificationDialog
import com.brinolia.nuta.dialog.AdditionalFeatureNotificationDialogPhone
import com.brinolia.nuta.dialog.ShowNotSyncDialog
import com.brinolia.nuta.extension.bundleScreen
import com.brinolia.nuta.extension.pushEvent
import com.brinolia.nuta.feature.setting.SettingLeftPresenter
import com.zplesac.connectionbuddy.models.ConnectivityEvent
import com.zplesac.connectionbuddy.models.ConnectivityState

/**
 * Acts as the view for MainPresenter, which is injected and attached in initInjection and detached
 * in destroy. It also receives drawer selections, data-update broadcasts, connectivity changes,
 * printer results and the additional-feature dialog events. Most screen changes follow one
 * pattern: set viewFlipper.displayedChild, replace a container with a stored fragment under a
 * fixed tag, then call executePendingTransactions so the fragment can be called straight away.
 */
class MainActivity : BaseActivity(),
    MainInterface,
    NavigationView.OnNavigationItemSelectedListener,
    IUpdateListener,
    ConnectivityChangeListener,
    PrinterExecution.PrinterExecutionInterface,
    AdditionalFeatureDialogInterface {

    /**
     * Used only by checkTanggalExpired, which fetches the outlet's expiry data from the server.
     */
    @Inject
    lateinit var ws: InterfaceWS
    /**
     * Receives the notification token in sendTokenToServer.
     */
    @Inject
    lateinit var backendService: InterfaceBackend
    /**
     * Passed to mainPresenter.postRequestActivation when openMidtrans asks for a payment token.
     */
    @Inject
    lateinit var interfaceCRM: InterfaceCRM
    /**
     * Carries SettingLeftPresenter.EventPositionSidebar from onGoToSetting, so the settings screen
     * can move to the requested position.
     */
    @Inject
    lateinit var rxBus: RxBus

    /**
     * These fragment fields are all assigned in setupFragment and then reused by every navigation,
     * so each screen keeps its instance and state between switches. Reading one before
     * setupFragment has run throws UninitializedPropertyAccessException. That is why the phone
     * branch of initNavIdAndListener checks ::menuFragment.isInitialized.
     */
    lateinit var historyFragment: HistoryFragment
    lateinit var historyPhoneFragment: HistoryPhoneFragment
    lateinit var cashierFragment: CashierFragment
    lateinit var cashierPhoneFragment: CashierPhoneFragment
    lateinit var reportCategoryPhoneFragment: ReportCategoryPhoneFragment
    lateinit var reportSellPhoneFragment: ReportSellPhoneFragment
    lateinit var reportAccountPhoneFragment: ReportAccountPhoneFragment
    /**
     * Refreshed from isOutletOpen() on every onResume; otherwise it only feeds log lines.
     */
    private var _isOutletOpen = false

    /**
     * Registered in initBroadcastReceiver and unregistered in destroy; it forwards the app's data
     * broadcasts to onDataUpdate and onDataUpdateWithIntent.
     */
    private var dataUpdateEvent: DataUpdateEvent? = null

    /**
     * Timeout coroutine shared by the cashier, kitchen and bar print loaders.
     * handleDialogPrintNotResponding cancels the previous job before starting a new one, so at
     * most one timeout is pending.
     */
    private var jobDialog: Job? = null

    /**
     * Becomes true only when an Aktivasi broadcast reaches onDataUpdate. While it is false, OK on
     * nutaposExpiredDialog and the dismissal of showExpiredWarning send the user to settings
     * position 8.
     */
    private var activatedOnline = false
    /**
     * One-shot guard: showDialogBasicVarianChange clears it before showing, so that dialog appears
     * at most once per activity instance.
     */
    private var showDialogBasicVarianChange = true

    val DIALOG_TIME = 500L

    private var featureItem = mutableListOf<FeatureItem>()

    /**
     * Remembers the bytes most recently handed to BluetoothPrinterDiscoveryActivity by
     * discoverBluetoothPrinter.
     */
    private var lastBytes: ByteArray? = null

    /**
     * Copied from the user in applyRestriction, so the refreshMenu overloads can recompute the
     * stock item later without a User object.
     */
    private var allowEditNamaStand = false
    private var allowPembelian = false
    private var allowKoreksiStok = false

    lateinit var stokFragment: StokFragment

    lateinit var menuFragment: MenuFragment

    lateinit var stockOpnameFragment: StockOpnameFragment

    lateinit var financeFragment: FinanceFragment
    lateinit var financeInPhoneFragment: FinanceInPhoneFragment
    lateinit var financeOutPhoneFragment: FinanceOutPhoneFragment

    lateinit var reportFragment: ReportFragment

    lateinit var historyActivationFragment: HistoryActivationFragment

    lateinit var blankFragment: BlankFragment

    lateinit var tesFragment: TesFragment

    lateinit var settingFragment: SettingFragment
    lateinit var settingPhoneFragment: SettingPhoneFragment
    lateinit var settingLayoutNotaFragment: SettingLayoutNotaFragment
    lateinit var layoutNotaFragment: LayoutNotaFragment

    /**
     * Kept so the Aktivasi branch of onDataUpdate can dismiss it and clear it once the license is
     * renewed.
     */
    private var nutaExpiredDialog: android.app.AlertDialog? = null

    lateinit var settingMenuPhoneFragment: SettingMenuPhoneFragment
    lateinit var settingSupportFragment: SettingSupportFragment

    lateinit var settingPrintFragment: SettingPrintFragment
    lateinit var companyAccountFragment: CompanyAccountFragment
    lateinit var applicationAccountFragment: ApplicationAccountFragment

    /**
     * Chat-head container found in initChatHead; it is configured only on tablets and stays hidden
     * on phones.
     */
    private var cContainer: ChatHeadContainer<String>? = null
    lateinit var adapter: AdapterPage
    lateinit var closeOutletPhone: CloseOutletPhone

    /**
     * The three print progress dialogs are built in initPrintBTProgressDIalog and stay null until
     * then, hence the safe calls wherever they are shown or dismissed.
     */
    var progressDialogBar: ProgressDialog? = null
    var progressDialogDapur: ProgressDialog? = null
    var progressDialogKasir: ProgressDialog? = null

    /**
     * Drawer items captured in initNavIdAndListener, so applyRestriction and the refreshMenu
     * overloads can toggle them. nav_tes and nav_stok_opname are never assigned there, and every
     * use goes through a safe call.
     */
    private var nav_kasir: MenuItem? = null
    private var nav_stok: MenuItem? = null
    private var nav_laporan: MenuItem? = null
    private var nav_attendance: MenuItem? = null
    private var nav_keuangan: MenuItem? = null
    private var nav_outlet: MenuItem? = null
    private var nav_pengaturan: MenuItem? = null
    private var nav_tes: MenuItem? = null
    private var nav_stok_opname: MenuItem? = null
    private var nav_penjualan: MenuItem? = null
    /**
     * Set in the phone branch of showMenuActivation. It is true when the activation screen was
     * opened from any flipper child other than 3, and switchingFragment then returns to child 1
     * instead of child 3.
     */
    private var isStatus = false

    /**
     * Set true when connectivity drops, and set false on a worker-reported connection problem.
     * onConnectionChange shows the green online banner on reconnect only while this flag and
     * syncSucceeded are both true.
     */
    private var fromWifiOnOff = false
    /**
     * Set in the user branch of onDataUpdate when the current user's record changes while the
     * activity is in the background and the user has AllowUserDanHakAkses 0.
     */
    var shouldLogout = false

    private var checkStockLoader: ProgressDialogUtil? = null

    /**
     * True from onResume to onPause. showPromo, the update-available branch of
     * InternetConnectionReceiver and the user branch of onDataUpdate all behave differently while
     * it is false.
     */
    private var mIsInForegroundMode = false

    /**
     * Set when showPromo finds promos while the activity is not in the foreground; onPostResume
     * shows them on tablets and then clears the flag.
     */
    private var pleaseShowInfoPromo = false

    /**
     * Derived in openMidtrans from the user's AllowUserDanHakAkses: 1 gives false, any other value
     * gives true. Read by the user branch of onDataUpdate. It keeps its previous value when no
     * user is logged in.
     */
    private var userLite = false

    /**
     * Updated from the upload worker's broadcasts: Sync Succeeded sets it, and both connection
     * messages clear it.
     */
    private var syncSucceeded = true

    /**
     * Order id handed back by postRequestActivation together with the payment token; launcherMid
     * only logs it.
     */
    private var id_pesanan = ""

    /**
     * A single non-cancelable dialog reused by blockingAlert. While it is showing, a new message
     * replaces its text instead of stacking a second dialog.
     */
    var blockingAlert: android.app.AlertDialog? = null

    @Inject
    lateinit var mainPresenter: MainPresenter
    /**
     * Phone-only profile popup created in setHeader; kept so onActivityResult can pass results to
     * it through shouldHandle.
     */
    var editProfilePopup : EditProfilePopup? = null

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity reaches STARTED. Only RESULT_OK with a data intent reads the TransactionResult
     * and then calls handleLauncherMidResult once the activity is resumed; every other outcome is
     * only logged.
     */
    val launcherMid: ActivityResultLauncher<Intent> = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result?.resultCode == Activity.RESULT_OK) {
            Log.e("launcherMid", "Result Code OK")
            result.data?.let { data ->
                Log.e("launcherMid", "UiKit")
                val transactionResult =
                        data.getParcelableExtra<TransactionResult>("UiKitConstants.key_transaction_result")
                Log.e("launcherMid", "Transaction Id : ${transactionResult?.transactionId}")
                Log.e("launcherMid", "Message : ${transactionResult?.message}")
                Log.e("launcherMid", "Status :  ${transactionResult?.status}")
                Log.e("launcherMid", id_pesanan)
                // The result can arrive before onResume, so the handler waits for the RESUMED
                // state before touching the UI.
                lifecycleScope.launchWhenResumed {
                    handleLauncherMidResult(this@MainActivity)
                }
            }
        } else {
            Log.e("launcherMid", result?.toString() ?: "--")
            Log.e("launcherMid", "resultCode not 200")
        }
    }

    /**
     * Receives the local change_user and delete_user broadcasts. It is registered in onResume and
     * unregistered in onPause, so it only fires in the foreground. Either action shows a
     * non-cancelable dialog whose only button runs CloseOutletListener; delete_user just swaps in
     * a different message.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e("INTENT_", "onReceive: ${intent.action}")
            var message = getString(R.string.message_change_account)
            if (intent.action == "delete_user") {
                message = getString(R.string.message_delete_account)
            }
            val mainActivity = this@MainActivity
            mainActivity.buildAlertDialog(
                title = getString(R.string.konfirmasi),
                message = message,
                yesButton = "OK",
                noButton = "",
                cancelable = false,
                positiveAction = CloseOutletListener(mainActivity)
            ).show()
        }
    }


    /**
     * Created on first access, which is the setCancelable(false) call in initProperties. onResume
     * later shows it under the tag SplashOpenOutletDialog when the outlet is closed.
     */
    private val splashCloseOutletDialog: SplashCloseOutletDialog by lazy {
        SplashCloseOutletDialog(
            false,
            this.isTablet()
        )
    }

    /**
     * Last list handed to pendingSale. The cashier tab and nav_kasir replay it, so the floating
     * head and the pending state are rebuilt whenever the cashier screen returns.
     */
    private var listPendingSale = ArrayList<Sale>()

    /**
     * Registered in onResume for the upload worker's status broadcasts and unregistered in
     * onPause.
     */
    private val internetConnectionReceiver = InternetConnectionReceiver()

    /**
     * Shows UpdateAvailableDialog only when the broadcast's NewestVersionCode is above the
     * installed versionCode. The extra defaults to the current code, so an intent without it
     * compares equal and shows nothing. Example: installed 120 and extra 121 shows the dialog;
     * extra 120 does not.
     */
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val mInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            val currentVersion = mInfo.versionCode
            val newestVersion =
                intent.getIntExtra("NewestVersionCode", currentVersion)
            if (currentVersion < newestVersion) {
                UpdateAvailableDialog(
                    this@MainActivity.getGoposOptions(),
                    UpdateAvailableDialog.mode_save.ADD,
                    0f,
                    0f
                ).show(supportFragmentManager, "UPDATE")
            }
        }
    }

    /**
     * Shows today's promos, on tablets only.
     */
    private val promoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isTablet()) {
                showPromo()
            }
        }
    }


    /**
     * Returns false at the first permission in the array that is not granted; with the single
     * POST_NOTIFICATIONS entry, the result is just that permission's state.
     */
    private fun isNotifPermissionGranted(): Boolean {
        for (permission:String in arrayOf(Manifest.permission.POST_NOTIFICATIONS)) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Request code 3312 is shared by the permission request and the app-details settings screen.
     * If the permission is still not granted afterwards, openSetting asks the user to enable it
     * from settings.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 3312) {
            if (!isNotifPermissionGranted()) {
                openSetting()
            }
        }
    }

    /**
     * shouldShowRequestPermissionRationale is true after an earlier denial, so the user sees the
     * explanation dialog before the system prompt; otherwise the prompt is requested directly.
     */
    private fun requestNotifPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
            showProminentDialog()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 3312)
        }
    }

    private fun showProminentDialog() {
        alertDialogWithCallback(this, "konfirmasi", "Membutuhkan Izin Notifikasi!, harap berikan izin notifikasi", {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 3312)
        }, null, false, "Buka Pengaturan")
    }

    /**
     * Opens this package's app-details settings screen for result 3312. On return,
     * onActivityResult re-checks the permission and calls openSetting again while it is still
     * missing, so the prompt repeats until notifications are allowed.
     */
    private fun openSetting() {
        alertDialogWithCallback(this, "konfirmasi", "Membutuhkan Izin Notifikasi!, aktifkan melalui pengaturan.", {
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            )
            startActivityForResult(intent, 3312)
        }, null, false, "Buka Pengaturan")
    }

    override fun initLayout() {
        setContentView(R.layout.activity_main)
    }


    /**
     * Builds the whole screen once, and the order matters. setupFragment creates the lateinit
     * fragments that setLayoutNotaFragmentInterfaceCallback, initDefaultFragmentToVIews and
     * initChatHead use right after it. initNavIdAndListener runs before setupFragment and
     * therefore guards its menuFragment access.
     */
    override fun initProperties() {
        AppEventsLogger.activateApp(application)
        Log.e("performance", "init properties mainactivity")

        // Slide animations are set only on phones, where the bottom navigation swaps the flipper
        // children.
        if (!isTablet()) {
            viewFlipper.setInAnimation(this, R.anim.slide_in_from_right)
            viewFlipper.setOutAnimation(this, R.anim.slide_out_to_left)
        }
        if (isTablet()) {
            btnActivation?.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    showMenuActivation()
                }
            })
        }

        // Child 0 of the NavigationView is its internal menu list; this hides that list's
        // scrollbar.
        nav_view.getChildAt(0).isVerticalScrollBarEnabled = false
        initMidtrans()
        setSupportActionBar(toolbar)
        initDrawerToggle()
        initNavIdAndListener()
        setupFragment()
        setLayoutNotaFragmentInterfaceCallback()
        initDefaultFragmentToVIews()
        initChatHead()
        // The presenter was already attached in initInjection, so it can call back into this view
        // from here on.
        mainPresenter.listen()


        setHeader()
        splashCloseOutletDialog.setCancelable(false)
        initBroadcastReceiver()
        BluetoothStatusChecker.getInstance(this).setIsEpsonUsbFirstPrint(true)
        setupSessionManager()
        setupPreference()

        // Pads the drawer header by the top system inset so its content starts below the status
        // bar. Returning the insets unchanged leaves them available to other views.
        ViewCompat.setOnApplyWindowInsetsListener(nav_view.getHeaderView(0)) { v, insets ->
            v.setPadding(0, insets.systemWindowInsetTop, 0, 0)
            insets
        }

        // getContentIfNotHandled returns the payload only once, so a value that LiveData delivers
        // again, for example to a re-attached observer, is ignored. The UI change itself waits
        // until the activity is resumed.
        CashierPhoneFragment.eventBottomNavVisibility.observe(this) {
            when (val content = it.getContentIfNotHandled()) {
                null -> {}
                else -> {
                    lifecycleScope.launchWhenResumed {
                        Log.e("performance", "BOTTOM NAV VISIBILITY")
                        applyBottomNavVisibility(content)
                    }
                }
            }
        }
        CashierPhoneFragment.eventBottomNavSwitch.observe(this) {
            when (val content = it.getContentIfNotHandled()) {
                null -> {}
                else -> {
                    lifecycleScope.launchWhenResumed {
                        applyBottomNavSwitch(content)
                    }
                }
            }
        }
        // showPromo only opens a dialog when mIsInForegroundMode is already true. Otherwise it
        // sets pleaseShowInfoPromo, and onPostResume shows the promos on a tablet.
        if (isLandscape()) {
            showPromo()
        }
        initPrintBTProgressDIalog()
        // Created here and toggled later by loaderStockCheck through showIf.
        checkStockLoader = ProgressDialogUtil(this, "Sedang Memeriksa Stok", 0, false)

        Log.e("performance", "selesai init properties mainactivity")
        if (!isTablet()) {
            // The menu-guide overlay belongs to the tablet drawer, so phones hide it right away.
            rlOpenMenuGuide.gone()
        }
        observeEventOpenOutletBtn()

        // Handles launch actions coming from a notification or the floating head. The history
        // branch runs after resume and then clears the action, so a later pass does not open
        // history again.
        when (intent?.action) {
            "openFloatingBall" -> {
                openOrderFragment()
            }
            "openHistory" ->{
                lifecycleScope.launchWhenResumed {
                    showHistoryFragment(intent)
                    intent.action = ""
                }
            }
        }

        // Reacts only to the newNotif payload, and only when the ShowPopUpMyNutapos preference is
        // on (default true). The sound plays only while the app is in the foreground, but the
        // popup is still queued for the next resume.
        ExternalSales.EventSingleNotifMynutaposEvent.observe(this){
            when (val content = it.getContentIfNotHandled()){
                null->{}
                else -> {
                    if (content.str == "newNotif"){
                        if (isPopUpNotifEnabled()){
                            // Only play the sound while the app is in the foreground
                            if (BaseApplication.isAppOnForeground.value == true){

                                // The sound is the app's own raw resource notifsound, addressed by
                                // an android.resource URI built from the package name.
                                val soundUri: Uri = Uri.parse(
                                    "android.resource://" + packageName + "/raw/notifsound"
                                )
                                val ringtone: Ringtone = RingtoneManager.getRingtone(this, soundUri)
                                ringtone.play()
                            }
                            lifecycleScope.launchWhenResumed {
                                showPopUpNotification(content)
                            }
                        }
                    }
                }
            }
        }

        // Tablets never get the offer timer or its observer.
        if(!isTablet()){
            initNutaposLiteOffer()
        }
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!isNotifPermissionGranted()) {
                requestNotifPermission()
            }
        }
    }

    /**
     * Outside the trial the offer timer is reset; during the trial decideForResume is called
     * instead. The observer opens the offer only for the show payload, and waits until the
     * activity is resumed.
     */
    private fun initNutaposLiteOffer(){
        val options = GoposOptions().getOptions(this)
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
                    if (content == "show"){
                        lifecycleScope.launchWhenResumed {
                            showNutaposLiteOffer()
                        }
                    }
                }
            }
        }
    }


    /**
     * Reads ShowPopUpMyNutapos from the CustomConfigPreference file; a missing key counts as
     * enabled.
     */
    private fun isPopUpNotifEnabled(): Boolean = getSharedPreferences("CustomConfigPreference", Context.MODE_PRIVATE).getBoolean("ShowPopUpMyNutapos", true)


    /**
     * Handles the same two actions as initProperties for an activity that is already running.
     * setIntent is not called here. The history branch therefore works on the new intent passed in
     * and clears its action, while openOrderFragment clears the action of getIntent(), which is
     * still the launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        when (intent?.action) {
            "openFloatingBall" -> {
                openOrderFragment()
            }
            "openHistory" ->{
                lifecycleScope.launchWhenResumed {
                    showHistoryFragment(intent)
                    intent.action = ""
                }
            }
        }
    }


    /**
     * On tablets, the order screen opens as a dialog on the mynutaposCash tab and the intent
     * action is cleared. On phones, showPhoneOrderFragment checks bottom-nav item 2 and loads the
     * order fragment into frame3; that path clears the action itself.
     */
    fun openOrderFragment() {
        lifecycleScope.launchWhenResumed {
            if (isTablet()) {
                hidePrevPromoDialog()
                showPageOrderFragment(true)
                intent.action = ""
            } else {
                showPhoneOrderFragment(true)
            }
        }
    }

    /**
     * Selects the history item through the same paths as a tap, so the cash-account and permission
     * checks apply unchanged. A json extra is parsed as an ExternalSale and posted to
     * loadSaleFromExternalSaleEvent, and then InstanceWorker is started.
     */
    fun showHistoryFragment(intent: Intent) {
        if (isTablet()) {
            hidePrevPromoDialog()
            nav_view.setCheckedItem(R.id.nav_penjualan)
            onNavigationItemSelected(nav_view.menu.findItem(R.id.nav_penjualan))

        } else {
            // Setting selectedItemId fires the bottom-nav listener, which loads
            // historyPhoneFragment into frame2. The onNavigationItemSelected call that follows has
            // no branch for menu_riwayat, so it only closes the drawer.
            bottomNavigationView?.selectedItemId = R.id.menu_riwayat
            onNavigationItemSelected(bottomNavigationView.menu.findItem(R.id.menu_riwayat))
        }
        if (intent.hasExtra("json")) {
            val json = intent.getStringExtra("json")
            Log.d("tag", "showHistoryFragment: $json")
            ExternalSale.loadSaleFromExternalSaleEvent.value = Event(Gson().fromJson(json, ExternalSale::class.java))
            InstanceWorker.startWorker(this)
        }

    }

    /**
     * Phone only. Selecting menu_notifikasi runs the bottom-nav listener, which commits a new
     * NotificationFragment and executes the transaction. The fragment can therefore already be
     * found under frameNotif when it is asked to switch to the offer detail.
     */
    fun phoneShowNotificationFragment() {
        if (isTablet()) return
        bottomNavigationView?.selectedItemId = R.id.menu_notifikasi
        bottomNavigationView?.menu?.findItem(R.id.menu_notifikasi)
            ?.let { onNavigationItemSelected(it) }

        val fragment = supportFragmentManager.findFragmentByTag("frameNotif")
        if (fragment is NotificationFragment){
            fragment.switchToDetailOfferNutaposLite()
        }
    }


    /**
     * A null name, address or phone becomes an empty string. A null logo path is stored as empty
     * and also sets HapusLogo before the options are saved.
     */
    private fun setLayoutNotaFragmentInterfaceCallback() {
        layoutNotaFragment.setOnSave(object : LayoutNotaFragment.Interface {
            override fun onSave(name: String?, address: String?, no_hp: String?, path: String?) {
                goposOptions.CompanyName = name ?: ""
                goposOptions.CompanyAddress = address ?: ""
                goposOptions.CompanyPhone = no_hp ?: ""
                goposOptions.CompanyLogoLinkTmp = path ?: ""
                if (path == null) goposOptions.HapusLogo = true
                goposOptions.Save(this@MainActivity)
            }
        })
    }

    /**
     * Writes the same three flags as true on every start.
     */
    private fun setupPreference() {
        // Set preference that are always true
        val preference: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor = preference.edit()
        editor.putBoolean("DeletePurchase", true)
        editor.putBoolean("DeleteStockOpname", true)
        editor.putBoolean("DeleteStockOpnameDetail", true)
        editor.apply()
    }

    /**
     * Removes the nine listed SessionManager keys on every start. It then calls
     * SaleNotDownloaded.unloadAllSale only when LastDBVersion exists and is at least 142. A stored
     * 141 or a missing key leaves through return@apply, which ends only the apply block; a stored
     * 142 unloads the device's sales.
     */
    private fun setupSessionManager() {
        val sessionManager = SessionManager(this)
        sessionManager.apply {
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

            if (!hasKey("LastDBVersion") ||
                getInt("LastDBVersion", 0) < 142
                ) {
                return@apply
            }
            SaleNotDownloaded.unloadAllSale(this@MainActivity, goposOptions.DeviceNo)
        }
    }

    /**
     * Puts the cashier (tablet or phone layout) and finance screens into their containers.
     */
    private fun initDefaultFragmentToVIews() {
        if (isTablet()) {
            addCashierAndFinanceFragments(this)
        } else {
            addCashierPhoneAndFinanceFragments(this)
        }
    }

    private fun addCashierAndFinanceFragments(activity: MainActivity) {
        // Both transactions add themselves to the back stack, so each call pushes two more
        // entries. onBackPressed never calls super, so the back button does not pop them. The tags
        // frame and frame1 are the ones onBackPressed looks up.
        val fm: FragmentManager? = activity.supportFragmentManager
        if (fm != null) {
            fm.beginTransaction().replace(R.id.frame, activity.cashierFragment, "frame").addToBackStack(null)
                .commit()
            fm.beginTransaction().replace(R.id.frame1, activity.financeFragment, "frame1")
                .addToBackStack(null).commit()
        }
    }

    /**
     * Same as the tablet version but with cashierPhoneFragment in frame; the finance fragment
     * still goes into frame1.
     */
    private fun addCashierPhoneAndFinanceFragments(activity: MainActivity) {
        val fm: FragmentManager? = activity.supportFragmentManager
        if (fm != null) {
            fm.beginTransaction().replace(R.id.frame, activity.cashierPhoneFragment, "frame").addToBackStack(null)
                .commit()
            fm.beginTransaction().replace(R.id.frame1, activity.financeFragment, "frame1")
                .addToBackStack(null).commit()
        }
    }

    /**
     * Builds the payment UI kit's default instance from resource values. openMidtrans later
     * fetches it with getDefaultInstance, so this must run first.
     */
    fun initMidtrans() {
        UiKitApi.Builder()
            .withMerchantClientKey(resources.getString(R.string.midtrans_client_key))
            .withContext(this)
            .withMerchantUrl(resources.getString(R.string.host_crm) + "/api/midtrans/")
            .enableLog(true)
            .build()
    }

    /**
     * total is truncated by toInt, so 150000.75 is requested as 150000. The presenter's callback
     * receives the payment token and the order id. It starts the payment UI through launcherMid
     * and keeps the id in id_pesanan.
     */
    fun openMidtrans(total: Double) {
        val interfaceOpt: GoposOptions = this.getGoposOptions()
        val compos = CompositeDisposable()
        val user = LoginHelper.getInstance().refresedLoggedUser(this)
        if (user != null){
            userLite = if (user.AllowUserDanHakAkses == 1){
                Log.e("openMidtrans", "userLite false")
                false
            } else{
                Log.e("openMidtrans", "userLite true")
                true
            }
        }
        mainPresenter.postRequestActivation(interfaceCRM, interfaceOpt, total.toInt(), resources.getString(R.string.aktivasi_sumber), "") { token, idPesanan ->
            val uiKitApi = UiKitApi.getDefaultInstance()
            uiKitApi.startPaymentUiFlow(this, launcherMid, token)
            id_pesanan = idPesanan
        }
    }

    /**
     * Returns an empty string when the text is not JSON or has no status key, because getString
     * throws JSONException for a missing key.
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
        findViewById<View>(R.id.bottomNavigationView)?.visibleIf(condition)
    }

    /**
     * index is used both as the menu position and as the ViewFlipper child. Setting isChecked
     * directly does not run the selection listener.
     */
    fun switchBottomNavigation(index: Int) {
        val item = findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.getItem(index)
        item.isChecked = true
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = index
    }

    /**
     * Marks bottom-nav item 2 as checked without firing its listener, then loads the order screen
     * into frame3.
     */
    fun showPhoneOrderFragment(isMyNutapos: Boolean){
         findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.getItem(2).isChecked = true
        initPhoneOrderFragment(isMyNutapos)
    }

    /**
     * getOrCreateBadge creates the badge on first use; later calls only toggle its visibility and
     * reapply the 10-pixel offsets.
     */
    fun setOrderBadge(condition: Boolean, order: Int) {
        val ba = findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.getOrCreateBadge(R.id.menu_pesanan)
        ba?.isVisible = condition
        ba?.verticalOffset = 10
        ba?.horizontalOffset = 10
    }

    /**
     * Same badge handling as setOrderBadge, applied to the notification item.
     */
    fun setNotifBadge(condition: Boolean, order: Int) {
        val ba = findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.getOrCreateBadge(R.id.menu_notifikasi)
        ba?.isVisible = condition
        ba?.verticalOffset = 10
        ba?.horizontalOffset = 10
    }

    /**
     * Any non-zero Absensi value counts as enabled; the options are read again on each call.
     */
    private fun isAbsensiFeatureEnabled(): Boolean{
        return GoposOptions().getOptions(this).Absensi != 0
    }

    /**
     * showActive needs either BillingType 1 on a tablet with at least one day left, or BillingType
     * 2 with TopUpBalance strictly above ServiceFee. Example: BillingType 2 with balance 10000 and
     * fee 10000 gives false. The cashier, sales, finance, report, outlet and stock items then
     * hide, while settings stays visible. updateFromActivation checks the settings item instead of
     * the cashier.
     */
    private fun initNavIdAndListener(updateFromActivation: Boolean = false){
        // Billing is active: days left on a tablet subscription, or top-up balance above the service fee
        val showActive =((isTablet() && getGoposOptions().BillingType == 1 && cekMasaAktif() > 0) || (getGoposOptions().BillingType == 2 && getGoposOptions().TopUpBalance > getGoposOptions().ServiceFee))
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        findViewById<NavigationView>(R.id.nav_view).setCheckedItem(if (updateFromActivation) R.id.nav_pengaturan else R.id.nav_kasir)
        nav_kasir = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_kasir).setVisible(showActive)
        nav_penjualan = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_penjualan).setVisible(showActive)
        nav_keuangan = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_keuangan).setVisible(showActive)
        nav_laporan = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_laporan).setVisible(showActive)
        nav_outlet = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_outlet).setVisible(showActive)
        nav_pengaturan = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_pengaturan)
        nav_stok = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_stock).setVisible(showActive)
        nav_attendance = findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_attendance).setVisible(isTablet() && isAbsensiFeatureEnabled() && showActive)

        // On tablets, the activation button shows only for a trial that is not BillingType 2. On
        // phones, that button and llHistory live in menuFragment's view, so they are changed only
        // while that fragment is resumed and its view exists.
        if (isTablet()){
            val btn = findViewById<LinearLayout>(R.id.btnActivation)
            if (getGoposOptions().BillingType !=  2 && getGoposOptions().isTrial){
                btn.visible()
            }else{
                btn.gone()
            }
        }else{
            if (::menuFragment.isInitialized && menuFragment.isResumed) {
                val btn = menuFragment.view!!.findViewById<LinearLayout>(R.id.btnActivation)
                if (getGoposOptions().BillingType != 2 && getGoposOptions().isTrial) {
                    btn.visible()
                } else {
                    btn.gone()
                }
                val btnHistory = menuFragment.view!!.findViewById<LinearLayout>(R.id.llHistory)
                if (getGoposOptions().isTrial && getGoposOptions().BillingType == 1) {
                    btnHistory.gone()
                } else {
                    btnHistory.visible()
                }
            }
            // Registers the bottom-nav listener again on every call; the new listener replaces the
            // old one.
            BottomNavigationListener(this)
        }
    }

    /**
     * Each branch returns whether the tapped item becomes the selected tab; returning false, as
     * the restricted history case does, keeps the previous tab highlighted. disable uses a strict
     * "below" for BillingType 2, so a balance exactly equal to ServiceFee keeps the tabs usable
     * here, even though showActive is false for that balance.
     */
    private fun BottomNavigationListener(activity: MainActivity){
        activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.setOnItemSelectedListener {
            // Billing has run out: no days left on the subscription, or top-up balance below the service fee
            val disable = ((activity.getGoposOptions().BillingType == 1 && activity.cekMasaAktif() <= 0) || (activity.getGoposOptions().BillingType == 2 && activity.getGoposOptions().TopUpBalance < activity.getGoposOptions().ServiceFee))
            when (it.itemId) {
                R.id.menu_kasir -> {
                    if (disable) {
                        activity.nutaposExpiredDialog()
                    }else {

                        // Re-adds the cashier and finance fragments, shows child 0 and replays the
                        // pending sales. It then executes pending transactions so
                        // cashierPhoneFragment is attached before its methods run.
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
                // History needs AllowBayar, AllowRiwayatPenjualan and AllowDaftarPenjualan. The
                // frames are rebuilt only when child 2 is not already showing, so tapping the tab
                // again keeps the current history state. With no logged-in user nothing changes,
                // but the tab still becomes selected.
                R.id.menu_riwayat -> {
                    if (disable) {
                        activity.nutaposExpiredDialog()
                        true
                    }else{
                        LoginHelper.getInstance().refresedLoggedUser(this)
                        val user = LoginHelper.getInstance().user
                        if (user != null) {
                            Log.e("AllowBayar", user.AllowBayar.toString())
                            if (user.AllowBayar.toBoolean() && user.AllowRiwayatPenjualan.toBoolean() && user.AllowDaftarPenjualan.toBoolean()) {
                                if (activity.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild != 2) {
                                    val fm: FragmentManager? = activity.supportFragmentManager
                                    if (fm != null) {
                                        fm.beginTransaction().replace(R.id.frame1, activity.blankFragment, "frame1").replace(R.id.frame2, activity.historyPhoneFragment, "frame2").commit()
                                    }
                                    val fm2: FragmentManager? = activity.supportFragmentManager
                                    fm2?.executePendingTransactions()
                                    activity.historyPhoneFragment.clearSale()
                                    activity.hideFlayingButton()
                                }
                                activity.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
                                true
                            }
                            else {
                                // Tablet and phone get different hints about where the permission
                                // can be turned on.
                                val accessApps = if (activity.isTablet()) "Silakan login pakai akun lain atau nyalakan melalui menu Pengaturan > User dan Hak Akses" else "Silakan login pakai akun lain atau nyalakan akses melalui website nutacloud menu User Apps"
                                val str = activity.getString(R.string.msg_history_restricted)
                                activity.setMessage("$str\n$accessApps")
                                false
                            }
                        }else{
                            true
                        }
                    }
                }
                // The menu tab has no billing check, so it stays reachable after expiry;
                // nutaposExpiredDialog sends the user here when it is dismissed.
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
                // Each tap builds a new NotificationFragment with today's promos and tags it
                // frameNotif, the tag that phoneShowNotificationFragment and onDialogDismissed
                // look for.
                R.id.menu_notifikasi ->{
                    if (disable) {
                        activity.nutaposExpiredDialog()
                        true
                    }else {
                        val notifPromo = MasterPromo.getListPromoToday(this)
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

    /**
     * Builds a fresh order fragment on every call and tags it frame3order. When it is opened for
     * the mynutaposCash tab, the intent action is cleared so that tab is not forced again on the
     * next pass.
     */
    private fun initPhoneOrderFragment(isMyNutapos: Boolean = false){
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 3
        val orderFragment = createOrderFragment(isMyNutapos)
        val fm: FragmentManager? = supportFragmentManager
        if (fm != null) {
            fm.beginTransaction().replace(R.id.frame3, orderFragment, "frame3order").commit()
        }
        val fm2: FragmentManager? = supportFragmentManager
        fm2?.executePendingTransactions()
        if (isMyNutapos){
            intent?.action = ""
        }
    }

    /**
     * The toggle links the drawer to the toolbar icon. Phones lock the drawer closed against
     * swipes, but openDrawerLayout can still open it, because lock modes do not block programmatic
     * opening.
     */
    private fun initDrawerToggle() {
        val toggle = object : ActionBarDrawerToggle(
            this,
            findViewById<DrawerLayout>(R.id.drawer_layout),
            findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        ) {}
        if(!isTablet()){
            findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()
    }

    /**
     * Routes eight actions, each prefixed with util.ROOT_PACKAGE, to DataUpdateEvent. From API 33
     * the receiver is registered as not exported, so broadcasts from other apps do not reach it.
     */
    private fun initBroadcastReceiver() {
        this.dataUpdateEvent = DataUpdateEvent(this)
        val i = IntentFilter()
        i.addAction(util.ROOT_PACKAGE + ".aktivasi")
        i.addAction(util.ROOT_PACKAGE + ".aktivasiPayment")
        i.addAction(util.ROOT_PACKAGE + ".modul")
        i.addAction(util.ROOT_PACKAGE + ".user")
        i.addAction(util.ROOT_PACKAGE + ".please_start_or_stop_service")
        i.addAction(util.ROOT_PACKAGE + ".masterpromo")
        i.addAction(util.ROOT_PACKAGE + ".NewVersion")
        i.addAction(util.ROOT_PACKAGE + ".importitemhistorydetail")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.dataUpdateEvent, i, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(this.dataUpdateEvent, i)
        }
    }

    /**
     * One non-cancelable dialog per destination lets the cashier, kitchen and bar loaders show and
     * dismiss their own independently; handleDialogPrintNotResponding dismisses all three on
     * timeout.
     */
    private fun initPrintBTProgressDIalog() {
        progressDialogKasir = ProgressDialog(this).apply {
            setMessage("Sedang mencetak ke Kasir")
            setProgressStyle(R.style.AppTheme_DialogFragment)
            setCancelable(false)
        }
        progressDialogDapur = ProgressDialog(this).apply {
            setMessage("Sedang mencetak ke Dapur")
            setProgressStyle(R.style.AppTheme_DialogFragment)
            setCancelable(false)
        }
        progressDialogBar = ProgressDialog(this).apply {
            setMessage("Sedang mencetak ke Bar")
            setProgressStyle(R.style.AppTheme_DialogFragment)
            setCancelable(false)
        }
    }

    /**
     * Seeds the order screen with the transaction currently held in cashierFragment.saleData, on
     * both layouts. isMyNutapos selects the mynutaposCash tab; otherwise no tab is forced.
     */
    private fun createOrderFragment(isMyNutapos: Boolean): OrderActivity {
        return OrderActivity().apply {
           currentTransactionID = cashierFragment.saleData.RealTransactionID
           currentTransactionDeviceNo = cashierFragment.saleData.DeviceNo
            openSpesificTab = if (isMyNutapos) "mynutaposCash" else ""
        }
    }

    /**
     * When there are promos for today, the promo dialog replaces any earlier one if the activity
     * is in the foreground; otherwise it waits for onPostResume through pleaseShowInfoPromo. When
     * there are none, tablets hide the promo layout in the cashier's item list, if that list
     * exists.
     */
    private fun showPromo() {
        val listPromo = MasterPromo.getListPromoToday(this)

        listPromo.apply {
            if (isNotEmpty()) {
                if (mIsInForegroundMode) {
                    val dialog = MagicWindowDialog(listPromo, 0f, 0f)
                    hidePrevPromoDialog()
                    dialog.show(supportFragmentManager, "Info Promo")
                } else {
                    pleaseShowInfoPromo = true
                }
            } else {
                // HIDE LAYOUT PROMO
                if (isTablet()) {
                    cashierFragment.listItemFragment?.hideLayoutPromo()
                }
            }
        }
    }

    // Dismisses a promo dialog that is still shown before a new one opens
    private fun hidePrevPromoDialog() {
        val fragment = supportFragmentManager?.findFragmentByTag("Info Promo")
        // The tag Info Promo is used only for MagicWindowDialog in this class, which the cast
        // relies on.
        if (fragment != null) {
            (fragment as MagicWindowDialog).dismiss()
        }
    }

    /**
     * Creates every screen once. The navigation methods only place these instances into
     * containers, so the same objects come back each time.
     */
    private fun setupFragment() {
        cashierFragment = CashierFragment()
        cashierPhoneFragment = CashierPhoneFragment()
        historyFragment = HistoryFragment()
        historyPhoneFragment  = HistoryPhoneFragment()
        reportSellPhoneFragment  = ReportSellPhoneFragment()
        reportCategoryPhoneFragment  = ReportCategoryPhoneFragment()
        reportAccountPhoneFragment  = ReportAccountPhoneFragment()
        financeInPhoneFragment  = FinanceInPhoneFragment()
        financeOutPhoneFragment  = FinanceOutPhoneFragment()
        reportFragment = ReportFragment()
        settingFragment = SettingFragment()
        blankFragment = BlankFragment()
        menuFragment = MenuFragment()
        financeFragment = FinanceFragment()
        tesFragment = TesFragment()
        stokFragment = StokFragment()
        stockOpnameFragment = StockOpnameFragment()
        closeOutletPhone = CloseOutletPhone()
        settingPhoneFragment = SettingPhoneFragment()
        settingMenuPhoneFragment = SettingMenuPhoneFragment()
        settingPrintFragment = SettingPrintFragment()
        companyAccountFragment = CompanyAccountFragment()
        layoutNotaFragment = LayoutNotaFragment()
        settingLayoutNotaFragment = SettingLayoutNotaFragment()
        settingSupportFragment = SettingSupportFragment()
        applicationAccountFragment = ApplicationAccountFragment()
        historyActivationFragment = HistoryActivationFragment()
    }

    /**
     * Phones hide the chat head. On tablets it gets an adapter whose fragment is always
     * cashierFragment and a single head keyed by an empty string. It starts minimized and hidden,
     * and tapping it opens the order dialog. pendingSale later decides when it becomes visible.
     */
    private fun initChatHead() {
        cContainer = findViewById(R.id.chatContainer)
        if (!isTablet()) {
            hideFlayingButton()
        } else {
            // add adapter
            cContainer?.setViewAdapter(
                object : ChatHeadViewAdapter<String>() {

                    override fun getFragmentManager(): FragmentManager {
                        return supportFragmentManager
                    }

                    override fun instantiateFragment(
                        key: String,
                        chatHead: ChatHead<out Serializable>
                    ): Fragment {
                        return cashierFragment
                    }

                    override fun getChatHeadDrawable(key: String): Drawable? {
                        return ContextCompat.getDrawable(this@MainActivity, R.drawable.chat_head)
                    }

                    override fun getPointerDrawable(): Drawable? {
                        return null
                    }

                    override fun getTitleView(
                        key: String,
                        chatHead: ChatHead<*>
                    ): View? {
                        return null
                    }
                }
            )

            // register listener
            cContainer?.setOnItemSelectedListener(object :
                ChatHeadContainer.OnItemSelectedListener<String> {
                override fun onChatHeadSelected(key: String, chatHead: ChatHead<*>): Boolean {
                    showPageOrderFragment()
                    return true
                }

                override fun onChatHeadRollOver(key: String, chatHead: ChatHead<*>) {}
                override fun onChatHeadRollOut(key: String, chatHead: ChatHead<*>) {}
            })
            cContainer?.setListener(object : ChatHeadListener<String> {
                override fun onChatHeadArrangementChanged(
                    oldArrangement: ChatHeadArrangement,
                    newArrangement: ChatHeadArrangement
                ) {
                    title = "OK"
                }

                override fun onChatHeadAdded(key: String) {}
                override fun <T : Serializable> onChatHeadAnimateStart(chatHead: ChatHead<T>) {}
                override fun <T : Serializable> onChatHeadAnimateEnd(chatHead: ChatHead<T>) {}
                override fun onChatHeadRemoved(key: String, userTriggered: Boolean) {}
            })
            findViewById<ChatHeadLabel>(R.id.chatHeadLabel).setTextAlignmentCenter()
            cContainer?.addChatHead(
                "",
                true,
                true,
                findViewById<ChatHeadLabel>(R.id.chatHeadLabel),
                findViewById<ChatCounter>(R.id.chatCounter)
            )

            cContainer?.setArrangement(MinimizedArrangement::class.java, null)
            hideFlayingButton()
        }
    }

    private fun showPageOrderFragment(isMyNutapos: Boolean = false) {
        createOrderFragment(isMyNutapos).show(supportFragmentManager, "LoadOrderDialog")
    }

    /**
     * Stores the list and lets the current cashier drop an edited sale that has vanished from it,
     * then updates the floating head. On a tablet, the head shows only while child 0 (the cashier)
     * is displayed and the list is non-empty; otherwise it is hidden. On a phone, the list goes
     * straight to cashierPhoneFragment.
     */
    override fun pendingSale(list: ArrayList<Sale>) {
        listPendingSale = list
        if (isTablet()) {
            checkPendingOrderDeleteButEdited(cashierFragment.saleData, list) {
                cashierFragment.pendingSaleOnDelete()
            }
            if (list.size != 0 && findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0) {
                // A single sale shows a counter of 1 and a label. Dine-in (DineInOrTakeAway 1)
                // with a table reads as the table string and the table, plus " / " and the
                // customer when present. Type 3 reads as the driver name, followed by the customer
                // when present. Any other type shows the customer name alone. Several sales show
                // only the count, for example 3, with the label hidden.
                if (list.size == 1) {
                    val cSale = list[0]
                    findViewById<ChatCounter>(R.id.chatCounter).visibility = View.VISIBLE
                    findViewById<ChatHeadContainer<String>>(R.id.chatContainer).visibility =
                        View.VISIBLE
                    findViewById<ChatCounter>(R.id.chatCounter).text = "1"
                    if (cSale.DineInOrTakeAway == 1 && cSale.DiningTable.isNotEmpty()) {
                        var cLabel = " ${getString(R.string.table)} ${cSale.DiningTable} "
                        if (cSale.CustomerName.isNotEmpty()) {
                            cLabel += "/ ${cSale.CustomerName}"
                        }
                        findViewById<ChatHeadLabel>(R.id.chatHeadLabel).text = cLabel
                    } else if(cSale.DineInOrTakeAway == 3){
                        if(cSale.CustomerName.isEmpty()){
                            findViewById<ChatHeadLabel>(R.id.chatHeadLabel).text = " ${cSale.DriverName} "
                        }else{
                            findViewById<ChatHeadLabel>(R.id.chatHeadLabel).text =
                                " ${cSale.DriverName} / ${cSale.CustomerName} "
                        }
                    } else{
                        findViewById<ChatHeadLabel>(R.id.chatHeadLabel).text = " ${cSale.CustomerName} "
                    }
                    findViewById<ChatHeadContainer<String>>(R.id.chatContainer).animatedBounceHero()
                } else {
                    findViewById<ChatCounter>(R.id.chatCounter).visibility = View.VISIBLE
                    findViewById<ChatHeadContainer<String>>(R.id.chatContainer).visibility =
                        View.VISIBLE
                    findViewById<ChatCounter>(R.id.chatCounter).text =
                        list.size.toString()
                    findViewById<ChatHeadLabel>(R.id.chatHeadLabel).visibility = View.INVISIBLE
                    findViewById<ChatHeadContainer<String>>(R.id.chatContainer).animatedBounceHero()
                }
            } else {
                hideFlayingButton()
            }
        } else {
            // check for pending Sale -> checking if on edit, but has been deleted
            cashierPhoneFragment?.apply {
                setPendingSale(list)
                checkPendingOrderDeleteButEdited(saleData, list) {
                    pendingSalePhoneOnDelete()
                }
            }
        }

    }

    /**
     * Runs action only while saleData is an edit, no sale in the list matches its
     * RealTransactionID and DeviceNo, and its TransactionID is not 0. return@forEach only skips to
     * the next element; that is enough here, because the flag is only ever set to true.
     */
    private fun checkPendingOrderDeleteButEdited(
        saleData: Sale,
        listSale: ArrayList<Sale>,
        action: () -> Unit
    ) {
        if (saleData.IsEdit == true) {
            var isEditedSaleStillExist = false
            listSale.forEach {
                if (it.RealTransactionID == saleData.RealTransactionID && it.DeviceNo == saleData.DeviceNo) {
                    isEditedSaleStillExist = true
                    return@forEach
                }
            }
            if (!isEditedSaleStillExist && saleData.TransactionID != 0) {
                action()
            }
        }
    }

    /**
     * Hides the head, its counter and its label together; pendingSale shows them again.
     */
    fun hideFlayingButton() {
        findViewById<ChatHeadContainer<String>>(R.id.chatContainer).visibility = View.GONE
        findViewById<ChatCounter>(R.id.chatCounter).visibility = View.GONE
        findViewById<ChatHeadLabel>(R.id.chatHeadLabel).visibility = View.GONE
    }

    /**
     * Starts with access rules: a logged-in user gets applyRestriction, and no user opens
     * LauncherActivity and finishes. finish does not return, so the rest of onResume still runs on
     * that pass.
     */
    override fun onResume() {
        applyRestriction(LoginHelper.getInstance().user)
        LoginHelper.getInstance().user?.let {
            applyRestriction(it)
        } ?: run {
            startActivity(Intent(this, LauncherActivity::class.java))
            finish()
        }

        val options = GoposOptions().getOptions(this)

        // Runs the date check here only when AllowDifferentDate is 0; onStart runs it regardless.
        if (options.AllowDifferentDate == 0) {
            checkDiffrentDatesAllowance(options)
        }

        // Registered on every resume and unregistered in onPause, keeping the pair balanced.
        val intentFilter = IntentFilter()
        intentFilter.addAction("change_user")
        intentFilter.addAction("delete_user")
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(mMessageReceiver, intentFilter)

        mIsInForegroundMode = true

        Log.e("NotifikasiDialog", _isOutletOpen.toString())

        _isOutletOpen = isOutletOpen()
        Log.e("mainactivityresume", "IsOutletOpen : $_isOutletOpen splashCloseOutletDialog shown? : ${SplashCloseOutletDialog.isShowing}")

        val splashOpenOutletDialogTag = "SplashOpenOutletDialog"
        val splashOpenOutletDialogFragment = supportFragmentManager.findFragmentByTag(splashOpenOutletDialogTag)
        val isSplashOpenOutletDialogShown = splashOpenOutletDialogFragment != null

        val splashCloseOutletDialogTag = "SplashCloseOutletDialog"
        val splashCloseOutletDialogFragment = supportFragmentManager.findFragmentByTag(splashCloseOutletDialogTag)
        val isSplashCloseOutletDialogShown = splashCloseOutletDialogFragment != null

        // The splash is shown under the tag SplashOpenOutletDialog, the first tag checked above;
        // showMenuOutlet uses SplashCloseOutletDialog, the second. If either is already present,
        // no duplicate is shown.
        if (!isOutletOpen() && !isSplashOpenOutletDialogShown && !isSplashCloseOutletDialogShown) {
            splashCloseOutletDialog.show(supportFragmentManager, "SplashOpenOutletDialog")
        } else {
            val sessionManager = SessionManager(this)
            val navigationView = findViewById<NavigationView>(R.id.nav_view)
            val header = navigationView.getHeaderView(0)
            val tvEmail = header.findViewById<TextView>(R.id.tvEmail)
            // Recovers the username by stripping the prefix that applyRestriction writes into
            // tvEmail. On tablets, the menu-guide overlay keeps showing until SessionManager holds
            // a key equal to that username.
            val anda = tvEmail.text.toString().replace("Anda login sebagai ", "", true)
            if (isTablet()) {
                if (!(sessionManager.hasKey(anda))) {
                    findViewById<RelativeLayout>(R.id.rlOpenMenuGuide).visible()
                } else {
                    findViewById<RelativeLayout>(R.id.rlOpenMenuGuide).gone()
                }
            }
        }

        super.onResume()

        mainPresenter.checkCopySelfOutlet()

        val mySharedPreference = MySharedPreference(this)

        // Registration repeats on each resume until SendTokenToServerSuccess saves the
        // subscription flag, so a failed attempt is retried the next time.
        if (!mySharedPreference.hasUserSubscribeToNotification()) {
            checkAndSendToken(mySharedPreference)
        }

        setTableFeature()

        pushEventScreen(true)

        // Any exception from registration is swallowed; the matching unregister in onPause is
        // guarded the same way.
        try {
            registerReceiver(internetConnectionReceiver, IntentFilter("com.brinolia.nutaresto.uploadworker.broadcast"))
        } catch (e: Exception) {
        }

        // The 5-second delay pauses while the activity is not resumed, and every resume launches
        // another one; REPLACE in startWorker keeps a single sync_work entry.
        lifecycleScope.launchWhenResumed {
            delay(5000)
            startWorker()
        }
    }

    /**
     * Handed to the presenter once the activity is resumed, together with two callback objects
     * built from this activity.
     */
    private fun checkDiffrentDatesAllowance(options: GoposOptions) {
        lifecycleScope.launchWhenResumed {
            mainPresenter.checkDiffrentDatesAllowance(
                    options,
                    BlockingAlertCallback(this@MainActivity),
                    DismissBlockingAlertAction(this@MainActivity))
        }
    }

    /**
     * enqueueUniquePeriodicWork with REPLACE cancels any existing sync_work and enqueues this
     * request, which runs without a network requirement.
     */
    fun startWorker() {
        val request = PeriodicWorkRequest.Builder(UploadWorker::class.java, 1, TimeUnit.SECONDS)
                .setConstraints(Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                        .build())
                .build()
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("sync_work", ExistingPeriodicWorkPolicy.REPLACE, request)
    }

    /**
     * Sends a cached token directly. Otherwise it fetches the Firebase Installations id; a failed
     * task or a null result stops there. A fetched id is stored as the token before sending, so
     * later resumes take the cached path.
     */
    fun checkAndSendToken(mySharedPreference: MySharedPreference) {
        if (mySharedPreference.token.isNotEmpty()) {
            sendTokenToServer(
                    mySharedPreference.token,
                    getGoposOptions().OutletID.toString(),
                    getGoposOptions().DeviceNo.toString())
        } else {
            FirebaseInstallations.getInstance().id
                    .addOnCompleteListener {
                        if (!it.isSuccessful) {
                            Log.w("FirebaseInstanceId", "getInstance failed", it.exception)
                            return@addOnCompleteListener
                        }

                        val firebaseAppID = it.result ?: return@addOnCompleteListener

                        Log.e("New Token", firebaseAppID)

                        mySharedPreference.token = firebaseAppID

                        sendTokenToServer(
                                firebaseAppID,
                                getGoposOptions().OutletID.toString(),
                                getGoposOptions().DeviceNo.toString())
                    }
        }
    }

    /**
     * The body is read once with string(), and only a status of ok saves the subscription. Parse
     * errors and a missing status key go to the log and to Crashlytics.
     */
    private val SendTokenToServerSuccess: (ResponseBody) -> Unit = {
        it.source().toString()
        try {
            val json = JSONObject(it.string())
            if (json.getString("status") == "ok") {
                MySharedPreference(this).saveNotificationSubscription(true)
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Registrasi Firebase Error : $e")

            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Errors are ignored; the subscription flag stays unset, so onResume tries again.
     */
    private val SendTokenToServerError = { error: Throwable ->
    }

    /**
     * Shows promos that were deferred while the activity was in the background.
     */
    override fun onPostResume() {
        super.onPostResume()

        if (pleaseShowInfoPromo) {
            if (isTablet()) {
                showPromo()
            }

            pleaseShowInfoPromo = false
        }
    }

    fun sendTokenToServer(token: String, outletID: String, deviceNo: String) {
        backendService.PostRegisterFirebase(token, outletID, deviceNo)
                .uiSubscribe(SendTokenToServerSuccess, SendTokenToServerError)
    }

    /**
     * BillingType 2 gets a top-up message, and other types get the resource text. OK opens
     * settings position 8 unless activation has already arrived online. Whatever closes the
     * dialog, its dismiss listener selects menu_menu, so a phone lands on the menu tab, which has
     * no billing lock.
     */
    fun nutaposExpiredDialog() {
        val pesanMasaAktifTP = if (getGoposOptions().BillingType == 2) {
            "Saldo Top Up Anda habis, silakan topup via nutacloud maupun status nutapos atau hubungi CS support@vendor.example"
        } else {
            getString(R.string.warning_nuta_expired)
        }

        val dialog = AlertDialog
                .Builder(
                        this,
                        R.style.AppTheme_AlertDialog)
                .setMessage(pesanMasaAktifTP)
                .setPositiveButton("OK") { i, j ->
                    if (!activatedOnline) {
                        onGoToSetting(8)
                    }
                }
                .setCancelable(true)
                .create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.setOnDismissListener {
            val bottomDialog = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
            bottomDialog?.selectedItemId = R.id.menu_menu
        }
    }

    /**
     * On ok, IsTrial is compared as the text true. The options are rewritten and saved only when
     * the trial state, the decrypted expiry or the table-feature date differs from the server's
     * values. Success, parse failure and network error all end in checkIsExpired, so the stored
     * date is still judged offline.
     */
    fun checkTanggalExpired(outletID: Int) {
        ws.GetTglExpired(outletID)
                .uiSubscribe(
                        {
                            it.source().toString()
                            try {
                                val json = JSONObject(it.string())
                                val status = json.getString("status")
                                if (status.lowercase() == "ok") {
                                    val data = json.getJSONObject("data")

                                    val isTest = getGoposOptions().isTrial
                                    var isTestNew = false
                                    if (data.getString("IsTrial") == "true") {
                                        isTestNew = true
                                    }
                                    if (isTest != isTestNew || util.decrypt(this, getGoposOptions().expired) != data.getString("TglExpired") || getGoposOptions().FiturMejaAktifSampai != data.getString("FiturMejaAktifSampai")) {
                                        Log.e("checkTanggalExpired", "tidak sama")
                                        getGoposOptions().isTrial = isTestNew
                                        getGoposOptions().setTglExpired(util.encrypt(this, data.getString("TglExpired")))
                                        getGoposOptions().FiturMejaAktifSampai = data.getString("FiturMejaAktifSampai")
                                        getGoposOptions().Save(this, false)
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e("MainActivity", "GetTglExpired Error : $e")

                                FirebaseCrashlytics.getInstance().recordException(e)
                            }
                            checkIsExpired()

                        },
                        {
                            it.toString()
                            checkIsExpired()

                            Log.e("MainActivity", "GetTglExpired Error2 : $it")
                        }
                )
    }

    // Remaining days of the active period, never below zero
    fun cekMasaAktif() : Int {
        val goposOption = GoposOptions().getOptions(this)

        val expiredDate = util.decrypt(this, goposOption.expired)

        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date = dateFormat.parse(expiredDate)
        val now = Calendar.getInstance()
        val diff = date.time - now.time.time

        // The expiry date parses to midnight at its start, and integer division truncates toward
        // zero. Examples: diff 30 hours gives 1 + 1 = 2 days; diff 10 hours gives 1; diff -10
        // hours still gives 0 + 1 = 1; diff -30 hours gives -1 + 1 = 0. A diff under one hour in
        // either direction gives hours 0 and therefore 0 days.
        val hours = (diff / (1000 * 60 * 60)).toInt()

        return if (hours == 0) {
            val sisaHari = 0
            maxOf(0, sisaHari)
        } else {
            val sisaHari = (diff / (1000 * 60 * 60 * 24)).toInt() + 1
            maxOf(0, sisaHari)
        }
    }

    /**
     * Inside the seven-day window it shows a reminder with the remaining days, computed as in
     * cekMasaAktif; 0 reads as ending today. Outside the window, a license that is no longer
     * active gets nutaposExpiredDialog. Both dialogs are posted to the drawer layout's queue, so
     * they show after the current UI work.
     */
    fun checkIsExpired() {
        if (sevenDaysWarning()) {
            val expiredDate = util.decrypt(this, getGoposOptions().expired)

            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = dateFormat.parse(expiredDate)
            val now = Calendar.getInstance()
            val diff = date.time - now.time.time

            val hours = (diff / (1000 * 60 * 60)).toInt()

            var sisaHari: Int
            if (hours == 0) {
                sisaHari = 0
            } else {
                sisaHari = (diff / (1000 * 60 * 60 * 24)).toInt() + 1
            }

            var message = "\nSilahkan aktivasi melalui nutacloud."

            if (sisaHari == 0) {
                message = "Masa aktif nutaposmu berakhir hari ini.$message"
            } else {
                message = "$sisaHari hari lagi masa aktif Nutapos akan berakhir.$message"
            }

            findViewById<DrawerLayout>(R.id.drawer_layout).post {
                AlertDialog.Builder(this, R.style.AppTheme_AlertDialog)
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .create()
                        .show()
            }
        } else if (!isActivated()) {
            findViewById<DrawerLayout>(R.id.drawer_layout).post {
                nutaposExpiredDialog()
            }
        }
    }


    /**
     * These helpers take the activity as a parameter. showExpiredMessage stores its dialog in
     * nutaExpiredDialog so onDataUpdate can dismiss it later.
     */
    companion object {
        // Dialog bodies shown by checkIsExpired when the license has run out
        private fun showExpiredMessage(activity: MainActivity, message: String) {
            activity.nutaExpiredDialog = AlertDialog.Builder(
                ContextThemeWrapper(
                    activity,
                    R.style.AppTheme_AlertDialog
                )
            ).let { builder ->
                builder.setMessage(message)
                // ::onExpiredMessageOk matches the two-argument click listener signature, so the
                // function reference can be passed directly.
                builder.setPositiveButton("OK", ::onExpiredMessageOk)
                builder.create()
            }
            activity.nutaExpiredDialog?.setCanceledOnTouchOutside(false)
            activity.nutaExpiredDialog?.show()
        }

        private fun onExpiredMessageOk(di: DialogInterface, i: Int) {
            di.dismiss()
        }

        private fun showExpiredWarning(activity: MainActivity) {
            AlertDialog.Builder(activity, R.style.AppTheme_AlertDialog)
                .setMessage(activity.getString(R.string.warning_nuta_expired))
                .setPositiveButton("OK", ::onExpiredWarningOk).setCancelable(true)
                .apply {if (Build.VERSION.SDK_INT >= 17) setOnDismissListener {
                    onExpiredWarningDismiss(activity, it)
                }}
                .create()
                .apply { setCanceledOnTouchOutside(false) }
                .apply { show() }
        }

        private fun onExpiredWarningOk(di: DialogInterface, i: Int) {
            di.dismiss()
        }

        // Without online activation, closing the warning leads to the settings page
        private fun onExpiredWarningDismiss(activity: MainActivity, di: DialogInterface) {
            if (!activity.activatedOnline) {
                activity.onGoToSetting(8)
            }
        }
    }

    /**
     * Detaches the presenter only when injection succeeded; receivers registered in onResume are
     * handled in onPause instead.
     */
    override fun destroy() {
        if (this::mainPresenter.isInitialized) mainPresenter.detachView()
        dataUpdateEvent?.let { unregisterReceiver(it) }
    }

    /**
     * If activityComponent is null, nothing is injected and the attachView call throws
     * UninitializedPropertyAccessException.
     */
    override fun initInjection() {
        val activityComponent = activityComponent
        activityComponent?.inject(this)
        mainPresenter.attachView(this)
    }

    /**
     * Logout asks for confirmation, then starts SplashActivity with do set to true. On phones, the
     * header shows the company name and address, and that row opens EditProfilePopup sized to the
     * screen width. On tablets, the avatar and the login row open ProfileActivity. ivMenu and the
     * guide both open the drawer; the guide also hides its overlay.
     */
    fun setHeader() {
        val headerLayout = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        headerLayout.findViewById<ConstraintLayout>(R.id.clLogout).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // confirm dialog
                    this@MainActivity.buildAlertDialog(
                        "Konfirmasi",
                        "Apakah anda yakin untuk Logout?", "YA", "TIDAK", false, { d ->
                            d.dismiss()
                            val doIntent = Intent(this@MainActivity, SplashActivity::class.java)
                            doIntent.putExtra("do", true)
                            startActivity(doIntent)
                        }
                    ).show()
                }
            }
        )

        if (!isTablet) {
            headerLayout.findViewById<TextView>(R.id.tvPlaceName).text = goposOptions.CompanyName
            headerLayout.findViewById<TextView>(R.id.tvPlaceAddress).text =
                goposOptions.CompanyAddress
            headerLayout.findViewById<LinearLayout>(R.id.llPlace).setOnClickListener(
                object : NutaOnClickListener() {
                    override fun onSingleClick(view: View?) {
                        val metrics = DisplayMetrics()
                        windowManager.defaultDisplay.getMetrics(metrics)
                        val screenHeight = metrics.heightPixels
                        val screenWidth = metrics.widthPixels

                        editProfilePopup = EditProfilePopup.newInstance(
                            this@MainActivity,
                            screenWidth
                        ).setOnSave(ProfileSaveListener(this@MainActivity, headerLayout)).setOnDismiss { }
                        editProfilePopup?.show(view, goposOptions)
                    }
                }
            )
        } else {
            headerLayout.findViewById<RoundedImageView>(R.id.ivAvatarHeader)
                .setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(view: View?) {
                        startActivity(Intent(this@MainActivity, ProfileActivity::class.java))
                    }
                })

            headerLayout.findViewById<LinearLayout>(R.id.llLoginAs)
                .setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(view: View?) {
                        startActivity(Intent(this@MainActivity, ProfileActivity::class.java))
                    }
                })
        }

        findViewById<ImageView>(R.id.ivMenu).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(view: View?) {
                    openDrawerLayout()
                }
            }
        )

        findViewById<ImageView>(R.id.ivOpenMenuGuide).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(view: View?) {
                    openDrawerLayout()

                    findViewById<RelativeLayout>(R.id.rlOpenMenuGuide).visibility = View.GONE
                }
            }
        )
    }

    /**
     * 3312 comes back from the app-details screen. The popup and layoutNotaFragment each receive
     * every result and check the request code themselves.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 3312) {

            if (!isNotifPermissionGranted()) openSetting()
        }
        editProfilePopup?.shouldHandle(requestCode, resultCode, data)
        layoutNotaFragment.shouldHandle(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back does nothing while the outlet is closed; otherwise an open drawer closes first. Else
     * the fragment is chosen by flipper child. Child 1 prefers frame_status, then an activation
     * fragment in frame1, then frame1 by tag. Child 2 prefers fragment_activation over frame2, and
     * other children use frame. An InterfaceBackHandling fragment gets backPress, and only a true
     * result leads to confirmExit; any other fragment goes straight to confirmExit.
     */
    override fun onBackPressed() {
        Log.e("Back", "Run Sini Main")
        if (isOutletOpen()) {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            } else {
                var fragment =
                    if (findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
                        if (isTablet) {
                            cashierFragment.resumeEdtSearch()
                        } else {
                            cashierPhoneFragment.resumeEdtSearch()
                        }
                        cashierFragment.resumeEdtSearch()
                        stokFragment.resumeEdtSearch()
                        if (supportFragmentManager.findFragmentByTag("frame_status") != null) {
                            supportFragmentManager.findFragmentByTag("frame_status")
                        } else {
                            if (supportFragmentManager.findFragmentById(R.id.frame1) !is
                                FragmentActivation
                            ) {
                                supportFragmentManager.findFragmentByTag("frame1")
                            } else {
                                supportFragmentManager.findFragmentById(R.id.frame1)
                            }
                        }
                    } else if (findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 2) {
                        if (supportFragmentManager.findFragmentByTag("fragment_activation")
                            !is FragmentActivation
                        ) {
                            Log.d("logd", "mainActivity: 2")
                            supportFragmentManager.findFragmentByTag("frame2")
                        } else {
                            supportFragmentManager.findFragmentByTag("fragment_activation")
                        }
                    } else {
                        // While billing is active, the cashier tab is marked checked again.
                        if (goposOptions.BillingType == 1 && cekMasaAktif() > 0 ||
                            (goposOptions.BillingType == 2 &&
                                    goposOptions.TopUpBalance > goposOptions.ServiceFee)
                        ) {
                            findViewById<BottomNavigationView>(R.id.bottomNavigationView)
                                ?.menu?.getItem(0)?.isChecked = true
                        }
                        Log.d("logd", "mainActivity: else")
                        supportFragmentManager.findFragmentByTag("frame")
                    }

                if (!isLandscape) {
                    // Handling back press for fragment
                    if (fragment is InterfaceBackHandling) {
                        if (fragment.backPress()) {
                            confirmExit()
                        }
                    } else {
                        confirmExit()
                    }
                } else {
                    if (fragment is InterfaceBackHandling) {
                        if (fragment.backPress()) {
                            confirmExit()
                        }
                    } else {
                        confirmExit()
                    }
                }
            }
        }
    }

    /**
     * Exit needs confirmation on the cashier (child 0), on child 2, or when billing has run out;
     * any other screen returns to the cashier through nav_kasir. activeDays is never negative, so
     * 0 means no days left. finishAffinity closes this task's activities on API 16 and above.
     */
    fun confirmExit() {
        val activeDays = cekMasaAktif()
        val isDatabaseExpiredLimit =
            (goposOptions.BillingType == 1 && activeDays == 0) ||
                    (goposOptions.BillingType == 2 &&
                            goposOptions.TopUpBalance < goposOptions.ServiceFee)
        if (findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0 ||
            findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 2 ||
            isDatabaseExpiredLimit
        ) {
            util.Confirm(
                this, "Konfirmasi",
                "Apakah kamu yakin ingin keluar ?", "Ya", "Tidak",
                { dialog, _ ->
                    dialog.dismiss()
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        finishAffinity()
                    } else {
                        finish()
                    }
                }, { dialog, _ ->
                    dialog.dismiss()
                }
            )
        } else {
            findViewById<NavigationView>(R.id.nav_view).setCheckedItem(R.id.nav_kasir)
            findViewById<NavigationView>(R.id.nav_view).checkedItem?.let {
                onNavigationItemSelected(it)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_settings) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Phone finance chooser: either choice shows child 1 with the in or out fragment in frame1 and
     * hides the bottom navigation and the floating head.
     */
    fun showMenuFinance() {
        EventFinancePhoneDialog(object : EventFinancePhoneDialog.EventFinancePhoneInterface{
            override fun onFinanceIn() {
                findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.frame1, financeInPhoneFragment, "frame1")
                    .commit()

                showBottomNavigation(false)
                hideFlayingButton()
            }

            override fun onFinanceOut() {
                findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.frame1, financeOutPhoneFragment, "frame1")
                    .commit()

                showBottomNavigation(false)
                hideFlayingButton()
            }

        }).show(supportFragmentManager, "EventFinancePhoneDialog")
    }

    /**
     * Phone report chooser: the three local reports go into frame1 like the finance screens. The
     * cloud option opens a browser at the backend host, with PerusahaanID and UsernameRegistrasi
     * as query parameters.
     */
    fun showMenuLaporan() {
        EventReportPhoneDialog(object : EventReportPhoneDialog.EventReportPhoneInterface {
            override fun onReportSell() {
                findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.frame1, reportSellPhoneFragment, "frame1")
                    .commit()

                showBottomNavigation(false)
                hideFlayingButton()
            }

            override fun onReportCategory() {
                findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.frame1, reportCategoryPhoneFragment, "frame1")
                    .commit()

                showBottomNavigation(false)
                hideFlayingButton()
            }

            override fun onReportAccount() {
                findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.frame1, reportAccountPhoneFragment, "frame1")
                    .commit()

                showBottomNavigation(false)
                hideFlayingButton()
            }

            override fun onReportCloud() {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(
                    "${getString(R.string.host_backend)}/authentication/loginv2?v=${goposOptions.PerusahaanID}&u=${goposOptions.UsernameRegistrasi}"
                )
                startActivity(intent)
            }

        }).show(supportFragmentManager, "EventReportPhoneDialog")
    }

    /**
     * onResume also checks the tag SplashCloseOutletDialog before it opens its own splash.
     */
    fun showMenuOutlet() {
        Log.d("logd", "nav_outlet isTablet:${isTablet} ")
        val bottomSheetDialogFragment = SplashCloseOutletDialog(
            isOutletOpen(), isTablet
        )
        bottomSheetDialogFragment.show(supportFragmentManager, "SplashCloseOutletDialog")
    }

    /**
     * In status mode, the same settingFragment is tagged frame_status, the tag onBackPressed
     * checks first on child 1. Phones always use settingMenuPhoneFragment under frame1.
     */
    fun showMenuPengaturan(isStatus: Boolean = false) {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        if (isTablet()) {
            if (isStatus.not()) {
                supportFragmentManager?.beginTransaction()
                    ?.replace(R.id.frame1, settingFragment, "frame1")
                    ?.commit()
                supportFragmentManager?.executePendingTransactions()
            } else {
                supportFragmentManager?.beginTransaction()
                    ?.replace(R.id.frame1, settingFragment, "frame_status")
                    ?.commit()
                supportFragmentManager?.executePendingTransactions()
            }
        } else {
            supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.frame1, settingMenuPhoneFragment, "frame1")
                ?.commit()
            supportFragmentManager?.executePendingTransactions()
        }
        hideFlayingButton()
    }

    fun showMenuPengaturanStatus() {
        showMenuPengaturan(true)
    }

    fun showMenuActivation(eventActivationStatus: EventActivationStatus = EventActivationStatus(0, ArrayList())) {
        if (isTablet()) {
            val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START)
            }

            // Any previous activation fragment is removed first, so only one carries the tag.
            var activationFragment = supportFragmentManager?.findFragmentByTag("fragment_activation")
            if (activationFragment is FragmentActivation) {
                supportFragmentManager?.beginTransaction()?.remove(activationFragment)?.commit()
            }

            // From the cashier (child 0) the activation screen takes frame1 (child 1); from any other
            // child it takes frame2, and the flipper shows child 2.
            findViewById<ViewFlipper>(R.id.viewFlipper).apply { displayedChild = if (displayedChild == 0) 1 else 2 }

            supportFragmentManager?.apply {
                if (findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
                    beginTransaction()?.replace(
                        R.id.frame1,
                        FragmentActivation.newInstance(eventActivationStatus),
                        "fragment_activation"
                    )?.addToBackStack(null)?.commit()
                } else {
                    beginTransaction()?.replace(
                        R.id.frame2,
                        FragmentActivation.newInstance(eventActivationStatus),
                        "fragment_activation"
                    )?.addToBackStack(null)?.commit()
                }
            }
        } else {
            // Phones keep activation under the tag frame2, so onBackPressed finds it as the
            // child-2 fragment.
            var activationFragment = supportFragmentManager?.findFragmentByTag("frame2")
            if (activationFragment is FragmentActivation) {
                supportFragmentManager?.beginTransaction()?.remove(activationFragment)?.commit()
            }

            isStatus = findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild != 3

            findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
            supportFragmentManager?.beginTransaction()?.replace(
                R.id.frame2,
                FragmentActivation.newInstance(eventActivationStatus),
                "frame2"
            )?.addToBackStack(null)?.commit()

            showBottomNavigation(true)
        }
        // Executing here attaches the new fragment before the method returns.
        supportFragmentManager?.executePendingTransactions()
        hideFlayingButton()
    }

    fun showMenuActivationStatus(isTransaction: Boolean = false) {
        val fragmentStatus = supportFragmentManager.findFragmentByTag("frame_status") as FragmentActivation
    }

    /**
     * The settings screens below share one pattern: child 1, the fragment under the tag frame1 so
     * onBackPressed finds it, and an immediate executePendingTransactions. This one also shows the
     * bottom navigation.
     */
    fun showMenuPrinter() {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        supportFragmentManager?.let {
            it.beginTransaction()
                .replace(R.id.frame1, settingPrintFragment, "frame1").commit()
            showBottomNavigation(true)
        }
        supportFragmentManager?.executePendingTransactions()
    }

    fun showMenuCompanyAccount() {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        supportFragmentManager?.let {
            it.beginTransaction()
                .replace(R.id.frame1, companyAccountFragment, "frame1").commit()
        }
        supportFragmentManager?.executePendingTransactions()
    }

    fun showMenuLayoutNota() {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        supportFragmentManager?.let {
            it.beginTransaction()
                .replace(R.id.frame1, settingLayoutNotaFragment, "frame1").commit()
        }
        supportFragmentManager?.executePendingTransactions()
    }

    fun showMenuSettingSupport() {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        supportFragmentManager?.let {
            it.beginTransaction()
                .replace(R.id.frame1, settingSupportFragment, "frame1").commit()
        }
        supportFragmentManager?.executePendingTransactions()
    }

    /**
     * Same as showMenuCompanyAccount but also restores the bottom navigation; onGoToSetting opens
     * this screen on phones.
     */
    fun showMenuAkun() {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        supportFragmentManager?.let {
            it.beginTransaction()
                .replace(R.id.frame1, companyAccountFragment, "frame1").commit()
            showBottomNavigation(true)
        }
        supportFragmentManager?.executePendingTransactions()
    }

    fun showMenuApplicationAccount() {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        supportFragmentManager?.let {
            it.beginTransaction()
                .replace(R.id.frame1, applicationAccountFragment, "frame1").commit()
        }
        supportFragmentManager?.executePendingTransactions()
    }

    /**
     * Creates a new SettingStatusFragment on every call instead of reusing a stored one.
     */
    fun showMenuStatus() {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        supportFragmentManager?.let {
            it.beginTransaction()
                .replace(R.id.frame1, SettingStatusFragment(), "frame1").commit()
        }
        supportFragmentManager?.executePendingTransactions()
    }

    /**
     * OK opens the status screen. The flag is cleared before showing, so later calls do nothing.
     */
    fun showDialogBasicVarianChange() {
        if (showDialogBasicVarianChange) {
            showDialogBasicVarianChange = false
            var basicVarianChange = AlertDialog.Builder(this).create()
            basicVarianChange.setTitle("")
            basicVarianChange.setMessage("Data Device Telah Berubah\nSilahkan Mengulang Proses Aktivasi")
            basicVarianChange.setButton("OK") { dialog, which ->
                showMenuStatus()
            }
            basicVarianChange.show()
        }
    }

    /**
     * Tablets show it in frame2 on child 2; phones show it in frame1 on child 1 with the bottom
     * navigation visible.
     */
    fun showMenuHistoryActivation() {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = if (isTablet()) 2 else 1
        supportFragmentManager?.let {
            if (isTablet()) {
                it.beginTransaction()
                    .replace(R.id.frame2, historyActivationFragment, "frame2").commit()
            } else {
                it.beginTransaction()
                    .replace(R.id.frame1, historyActivationFragment, "frame1").commit()
            }
        }
        if (isTablet().not())
            showBottomNavigation(true)

        supportFragmentManager?.executePendingTransactions()


    }

    private fun showMenuAttendance() {
        startActivity(Intent(this, PresenceActivity::class.java))
    }


    /**
     * Every item except settings first requires a default cash account with a non-empty name.
     * Without one, an alert points to settings position 8 and the method returns false before
     * closing the drawer, so the selection is refused and the drawer stays open. Ids with no
     * branch only close the drawer and return true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.nav_pengaturan -> {
                showMenuPengaturan()
            }

            R.id.nav_attendance -> {
                if (MasterCashBankAccount.getDefaultCashAccount(this).AccountName == "") {
                    buildAlertDialog(
                        title = getString(R.string.konfirmasi),
                        message = getString(R.string.perangkat_sudah_dihapus),
                        yesButton = getString(R.string.ok),
                        noButton = "",
                        positiveAction = {
                            onGoToSetting(8)
                        }
                    ).show()
                    return false
                }
                showMenuAttendance()
            }

            R.id.nav_outlet -> {
                if (MasterCashBankAccount.getDefaultCashAccount(this).AccountName == "") {
                    buildAlertDialog(
                        title = getString(R.string.konfirmasi),
                        message = getString(R.string.perangkat_sudah_dihapus),
                        yesButton = getString(R.string.ok),
                        noButton = "",
                        positiveAction = {
                            onGoToSetting(8)
                        }
                    ).show()
                    return false
                }

                showMenuOutlet()
            }

            R.id.nav_keuangan -> {
                if (MasterCashBankAccount.getDefaultCashAccount(this).AccountName == "") {
                    buildAlertDialog(
                        title = getString(R.string.konfirmasi),
                        message = getString(R.string.perangkat_sudah_dihapus),
                        yesButton = getString(R.string.ok),
                        noButton = "",
                        positiveAction = {
                            onGoToSetting(8)
                        }
                    ).show()
                    return false
                }


                // Tablets show finance in frame1 on child 1; phones open the chooser dialog.
                if (isTablet()) {
                    findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    supportFragmentManager?.beginTransaction()
                        ?.replace(R.id.frame1, financeFragment, "frame1")?.commit()
                    hideFlayingButton()
                } else {
                    showMenuFinance()
                }
            }

            R.id.nav_laporan -> {
                if (MasterCashBankAccount.getDefaultCashAccount(this).AccountName == "") {
                    buildAlertDialog(
                        title = getString(R.string.konfirmasi),
                        message = getString(R.string.perangkat_sudah_dihapus),
                        yesButton = getString(R.string.ok),
                        noButton = "",
                        positiveAction = {
                            onGoToSetting(8)
                        }
                    ).show()
                    return false
                }

                if (isTablet()) {
                    findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    supportFragmentManager?.beginTransaction()
                        ?.replace(R.id.frame1, reportFragment, "frame1")?.commit()
                    hideFlayingButton()
                } else {
                    showMenuLaporan()
                }
            }

            R.id.nav_penjualan -> {
                if (MasterCashBankAccount.getDefaultCashAccount(this).AccountName == "") {
                    buildAlertDialog(
                        title = getString(R.string.konfirmasi),
                        message = getString(R.string.perangkat_sudah_dihapus),
                        yesButton = getString(R.string.ok),
                        noButton = "",
                        positiveAction = {
                            onGoToSetting(8)
                        }
                    ).show()
                    return false
                }

                val refreshedUser =
                    LoginHelper.getInstance().refresedLoggedUser(this)
                // Needs the same three permissions as the phone history tab. The non-breaking
                // spaces in the phone hint keep its last words together on one line.
                if (refreshedUser.AllowBayar.toBoolean()
                    && refreshedUser.AllowRiwayatPenjualan.toBoolean()
                    && refreshedUser.AllowDaftarPenjualan.toBoolean()
                ) {
                    // frame1 gets the blank fragment, which switchingFragment treats as an empty
                    // frame1. clearSale runs after the transaction is executed, so historyFragment
                    // is attached by then.
                    findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
                    supportFragmentManager?.beginTransaction()
                        ?.replace(R.id.frame1, blankFragment, "frame1")
                        ?.replace(R.id.frame2, historyFragment, "frame2")?.commit()
                    supportFragmentManager?.executePendingTransactions()
                    historyFragment.clearSale()
                    hideFlayingButton()
                } else {
                    var strSetting =
                        "Silakan login pakai akun lain atau nyalakan melalui menu Pengaturan > User dan Hak Akses"
                    if (!isTablet()) strSetting =
                        "Silakan login pakai akun lain atau nyalakan akses melalui website nutacloud\u00a0menu\u00a0User\u00a0Apps"
                    setMessage(getString(R.string.msg_history_restricted) + "\n" + strSetting)
                    return false
                }
            }

            R.id.nav_stock -> {
                if (MasterCashBankAccount.getDefaultCashAccount(this).AccountName == "") {
                    buildAlertDialog(
                        title = getString(R.string.konfirmasi),
                        message = getString(R.string.perangkat_sudah_dihapus),
                        yesButton = getString(R.string.ok),
                        noButton = "",
                        positiveAction = {
                            onGoToSetting(8)
                        }
                    ).show()
                    return false
                }

                showPurchase()
            }
            R.id.nav_kasir -> {
                if (MasterCashBankAccount.getDefaultCashAccount(this).AccountName == "") {
                    buildAlertDialog(
                        title = getString(R.string.konfirmasi),
                        message = getString(R.string.perangkat_sudah_dihapus),
                        yesButton = getString(R.string.ok),
                        noButton = "",
                        positiveAction = {
                            onGoToSetting(8)
                        }
                    ).show()
                    return false
                }

                // frame1 is blanked, child 0 is shown and the pending sales are replayed. The
                // transaction is executed before the cashier switches to its item list and search.
                supportFragmentManager?.beginTransaction()
                    ?.replace(R.id.frame1, blankFragment, "frame1")?.commit()

                findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
                pendingSale(listPendingSale)
                supportFragmentManager?.executePendingTransactions()
                if (isTablet()) {
                    cashierFragment.changeToListItemFragment()
                    cashierFragment.resumeEdtSearch()
                } else {
                    cashierPhoneFragment.changeToListItemFragment()
                    cashierPhoneFragment.resumeEdtSearch()
                }
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }


    /**
     * TMPrinter 4 uses getBytesOpenDrawer. Any other type uses getBytesOpenDrawerBluePrint, unless
     * the stored address contains TM; the two conditions never both hold. A sticky or LAN
     * connection goes through executWithStickyPrinter, otherwise a one-shot Bluetooth print.
     * Options follow a hash in the stored address: AA:BB:CC:DD:EE:FF#AutoCut gives the MAC
     * AA:BB:CC:DD:EE:FF, autoCut true and autoDrawer false.
     */
    fun bukaLaci() {
        val op = GoposOptions().getOptions(this)


        if (op.UseBluetoothPrinter && op.TMPrinter == 4) {
            val PrinterByte = GenerateSaleBytes().getBytesOpenDrawer(op, this)


            if (PrinterBTExecutor().isStickyConnection(this) || op.PrinterMacAddress.contains("LAN")) {
                executWithStickyPrinter(op, PrinterByte, "Kasir")
            } else {
                PrintExecutionUtils.setBTInterfaceCallback(this)
                // runBack and implementInterfaceCallback are both true: the drawer pulse runs in the
                // background and a failed connection is handed to this activity.
                PrintExecutionUtils.executePrintUsingBT(
                        runBack = true,
                        context = this,
                        macAddress = op.PrinterMacAddress.substringBefore('#'),
                        data = PrinterByte,
                        implementInterfaceCallback = true,
                        printerInfoDto = PrinterInfoDto(
                                "Kasir",
                                "Bluetooth",
                                op.TMPrinter,
                                op.PrinterMacAddress.contains("AutoCut", true),
                                op.PrinterMacAddress.contains("AutoDrawer", true)))
            }
        }


        if (op.UseBluetoothPrinter && op.TMPrinter != 4 && !op.PrinterMacAddress.contains("TM")) {
            val PrinterByte = GenerateSaleBytes().getBytesOpenDrawerBluePrint(op, this)

            if (PrinterBTExecutor().isStickyConnection(this) || op.PrinterMacAddress.contains("LAN")) {
                executWithStickyPrinter(op, PrinterByte, "Kasir")
            } else {
                PrintExecutionUtils.setBTInterfaceCallback(this)
                PrintExecutionUtils.executePrintUsingBT(
                        runBack = true,
                        context = this,
                        macAddress = op.PrinterMacAddress.substringBefore('#'),
                        data = PrinterByte,
                        implementInterfaceCallback = true,
                        printerInfoDto = PrinterInfoDto(
                                "Kasir",
                                "Bluetooth",
                                op.TMPrinter,
                                op.PrinterMacAddress.contains("AutoCut", true),
                                op.PrinterMacAddress.contains("AutoDrawer", true)))
            }
        }
    }

    /**
     * Opens the discovery screen with the bytes and the address; the result comes back under
     * CashierFragment.requestBluetoothPrinter.
     */
    override fun discoverBluetoothPrinter(printBytes: ByteArray, macAddress:String, isAsync: Boolean) {
        lastBytes = printBytes
        val intent = Intent(this, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("PrinterMacAddress", macAddress)
        intent.putExtra("isAsync", true)
        this.startActivityForResult(intent, CashierFragment.requestBluetoothPrinter)
    }


    /**
     * Non-sticky Bluetooth connections drop their socket after each print; sticky and LAN
     * connections are left open.
     */
    override fun onFinishPrintWithBluetooth(macAddress: String?) {
        if (!PrinterBTExecutor().isStickyConnection(this)){
            if (!macAddress!!.contains("LAN")) {
                PrintExecutionUtils.resetBTSocket()
            }
        }
    }

    /**
     * resumeEdtSearch runs after the transaction is executed, so stokFragment is attached by then.
     */
    private fun showPurchase() {
        val viewFlipper: ViewFlipper = findViewById(R.id.viewFlipper)
        viewFlipper.displayedChild = 1
        supportFragmentManager?.beginTransaction()
                ?.replace(R.id.frame1, stokFragment, "frame1")
                ?.commit()
        supportFragmentManager
                ?.executePendingTransactions()

        hideFlayingButton()
        stokFragment.resumeEdtSearch()
    }

    /**
     * Logs out, opens the login screen and finishes this activity.
     */
    override fun closeOutlet() {
        LoginHelper.getInstance().Logout(this)
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }



    /**
     * allowBayar follows the same billing rule as showActive. With a user, the header name and
     * avatar are filled in, and each drawer item shows only when the user has a matching
     * permission and billing is active. Settings is always visible on tablets and follows
     * AllowPrinter on phones. A null user only gets the base restrictions.
     */
    override fun applyRestriction(userS: User?) {
        super.applyRestriction(userS)
        var allowBayar = isTablet() && goposOptions.BillingType == 1 && cekMasaAktif() > 0
        allowBayar = allowBayar || (goposOptions.BillingType == 2 && goposOptions.TopUpBalance > goposOptions.ServiceFee)
        if (userS != null) {
            val navigationView: NavigationView = findViewById(R.id.nav_view)
            val headerView = navigationView.getHeaderView(0)

            val tvUsername: TextView = headerView.findViewById(R.id.tvUsername)
            tvUsername.text = userS.Username

            val tvEmail: TextView = headerView.findViewById(R.id.tvEmail)
            tvEmail.text = "Anda login sebagai ${userS.Username}"


            // Avatar source: with no local path and no URL, the default picture is used. An
            // unsynced image loads the local file from the app's external Pictures directory. A
            // synced image with a non-empty URL loads through Glide. Anything else gets the
            // default.
            if (userS.LocalPhotoPath == null && userS.PhotoUrl == null){
                val ivAvatarHeader: RoundedImageView = headerView.findViewById(R.id.ivAvatarHeader)
                ivAvatarHeader.setImageResource(R.drawable.user_photo)
            }
            else if (!userS.IsImageSync){
                val fullImagePath = "/storage/emulated/0/Android/data/com.brinolia.nuta/files/Pictures/" + userS.LocalPhotoPath
                val ivAvatarHeader: RoundedImageView = headerView.findViewById(R.id.ivAvatarHeader)
                ivAvatarHeader.onLoadOffline(this, fullImagePath)
            }
            else if (userS.PhotoUrl != ""){
                if (userS.IsImageSync){
                    Glide.with(this)
                        .load(userS.PhotoUrl)
                        .into(headerView.findViewById<RoundedImageView>(R.id.ivAvatarHeader))
                }else {
                    val ivAvatarHeader: RoundedImageView = headerView.findViewById(R.id.ivAvatarHeader)
                    ivAvatarHeader.setImageResource(R.drawable.user_photo)
                }
            }
            else {
                val ivAvatarHeader: RoundedImageView = headerView.findViewById(R.id.ivAvatarHeader)
                ivAvatarHeader.setImageResource(R.drawable.user_photo)
            }

            allowEditNamaStand = userS.AllowEditNamaStand.toBoolean()
            if (!isTablet()) {
                val llPlace:LinearLayout? = headerView.findViewById(R.id.llPlace)
                llPlace?.isEnabled = allowEditNamaStand
            }

            allowPembelian = userS.AllowPembelian.toBoolean()
            allowKoreksiStok = userS.AllowKoreksiStok.toBoolean()

            // Outlet needs AllowBayar to be exactly 1; finance needs any one of the six money-in
            // or money-out permissions.
            nav_outlet?.isVisible = (userS.AllowBayar == 1) && allowBayar
            nav_keuangan?.isVisible =
                (userS.AllowEditUangKeluar.toBoolean() || userS.AllowTambahUangKeluar.toBoolean() || userS.AllowHapusUangKeluar.toBoolean()
                        || userS.AllowEditUangMasuk.toBoolean() || userS.AllowTambahUangMasuk.toBoolean() || userS.AllowHapusUangMasuk.toBoolean()) && allowBayar

            //disable stok screen for mobile
            nav_stok?.isVisible = isTablet() &&
                    (((goposOptions.PurchaseModule && allowPembelian) || (goposOptions.StockModule && allowKoreksiStok)) && allowBayar)


            // Reports need any one of eleven report permissions plus active billing.
            nav_laporan?.isVisible = (userS.AllowLaporanPenjualan.toBoolean() || userS.AllowLaporanRekapPenjualan.toBoolean() || userS.AllowLaporanRekapMutasiStok.toBoolean()
                    || userS.AllowLaporanRekapPembayaran.toBoolean() || userS.AllowLaporanSaldoKasRekening.toBoolean()
                    || userS.AllowLaporanTipePenjualan.toBoolean() || userS.AllowLaporanAwan.toBoolean()
                    || userS.AllowLaporanStok.toBoolean() || userS.AllowLaporanKartuStok.toBoolean() || userS.AllowLaporanMetodePembayaran.toBoolean()
                    || userS.AllowLaporanPembelian.toBoolean()) && allowBayar

            if (isTablet()){
                nav_pengaturan?.isVisible = true
            }else{
                nav_pengaturan?.isVisible = userS.AllowPrinter.toBoolean()
            }
            
            nav_stok_opname?.isVisible = goposOptions.StockModule && userS.AllowKoreksiStok.toBoolean() && allowBayar
        }
    }


    override fun refreshUserAccessPermission(user: User?) {
        if (user != null) {
            applyRestriction(user)
        }
    }

    /**
     * Recomputes the stock item from the stored module flags and the cached permissions; unlike
     * applyRestriction, it does not check billing.
     */
    override fun refreshMenu() {
        nav_stok?.isVisible =
                isTablet() &&
                        ((goposOptions.PurchaseModule && allowPembelian) || (goposOptions.StockModule && allowKoreksiStok))
    }

    /**
     * Rebuilds the drawer with the settings item checked.
     */
    override fun refreshLabel() {
        initNavIdAndListener(true)
    }

    /**
     * Uses the module flags passed in from the Modul broadcast instead of the stored options.
     */
    fun refreshMenu(purchaseModule:Boolean, stockModule:Boolean) {
        nav_stok?.isVisible = isTablet() &&
                        (
                                (purchaseModule && allowPembelian) || (stockModule && allowKoreksiStok)

                                )
    }

    override fun setMessage(message: String) {
        util.Alert(this, message, false)
    }

    /**
     * Runs only once the activity is resumed; a dialog that is already showing just gets the new
     * message.
     */
    fun blockingAlert(msg:String){
        lifecycleScope.launchWhenResumed {
            if (blockingAlert != null && blockingAlert?.isShowing == true) {
                blockingAlert?.setMessage(msg)
            } else {
                blockingAlert =
                    AlertDialog.Builder(ContextThemeWrapper(this@MainActivity, R.style.AppTheme_AlertDialog))
                        .setMessage(msg)
                        .setCancelable(false)
                        .create()
                blockingAlert?.show()
            }
        }
    }

    override fun setError(message: String) {
        util.Alert(this, message, false)
    }

    /**
     * needFor selects which printer the discovery result is for: bar and kitchen map to their own
     * request targets, and anything else maps to the cashier.
     */
    fun discoverPrinterFor(printBytes: ByteArray, macAddress: String, isAsync: Boolean, needFor: Int){
        val intent = Intent(this, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("PrinterMacAddress", macAddress)
        intent.putExtra("isAsync", true)
        var requestTarget = Contants.REQ_BT_MAC_KASIR
        when(needFor){
            Contants.BT_FROM_BAR -> requestTarget = Contants.REQ_BT_MAC_BAR
            Contants.BT_FROM_KITCHEN -> requestTarget = Contants.REQ_BT_MAC_DAPUR
        }
        intent.putExtra(Contants.KEY_REQ_BT_MAC, requestTarget)
        this.startActivityForResult(intent, CashierFragment.requestBluetoothPrinter)
    }

    /**
     * The stored address is cut at the first hash, and the flags are read from the whole string.
     * rediscoverPrinter routes to discoverBluetoothPrinter. This call passes 0 where retryPrint
     * passes data.printFrom.
     */
    private fun executWithStickyPrinter(goption: GoposOptions, printBytes: ByteArray, printDestination:String){
        val executor = PrinterBTExecutor()
        executor.executeWithStickyPrint(this, goption.PrinterMacAddress.split("#")[0], printBytes, object: PrinterBluetoothCallback{

            override fun onProgress(load: Boolean) {

            }

            override fun onFinishPrint(macAddress: String) {

            }

            override fun rediscoverPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
                discoverBluetoothPrinter(printBytes, macAddress, isAsync)
            }

            override fun onPaperRunOut(isPaperRunout: Boolean) {
                super.onPaperRunOut(isPaperRunout)
            }
        }, 0, PrinterInfoDto(printDestination, "Bluetooth Sticky/LAN",
        goption.TMPrinter, goption.PrinterMacAddress.contains("AutoCut", true), goption.PrinterMacAddress.contains("AutoDrawer", true)))

    }

    /**
     * Subscriptions refresh the expiry from the server. Other billing types only check the top-up
     * balance: below ServiceFee, a dialog appears whose dismissal, by OK or by back, opens
     * settings position 8. The date check also runs on every start.
     */
    override fun onStart() {
        super.onStart()

        ConnectionBuddy.getInstance().registerForConnectivityEvents(this, this)

        val goption = GoposOptions().getOptions(this)
        checkDiffrentDatesAllowance(goption)
        if (goption.BillingType == GoposOptions.BILLING_TYPE_SUBSCRIPTION){
            checkTanggalExpired(goposOptions.OutletID)
        }else{
            if(goption.TopUpBalance < goption.ServiceFee) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Saldo Top Up Anda habis, silakan topup via tokocloud maupun status tokoapp atau hubungi CS support@tokoapp.example")
                    .setPositiveButton("Ok"){ _, _ ->
                    }
                    .setOnDismissListener {
                        onGoToSetting(8)
                    }
                    .setCancelable(true)
                builder.create()
                builder.show()
            }
        }
    }


    /**
     * Pairs with the registration in onStart.
     */
    override fun onStop() {
        ConnectionBuddy.getInstance().unregisterFromConnectivityEvents(this)
        super.onStop()
    }

    /**
     * mIsInForegroundMode turns false here, so broadcasts that arrive in the background defer or
     * skip their dialogs.
     */
    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        mIsInForegroundMode = false
        pushEventScreen(false)
        // Unregistering a receiver that is not currently registered throws, so the
        // exception is caught and ignored.
        try{
            unregisterReceiver(internetConnectionReceiver)
        }catch (e: Exception){

        }

    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is SettingFragment) {
            Log.e("MainActivity", "SettingFragment Attached")
        }
    }

    /**
     * Forwards the reset options to whichever cashier fragment the current layout uses.
     */
    override fun afterResetOption(goption: GoposOptions) {
        Log.e("MainActivityResetOption", "AfterResetOption")
        if(isTablet()){
            cashierFragment.afterResetOption(goption)
        }else{
            cashierPhoneFragment.afterResetOption(goption)
        }
    }

    /**
     * Per-transaction billing skips the check. Dates are compared without time. With
     * FiturMejaAktifSampai D, a today of D keeps DiningTable, and D plus one day turns it off and
     * saves.
     */
    fun setTableFeature(){
        val goption = GoposOptions().getOptions(this)
        if(goption.BillingType == GoposOptions.BILLING_TYPE_BILLING_PER_TRANSACTION) return
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val Today = simpleDateFormat.parse(simpleDateFormat.format(Calendar.getInstance().time))
        val aktivSampaiDate = simpleDateFormat.parse(goposOptions.FiturMejaAktifSampai)
        if(aktivSampaiDate != null && goposOptions.DiningTable) {
            val activ = Today.after(aktivSampaiDate)
            if(activ) {
                goposOptions.DiningTable = false
                goposOptions.Save(this)
            }
        }
    }

    /**
     * Both the expiry date minus seven days and the expiry date itself count as inside the window.
     * Example with expiry D: a today of D-7 or D gives true, and D-8 or D+1 gives false. An
     * unparseable date also gives false.
     */
    fun sevenDaysWarning():Boolean{
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        try {
            val expired = simpleDateFormat.parse(util.decrypt(this, goposOptions.expired))
            val today = Calendar.getInstance()
            val Today = simpleDateFormat.parse(simpleDateFormat.format(today.time))

            today.time = expired
            today.add(Calendar.DATE, -7)

            val datesInFormatString = today.time

            if (Today.compareTo(datesInFormatString) >= 0 && Today.compareTo(expired) <= 0) { //within the last 7 days before expiry
                return true
            }
        }catch (e: ParseException){
            e.printStackTrace()
        }
        return false
    }


    /**
     * The license counts as active until midnight after the expiry day. Expiry D parses to D
     * 00:00, one day is added, and any moment up to D+1 00:00 returns true. An unparseable date
     * returns false.
     */
    fun isActivated(): Boolean {
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        try {
            val expiredDate = formatter.parse(util.decrypt(this, goposOptions.expired))
            val calendar = Calendar.getInstance().apply { time = expiredDate }
            calendar.add(Calendar.DATE, 1)
            val expired = calendar.time
            return Calendar.getInstance().time.after(expired).not()
        } catch (e: ParseException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Routes data broadcasts by tag. Modul refreshes the attendance item and settings on tablets,
     * or the menu and setting screens on phones when they are resumed. user may set shouldLogout.
     * AktivasiPayment rebuilds the drawer with settings checked once resumed. masterpromo
     * refreshes the promos. importitemhistorydetail opens the copy screen with the message as
     * historyID.
     */
    override fun onDataUpdate(dataTag: String?, dataMessage: String?) {
        Log.e("onDataUpdate", "dataTag: $dataTag")
        if (dataTag != null) {
            when (dataTag) {
                "Modul" -> {
                    if(isTablet()){
                        lifecycleScope.launchWhenResumed {
                            nav_attendance?.isVisible = isAbsensiFeatureEnabled()
                            if (settingFragment.isResumed) {
                                settingFragment.updatedModulConfiguration()
                            }
                        }
                    }else{
                        if (this::menuFragment.isInitialized && menuFragment.isResumed) {
                            menuFragment.btnVisiblity()
                        }
                        if (this::settingPhoneFragment.isInitialized && settingPhoneFragment.isResumed) {
                            settingPhoneFragment.refreshView()
                        }
                    }

                }
                "user" -> {
                    val userLogged = LoginHelper.getInstance().refresedLoggedUser(this)
                    if (userLogged != null) {
                        Log.e("userupdated", dataMessage.toString())
                        Log.e("userupdated", "${userLogged.RealUserID}#${userLogged.DeviceNo}")
                        // shouldLogout is set only when all of these hold: the activity is in the
                        // background, the message names the current user as RealUserID#DeviceNo,
                        // userLite is false, and the user has AllowUserDanHakAkses 0. In the
                        // foreground the comparison uses UserID instead, and those cases only log.
                        if (mIsInForegroundMode.not() && "${userLogged.RealUserID}#${userLogged.DeviceNo}" == dataMessage.toString()) {
                            Log.e("userchanged", "not in foreground and current user")
                            if (userLite.not() && userLogged.AllowUserDanHakAkses == 0) {
                                shouldLogout = true
                                Log.e("userchanged", "should logout")
                            } else {
                                Log.e("userchanged2", userLite.toString())
                                Log.e("userchanged3", userLogged.AllowUserDanHakAkses.toString())
                            }
                        } else if (mIsInForegroundMode) {
                            if ("${userLogged.UserID}#${userLogged.DeviceNo}" == dataMessage.toString()) {
                                Log.e("userchanged", "in foreground")
                            } else {
                                Log.e("userchanged", "not current user and in foreground")
                            }
                        } else {
                            Log.e("userchanged", "not current user")
                        }
                    }
                }
                "AktivasiPayment" -> {
                    lifecycleScope.launchWhenResumed {
                      initNavIdAndListener(true)
                    }
                }
                "masterpromo" -> {
                    if (isTablet()) showPromo()
                    NotificationFragment.eventREfreshPromo.postValue(Event(true))
                }
                "importitemhistorydetail" -> {
                    val intent =
                        Intent(this, SettingCopyDataActivity::class.java)
                            .putExtra("data", "importitemhistorydetail")
                            .putExtra("historyID", dataMessage)
                    startActivity(intent)
                }
            }

        }

        // The activation message carries the new expiry date. The license leaves the trial and the
        // encrypted date is stored. The table feature follows that date when it is enabled.
        // activatedOnline becomes true, and any expired dialog is closed before the success dialog
        // opens.
        if (dataTag == "Aktivasi") {
            runOnUiThread {
                goposOptions.isTrial = false
                goposOptions.kodeBooking = ""
                goposOptions.setTglExpired(util.encrypt(this, dataMessage))
                if (goposOptions.DiningTable) {
                    goposOptions.FiturMejaAktifSampai = dataMessage
                }
                activatedOnline = true
                nutaExpiredDialog?.dismiss()
                // Cleared to null so a later Aktivasi does not try to dismiss a stale dialog.
                nutaExpiredDialog = null
                val builder = AlertDialog.Builder(
                    ContextThemeWrapper(
                        this,
                        R.style.AppTheme_AlertDialog
                    )
                )
                builder.setTitle(getString(R.string.success_confirm))
                builder.setMessage("${getString(R.string.success_activate)} ${util.TanggalToIndo(dataMessage)}")
                builder.setPositiveButton("OK") { dialog, which ->
                    dialog.dismiss()
                }
                builder.setCancelable(true)
                builder.create().show()
            }
        } else if (dataTag == "please_start_or_stop_service") {
            if (dataMessage == "1") {
                if (BaseApplication.isAppOnForeground.value == true) {
                }
            }
        }
        // Every update, whatever its tag, ends by starting InstanceWorker.
        InstanceWorker.startWorker(this)


    }

    /**
     * Opens the same copy screen as importitemhistorydetail, passing the item's ItemID as
     * historyID.
     */
    override fun pleaseCopySelfOutlet(m: MasterItemNotDownloaded) {
        val intent = Intent(this, SettingCopyDataActivity::class.java)
            .putExtra("data", "importitemhistorydetail")
            .putExtra("historyID", "${m.ItemID}")
        startActivity(intent)
    }

    /**
     * Waits until resumed, then toggles the stock-check loader on the UI thread.
     */
    override fun loaderStockCheck(enableDisableLoading: Boolean) {
        lifecycleScope.launchWhenResumed {
            runOnUiThread {
                checkStockLoader?.showIf(enableDisableLoading)
            }
        }
    }


    override fun showPrintFailedAlert(data: EventPrintFailed?) {
        val printerExecutor = PrinterBTExecutor()
        // Non-sticky, non-LAN printers only get a plain alert; the rest get the retry dialog
        if (printerExecutor.isStickyConnection(this).not() && data!!.macAddres.contains("LAN") != true) {
            Log.d(
                this::class.java.simpleName,
                "showPrintFailedAlert: ${data?.printFrom}"
            )
            // Kitchen failures name the Dapur printer, and every other source names the Bar
            // printer. An empty saleNo drops the number and its comma. Example: saleNo A12 gives
            // "Gagal mencetak pesanan A12, di printer Dapur."
            when (data?.printFrom) {
                Contants.BT_FROM_KITCHEN -> {
                    val noNotaDapur = data.saleNo.ifEmpty { null }
                    util.Alert(
                        this,
                        "Gagal mencetak pesanan ${noNotaDapur?.plus(", ") ?: ""}di printer Dapur.",
                        false
                    )
                }

                else -> {
                    val noNotaBar = data.saleNo.ifEmpty { null }
                    util.Alert(
                        this,
                        "Gagal mencetak pesanan ${noNotaBar?.plus(", ") ?: ""}di printer Bar.",
                        false
                    )
                }
            }
        } else if (data != null) {
            // Pending fragment transactions are executed first, so the retry dialog is added to a
            // settled fragment manager; it is then shown under the tag printFailed.
            lifecycleScope.launchWhenResumed {
                val manager = supportFragmentManager
                manager?.executePendingTransactions()
                manager?.beginTransaction()?.commitAllowingStateLoss()
                PrintFailedDialogFrament(data) { retryPrint(data) }.show(manager, "printFailed")
            }
        }
    }

    /** "Coba Lagi" on the print-failed dialog: the same bytes go again to the same printer. */
    private fun retryPrint(data: EventPrintFailed) {
        val bytes = data.byteArray ?: return
        // Kitchen maps to Dapur, bar to Bar and anything else to Kasir, used only as the label in
        // PrinterInfoDto. A null byteArray means nothing is retried.
        val destination = when (data.printFrom) { Contants.BT_FROM_KITCHEN -> "Dapur"; Contants.BT_FROM_BAR -> "Bar"; else -> "Kasir" }
        PrinterBTExecutor().executeWithStickyPrint(this, data.macAddres.substringBefore('#'), bytes, object : PrinterBluetoothCallback {
            override fun onProgress(load: Boolean) {}
            override fun onFinishPrint(macAddress: String) {}
            override fun rediscoverPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
                discoverBluetoothPrinter(printBytes, macAddress, isAsync)
            }
        }, data.printFrom, PrinterInfoDto(destination, "Bluetooth Sticky/LAN", goposOptions.TMPrinter,
            data.macAddres.contains("AutoCut", true), data.macAddres.contains("AutoDrawer", true)))
    }

    override fun loaderPrintBtCashier(it: EventPrintCashierBTLoader?) {
        // Every loader event restarts the not-responding timeout, and the job it starts is then
        // cancelled inside the UI block unless the event shows the progress dialog.
        handleDialogPrintNotResponding()
        this.runOnUiThread {
            if (it != null) {
                val isShows = it.isShows
                // Any event that hides the loader cancels the timeout. The dismissal and the
                // success alert then wait until the activity is resumed.
                if (isShows != true) jobDialog?.cancel()
                if (isShows == true) {
                    progressDialogKasir?.show()
                } else {
                    lifecycleScope.launchWhenResumed {
                        progressDialogKasir?.dismiss()
                        util.Alert(
                            this@MainActivity,
                            getString(R.string.success_send_cashier),
                            true
                        )
                    }
                }
            }
        }
    }

    /**
     * Same flow as the cashier loader but with the kitchen dialog; the finished event goes to
     * showKitchenPrintResult.
     */
    override fun loaderPrintBtKithen(it: EventPrintKitchenBTLoader?) {
        handleDialogPrintNotResponding()
        this.runOnUiThread {
            if (it != null) {
                val isShows = it.isShows
                if (isShows != true) jobDialog?.cancel()
                if (isShows == true) {
                    progressDialogDapur?.show()
                } else {
                    lifecycleScope.launchWhenResumed {
                        showKitchenPrintResult(it)
                    }
                }
            }
        }
    }

    /**
     * Same flow but with the bar dialog; the finished event goes to loadPrintBtBar.
     */
    override fun loaderPrintBtBar(it: EventPrintBarBTLoader?) {
        handleDialogPrintNotResponding()
        this.runOnUiThread {
            if (it != null) {
                val isShows = it.isShows
                if (isShows != true) jobDialog?.cancel()
                if (isShows == true) {
                    progressDialogBar?.show()
                } else {
                    lifecycleScope.launchWhenResumed {
                        loadPrintBtBar(it)
                    }
                }
            }
        }
    }


    // Closes the print progress dialogs when the printer has not answered within the timeout (seconds)
    private fun handleDialogPrintNotResponding(timeout: Long = 15L) {
        // With the default of 15, the delay is 15000 ms, and it counts only while the activity is
        // resumed; any loader event restarts it.
        jobDialog?.cancel()
        jobDialog = lifecycleScope.launchWhenResumed {
            delay(timeout * 1000)
            runOnUiThread {
                lifecycleScope.launchWhenResumed {
                    progressDialogDapur?.dismiss()
                    progressDialogBar?.dismiss()
                    progressDialogKasir?.dismiss()
                }
            }
        }
    }

    /**
     * Each open-outlet event loads the loyalty programs and their rewards once; an event delivered
     * again is skipped.
     */
    private fun observeEventOpenOutletBtn(){
        OpenOutletActivity.eventLoadLoyaltyDataWhenOpenOutlet.observe(this){
            it.contentIfNotHandled ?: return@observe
            mainPresenter.loadLoyaltyPrograms()
            mainPresenter.loadLoyaltyProgramReward()
        }
    }


    /**
     * Compares class names against the running services. Since API 26, getRunningServices returns
     * only the caller's own services.
     */
    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (runningService in activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName() == runningService.service.getClassName()) {
                return true
            }
        }
        return false
    }

    /**
     * NewVersion shows the update dialog when the broadcast reports a higher version code. Modul
     * reloads the options, refreshes the stock item from the broadcast's module flags (falling
     * back to the stored ones) and notifies cashierFragment.
     */
    override fun onDataUpdateWithIntent(dataTag: String?, intent: Intent?) {
        Log.e("onDataUpdate", "dataTag with intent: $dataTag")
        if (dataTag == "NewVersion") {
            val actualVersionCode =
                packageManager.getPackageInfo(packageName, 0).versionCode
            val newestVersionCode = intent?.getIntExtra("NewestVersionCode", actualVersionCode)
            if (actualVersionCode < newestVersionCode!!) UpdateAvailableDialog(
                        goposOptions,
                        UpdateAvailableDialog.mode_save.ADD,
                        0f,
                        0f
                    ).show(supportFragmentManager, "UPDATE")
        }
        if (dataTag == "Modul") {
            resetGoposOptions()
            val purchaseModule = intent?.getBooleanExtra("PurchaseModule", goposOptions.PurchaseModule)
            val stockModule = intent?.getBooleanExtra("StockModule", goposOptions.StockModule)
            if (purchaseModule != null && stockModule != null) refreshMenu(purchaseModule, stockModule)
            cashierFragment?.modulConfigChanged()
        }
    }

    // Bag Internet Connection
    inner class InternetConnectionReceiver : BroadcastReceiver() {
        /**
         * Handles the upload worker's DATA text. A connection problem shows the offline banner and
         * clears fromWifiOnOff; a connection shows the online banner. Both mark the sync as not
         * yet succeeded, and Sync Succeeded marks it done.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.hasExtra("DATA") == true) {
                val info = intent.getStringExtra("DATA")
                if (info.equals("Internet Connection Problem", ignoreCase = true)) {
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
                    // Example: LastCheckUpdate 10:00 and now 11:30 gives 90 minutes, above 60, so
                    // the dialog shows; at 10:45 it gives 45 and nothing happens. A parse failure
                    // leaves 0, so only an empty LastCheckUpdate can then show it.
                    var diffInMinutes: Long = 0
                    try {
                        val dateStringAPI =
                            dateFormat.parse(goposOptions.LastCheckUpdate).time
                        val dateNow = util.GetTanggalJamNow().Tanggal_yyyy_MM_dd_Jam
                        val dateNowMillis = dateFormat.parse(dateNow).time
                        val diff: Long = dateNowMillis - dateStringAPI
                        diffInMinutes = diff / (60 * 1000)
                    } catch (e: ParseException) {
                        e.printStackTrace()
                    }
                    // The dialog opens only in the foreground, and only if no fragment tagged
                    // UPDATE exists. In the background, an empty edit of serviceShared is applied
                    // instead.
                    if (goposOptions.LastCheckUpdate.equals("")) {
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
        // A drop shows the offline banner and sets fromWifiOnOff. A reconnect shows the online
        // banner only after such a drop, and only once the worker has reported a successful sync.
        val checkConnection = event.state
        if (checkConnection == ConnectivityState.CONNECTED) {
            if (fromWifiOnOff && syncSucceeded) {
                setNotifChangeConnection(true)
            }
        } else {
            setNotifChangeConnection(false)
            fromWifiOnOff = true
        }
    }

    // Menampilkan custom layout ketika connection berubah
    @SuppressLint("ClickableViewAccessibility")
    private fun setNotifChangeConnection(isConnect: Boolean) {
        // Tapping the banner opens ShowNotSyncDialog. The online state hides a visible banner
        // after 3 seconds; the offline state shows it at once.
        findViewById<TextView>(R.id.lblNoConnection).setOnClickListener {
            ShowNotSyncDialog().show(supportFragmentManager, "ShowNotSyncDialog")
        }

        findViewById<TextView>(R.id.lblNoConnection).apply {
            setBackgroundColor(ContextCompat.getColor(this@MainActivity, if (isConnect) R.color.nuta_green else R.color.red))
            text = resources.getString(if (isConnect) R.string.notif_online else R.string.notif_offline)
        }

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
     * Sends a screen event with the outlet, the device, whether this is a resume, and the checked
     * drawer item's title. With nothing checked, the title is the text null, because toString on a
     * null receiver returns that text.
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
            // On a tablet this toggles between children 0 and 1, and goes to 0 when frame1 is blank
            // (the history's activation screen). On a phone it goes to child 1 or 3, depending on isStatus.
            findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild =
                if (findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1 ||
                    supportFragmentManager.findFragmentById(R.id.frame1) is BlankFragment) 0 else 1
        } else {
            if (isStatus) findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
            else findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 3
        }
        // Any activation fragment is removed after the switch.
        supportFragmentManager?.findFragmentByTag("fragment_activation")?.let { fragment ->
            if (fragment is FragmentActivation){
                supportFragmentManager?.beginTransaction()?.remove(fragment)?.commit()
            }
        }
    }

    /**
     * Records showTipsPopup as false. Phones open the notification tab on its tips. Tablets in
     * landscape show the promo dialog and, 500 ms later, its tips; this is skipped when showPromo
     * throws.
     */
    override fun onDialogDismissed() {
        CustomPreference.saveBoolean(this, "showTipsPopup", false)

        if (!isTablet()) {
            findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.selectedItemId = R.id.menu_notifikasi
            findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.menu?.findItem(R.id.menu_notifikasi)?.let { onNavigationItemSelected(it) }

            val fragment = supportFragmentManager.findFragmentByTag("frameNotif")
            if (fragment != null && fragment is NotificationFragment) {
                fragment.switchToTipsTab()
            }
        } else {
            runCatching {
                if (isLandscape()) showPromo()
            }.onSuccess {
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
     * Pager adapter over a plain list. Positions are list indices, setCurrent returns a fragment's
     * index (or -1 when it is absent), and add notifies the pager.
     */
    class AdapterPage internal constructor(fragmentManager: FragmentManager) : FragmentPagerAdapter(
        fragmentManager
    ) {
        var fragments: ArrayList<Fragment> = ArrayList()
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        fun add(fragment: Fragment) {
            fragments.add(fragment)
            notifyDataSetChanged()
        }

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

    /**
     * Acts only when showTipsPopup is true. After 5 seconds, any dialog tagged
     * showAdditionalFeature is dismissed and a new one for the current layout is shown, unless the
     * fragment manager was destroyed in the meantime. A failed cast or dismissal skips the show.
     */
    override fun onDialogShowing() {
        val isAdditionalFeatureShowed = CustomPreference.getBoolean(this, "showTipsPopup")
        if (isAdditionalFeatureShowed) {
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

    /**
     * Tablets open settings through the drawer, and position 2 also needs AllowModul. The position
     * is published on rxBus in every case, even after a refusal. Phones select the menu tab and
     * show the account screen, ignoring the position.
     */
    override fun onGoToSetting(position: Int) {
        if (isTablet()) {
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

            val evenPos = SettingLeftPresenter.EventPositionSidebar(position)
            rxBus.publish(evenPos)
        } else {
            findViewById<BottomNavigationView>(R.id.bottomNavigationView)?.selectedItemId = R.id.menu_menu
            showMenuAkun()
        }
    }

    /**
     * The Epson and close-outlet print callbacks do nothing in this activity.
     */
    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {}

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {}

    override fun closeOutletPrint() {}
}
