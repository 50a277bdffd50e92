package com.brinolia.nuta.feature.home

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.MenuItem
import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.lifecycleScope
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseApplication
import com.brinolia.nuta.dataclass.MasterItemNotDownloaded
import com.brinolia.nuta.dialog.AdditionalFeatureDialogInterface
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.closeoutlet.OpenOutletActivity
import com.brinolia.nuta.feature.menu.MenuFragment
import com.brinolia.nuta.feature.notifikasi.NotificationFragment
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.feature.setting.SettingCopyDataActivity
import com.brinolia.nuta.feature.settingphone.SettingPhoneFragment
import com.brinolia.nuta.model.EventModel.EventPrintBarBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintCashierBTLoader
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.model.EventModel.EventPrintKitchenBTLoader
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.service.InstanceWorker
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.ProgressDialogUtil
import com.brinolia.nuta.utils.util
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class MainActivity : BaseActivity(),MainInterface, NavigationView.OnNavigationItemSelectedListener, IUpdateListener,
    ConnectivityChangeListener, PrinterExecution.PrinterExecutionInterface, AdditionalFeatureDialogInterface {

    private var mIsInForegroundMode: Boolean = false

    var shouldLogout: Boolean = false

    private var userLite: Boolean = false
    lateinit var menuFragment: MenuFragment
    lateinit var settingPhoneFragment: SettingPhoneFragment
    var progressDialogKasir: ProgressDialog? = null
    var progressDialogDapur: ProgressDialog? = null
    var progressDialogBar: ProgressDialog? = null

    private var checkStockLoader: ProgressDialogUtil? = null

    private var jobDialog: Job? = null

    private var nav_attendance: MenuItem? = null

    private var activatedOnline = false

    private var nutaExpiredDialog: AlertDialog? = null


    fun isActivated(): Boolean {
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        try {
            // Only a ParseException returns false; the stored value is decrypted before parsing,
            // so an unreadable date counts as not activated.
            val expiredDate = formatter.parse(util.decrypt(this, goposOptions.expired))
            val calendar = Calendar.getInstance().apply { time = expiredDate }
            calendar.add(Calendar.DATE, 1)
            val expired = calendar.time
            // The expiry date stays valid for its whole day: one day is added, so a stored date of
            // 2024-03-10 is still active until 2024-03-11 00:00 local time.
            return Calendar.getInstance().time.after(expired).not()
        } catch (e: ParseException) {
            e.printStackTrace()
            return false
        }
    }

    override fun onDataUpdate(dataTag: String?, dataMessage: String?) {
        Log.e("onDataUpdate", "dataTag: $dataTag")
        if (dataTag != null) {
            when (dataTag) {
                "Modul" -> {
                    if(isTablet()){
                        // Menu and settings refresh waits for resume so fragment views exist; the
                        // phone path checks isResumed directly and skips stopped fragments.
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
                        // A background change to the logged-in user's own record only flags a
                        // logout; the flag is set only when this is not the lite user and the
                        // refreshed user has lost user-and-rights access (AllowUserDanHakAkses ==
                        // 0).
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
                            // In the foreground the message is compared against UserID, while the
                            // background check uses RealUserID; both branches only log.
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
                    // The promo view is refreshed only on tablets, but the notification refresh
                    // event is always posted.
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

        // Handled outside the when above, so "Aktivasi" runs even though it has no case there; it
        // runs on the UI thread because it dismisses and shows dialogs.
        if (dataTag == "Aktivasi") {
            runOnUiThread {
                goposOptions.isTrial = false
                goposOptions.kodeBooking = ""
                // The new expiry date is stored encrypted, matching the decrypt step in
                // isActivated.
                goposOptions.tglExpired = util.encrypt(this, dataMessage)
                if (goposOptions.DiningTable) {
                    goposOptions.FiturMejaAktifSampai = dataMessage
                }
                activatedOnline = true
                // Any open expiry dialog is closed and released before the success dialog is
                // shown, so the two never stay on screen together.
                nutaExpiredDialog?.dismiss()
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
        // Runs for every update, including a null tag.
        InstanceWorker.startWorker(this)


    }

    override fun pleaseCopySelfOutlet(m: MasterItemNotDownloaded) {
        val intent = Intent(this, SettingCopyDataActivity::class.java)
            .putExtra("data", "importitemhistorydetail")
            .putExtra("historyID", "${m.ItemID}")
        startActivity(intent)
    }

    override fun loaderStockCheck(enableDisableLoading: Boolean) {
        // Loader changes are applied only while resumed, so an update sent while paused is held
        // until the activity resumes.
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
            // printFrom 2 is the kitchen printer; every other value, including null, is reported
            // as the bar printer.
            when (data?.printFrom) {
                2 -> {
                    // An empty sale number becomes null so the message leaves out the number and
                    // its trailing comma.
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
            lifecycleScope.launchWhenResumed {
                val manager = supportFragmentManager
                // Pending fragment transactions are flushed before the dialog is shown; the empty
                // commit allows state loss so it cannot throw after state is saved.
                manager?.executePendingTransactions()
                manager?.beginTransaction()?.commitAllowingStateLoss()
                PrintFailedDialogFrament(data) { retryPrint(data) }.show(manager, "printFailed")
            }
        }
    }

    override fun loaderPrintBtCashier(it: EventPrintCashierBTLoader?) {
        // Every loader event restarts the not-responding timeout, and the job it starts is then
        // cancelled inside the UI block. The timeout only survives when the event is null.
        handleDialogPrintNotResponding()
        this.runOnUiThread {
            if (it != null) {
                val isShows = it.isShows
                jobDialog?.cancel()
                if (isShows == true) {
                    progressDialogKasir?.show()
                } else {
                    // The success alert waits until the activity is resumed, so it is not shown
                    // over a paused screen.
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

    override fun loaderPrintBtKithen(it: EventPrintKitchenBTLoader?) {
        handleDialogPrintNotResponding()
        this.runOnUiThread {
            if (it != null) {
                val isShows = it.isShows
                jobDialog?.cancel()
                if (isShows == true) {
                    progressDialogDapur?.show()
                } else {
                    lifecycleScope.launchWhenResumed {
                        progressDialogDapur?.dismiss()
                        // A floor of -1 means no table, so the alert leaves out the table line.
                        if (it.floor != -1) {
                            util.Alert(
                                this@MainActivity, """
                         ${getString(R.string.success_send_kitchen)}
                          Meja ${if (goposOptions.UseFloorSection || goposOptions.EnableFloorSectionOrder) returnTextAreaTable(it.floor, it.AreaId, it.noMeja) else it.noMeja}.
                          """.trimIndent(), true
                            )
                        } else {
                            util.Alert(
                                this@MainActivity, """
                         ${getString(R.string.success_send_kitchen)}
                         """.trimIndent(), true
                            )
                        }

                    }
                }
            }
        }
    }

    override fun loaderPrintBtBar(it: EventPrintBarBTLoader?) {
        handleDialogPrintNotResponding()
        this.runOnUiThread {
            if (it != null) {
                val isShows = it.isShows
                jobDialog?.cancel()
                if (isShows == true) {
                    progressDialogBar?.show()
                } else {
                    lifecycleScope.launchWhenResumed {
                        progressDialogBar?.dismiss()
                        // Same table rules as the kitchen loader, using the bar success text.
                        if (it.floor != -1) {
                            util.Alert(
                                this@MainActivity, """
                         ${getString(R.string.success_send_bar)}
                          Meja ${if (goposOptions.UseFloorSection || goposOptions.EnableFloorSectionOrder) returnTextAreaTable(it.floor, it.AreaId, it.noMeja) else it.noMeja}.
                          """.trimIndent(), true
                            )
                        } else {
                            util.Alert(
                                this@MainActivity, """
                         ${getString(R.string.success_send_bar)}
                         """.trimIndent(), true
                            )
                        }

                    }
                }
            }
        }
    }


    // Closes the print progress dialogs when the printer has not answered within the timeout (seconds)
    private fun handleDialogPrintNotResponding(timeout: Long = 15L) {
        // Only one timeout runs at a time: starting a new one cancels the previous job.
        jobDialog?.cancel()
        jobDialog = lifecycleScope.launchWhenResumed {
            // The timeout is given in seconds; the default of 15 waits 15000 ms.
            delay(timeout * 1000)
            runOnUiThread {
                // Dismissing is again deferred until resumed, so a timeout that ends while paused
                // takes effect on return.
                lifecycleScope.launchWhenResumed {
                    progressDialogDapur?.dismiss()
                    progressDialogBar?.dismiss()
                    progressDialogKasir?.dismiss()
                }
            }
        }
    }

    private fun observeEventOpenOutletBtn(){
        OpenOutletActivity.eventLoadLoyaltyDataWhenOpenOutlet.observe(this){
            // The event is consumed once, so loyalty data is not reloaded again when the activity
            // re-subscribes to the same event.
            it.contentIfNotHandled ?: return@observe
            mainPresenter.loadLoyaltyPrograms()
            mainPresenter.loadLoyaltyProgramReward()
        }
    }


    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // getRunningServices is limited on newer Android versions and may list only this app's own
        // services.
        for (runningService in activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName() == runningService.service.getClassName()) {
                return true
            }
        }
        return false
    }


}
