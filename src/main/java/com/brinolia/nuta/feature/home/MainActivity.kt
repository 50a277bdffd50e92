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

class MainActivity : BaseActivity(),
    MainInterface,
    NavigationView.OnNavigationItemSelectedListener,
    IUpdateListener,
    ConnectivityChangeListener,
    PrinterExecution.PrinterExecutionInterface,
    AdditionalFeatureDialogInterface {

    @Inject
    lateinit var ws: InterfaceWS
    @Inject
    lateinit var backendService: InterfaceBackend
    @Inject
    lateinit var interfaceCRM: InterfaceCRM
    @Inject
    lateinit var rxBus: RxBus

    lateinit var historyFragment: HistoryFragment
    lateinit var historyPhoneFragment: HistoryPhoneFragment
    lateinit var cashierFragment: CashierFragment
    lateinit var cashierPhoneFragment: CashierPhoneFragment
    lateinit var reportCategoryPhoneFragment: ReportCategoryPhoneFragment
    lateinit var reportSellPhoneFragment: ReportSellPhoneFragment
    lateinit var reportAccountPhoneFragment: ReportAccountPhoneFragment
    private var _isOutletOpen = false

    private var dataUpdateEvent: DataUpdateEvent? = null

    private var jobDialog: Job? = null

    private var activatedOnline = false
    private var showDialogBasicVarianChange = true

    /**
     * Delay in milliseconds, 500 ms.
     */
    val DIALOG_TIME = 500L

    private var featureItem = mutableListOf<FeatureItem>()

    private var lastBytes: ByteArray? = null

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

    private var nutaExpiredDialog: android.app.AlertDialog? = null

    lateinit var settingMenuPhoneFragment: SettingMenuPhoneFragment
    lateinit var settingSupportFragment: SettingSupportFragment

    lateinit var settingPrintFragment: SettingPrintFragment
    lateinit var companyAccountFragment: CompanyAccountFragment
    lateinit var applicationAccountFragment: ApplicationAccountFragment

    private var cContainer: ChatHeadContainer<String>? = null
    lateinit var adapter: AdapterPage
    lateinit var closeOutletPhone: CloseOutletPhone

    var progressDialogBar: ProgressDialog? = null
    var progressDialogDapur: ProgressDialog? = null
    var progressDialogKasir: ProgressDialog? = null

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
    private var isStatus = false

    private var fromWifiOnOff = false
    var shouldLogout = false

    private var checkStockLoader: ProgressDialogUtil? = null

    private var mIsInForegroundMode = false

    private var pleaseShowInfoPromo = false

    private var userLite = false

    private var syncSucceeded = true

    /**
     * Starts empty and is logged with each payment result.
     */
    private var id_pesanan = ""

    var blockingAlert: android.app.AlertDialog? = null

    @Inject
    lateinit var mainPresenter: MainPresenter
    var editProfilePopup : EditProfilePopup? = null

    /**
     * Registered as a property initializer, so the launcher exists before the activity reaches
     * STARTED; registering it later from a click handler would throw. Only RESULT_OK with non-null
     * data reaches handleLauncherMidResult, and any other code is only logged.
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
                // The handler is deferred until the activity is resumed, so it never runs while
                // the result arrives during a stopped state; the logged transaction fields are not
                // passed to it, only the activity.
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
     * Any broadcast this receiver gets shows a non-cancelable confirmation; the action
     * "delete_user" swaps in the delete-account message, and every other action uses the
     * change-account message.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.e("INTENT_", "onReceive: ${intent.action}")
            var message = getString(R.string.message_change_account)
            if (intent.action == "delete_user") {
                message = getString(R.string.message_delete_account)
            }
            val mainActivity = this@MainActivity
            // isCancelable is false and the negative label is empty, so OK through
            // messageConfirmAction is the only way out of the dialog.
            buildAlertDialog(
                context = mainActivity,
                title = getString(R.string.konfirmasi),
                message = message,
                actionPositif = "OK",
                actionNegatif = "",
                isCancelable = false,
                positifAction = messageConfirmAction(mainActivity)
            ).show()
        }
    }


    /**
     * Built lazily so isTablet() is evaluated only on first use, after the activity has a context,
     * and the same dialog instance is reused afterwards.
     */
    private val splashCloseOutletDialog: SplashCloseOutletDialog by lazy {
        SplashCloseOutletDialog(
            false,
            this.isTablet()
        )
    }

    private var listPendingSale = ArrayList<Sale>()

    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // versionCode is compared as an int; when the broadcast lacks "NewestVersionCode" the
            // default equals the current version, so no dialog is shown.
            val mInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            val currentVersion = mInfo.versionCode
            val newestVersion =
                intent.getIntExtra("NewestVersionCode", currentVersion)
            // The dialog opens only for a strictly newer code; an equal or older code does
            // nothing.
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
     * Promo broadcasts are ignored on non-tablet devices.
     */
    private val promoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isTablet()) {
                showPromo()
            }
        }
    }


    /**
     * Returns false as soon as one listed permission is not granted; with the single
     * POST_NOTIFICATIONS entry this is a plain check of that permission.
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

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 3312 is shared by the runtime request and the settings screen launch, so it identifies
        // notification-permission flows only.
        if (requestCode == 3312) {
            // When the user still refuses after the system prompt, the only remaining route is the
            // app details screen, since the prompt may no longer appear.
            if (!isNotifPermissionGranted()) {
                openSetting()
            }
        }
    }

    private fun requestNotifPermission() {
        // The rationale flag is true after an earlier denial without "don't ask again"; the
        // explanation dialog is shown first and requests the permission from its button, otherwise
        // the request goes straight to the system.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
            showProminentDialog()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 3312)
        }
    }

    private fun showProminentDialog() {
        // Not cancelable, so the user must press the button, which repeats the runtime request
        // with the same 3312 code.
        alertDialogWithCallback(this, "konfirmasi", "Membutuhkan Izin Notifikasi!, harap berikan izin notifikasi", {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 3312)
        }, null, false, "Buka Pengaturan")
    }

    private fun openSetting() {
        alertDialogWithCallback(this, "konfirmasi", "Membutuhkan Izin Notifikasi!, aktifkan melalui pengaturan.", {
            // The package URI opens this app's own details page, where notifications can be
            // enabled by hand.
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            )
            startActivityForResult(intent, 3312)
        }, null, false, "Buka Pengaturan")
    }


}
