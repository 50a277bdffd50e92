package com.brinolia.nuta.feature.home

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.installations.FirebaseInstallations
import com.brinolia.nuta.LauncherActivity
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.AdditionalFeatureDialogInterface
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.uiSubscribe
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.closeoutlet.SplashCloseOutletDialog
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.model.MySharedPreference
import com.brinolia.nuta.service.UploadWorker
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import okhttp3.ResponseBody
import org.json.JSONObject

class MainActivity : BaseActivity(), MainInterface, NavigationView.OnNavigationItemSelectedListener,
    IUpdateListener, ConnectivityChangeListener,
    PrinterExecution.PrinterExecutionInterface,
    AdditionalFeatureDialogInterface {

    private var activatedOnline = false
    private var mIsInForegroundMode = false
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when {
                intent.action == "delete_user" -> {
                }
                intent.action == "change_user" -> {
                    runOnUiThread {
                    }
                }
            }
        }
    }

    override fun onResume() {
        applyRestriction(LoginHelper.getInstance().user)
        LoginHelper.getInstance().user?.let {
            applyRestriction(it)
        } ?: run {
            startActivity(Intent(this, LauncherActivity::class.java))
            finish()
        }

        val options = GoposOptions().getOptions(this)

        // The date-allowance check runs only when differing dates are not allowed, which is a
        // value of 0.
        if (options.AllowDifferentDate == 0) {
            checkDiffrentDatesAllowance(options)
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction("change_user")
        intentFilter.addAction("delete_user")
        // Both user-change actions are delivered through the local broadcast manager, so only this
        // app's broadcasts reach the receiver.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(mMessageReceiver, intentFilter)

        mIsInForegroundMode = true

        Log.e("NotifikasiDialog", _isOutletOpen.toString())

        // The log line above shows the previous value, before this refresh.
        _isOutletOpen = isOutletOpen()
        Log.e("mainactivityresume", "IsOutletOpen : $_isOutletOpen splashCloseOutletDialog shown? : ${SplashCloseOutletDialog.isShowing()}")

        val splashOpenOutletDialogTag = "SplashOpenOutletDialog"
        val splashOpenOutletDialogFragment = supportFragmentManager.findFragmentByTag(splashOpenOutletDialogTag)
        val isSplashOpenOutletDialogShown = splashOpenOutletDialogFragment != null

        val splashCloseOutletDialogTag = "SplashCloseOutletDialog"
        val splashCloseOutletDialogFragment = supportFragmentManager.findFragmentByTag(splashCloseOutletDialogTag)
        val isSplashCloseOutletDialogShown = splashCloseOutletDialogFragment != null

        // The close-outlet dialog is shown under the open-outlet tag, which the lookup above
        // searches. A later resume therefore finds it and does not stack a second copy.
        if (!isOutletOpen() && !isSplashOpenOutletDialogShown && !isSplashCloseOutletDialogShown) {
            splashCloseOutletDialog.show(supportFragmentManager, "SplashOpenOutletDialog")
        } else {
            val sessionManager = SessionManager(this)
            val navigationView = findViewById<NavigationView>(R.id.nav_view)
            val header = navigationView.getHeaderView(0)
            val tvEmail = header.findViewById<TextView>(R.id.tvEmail)
            // The header text carries a fixed prefix before the account name. Stripping it,
            // ignoring case, yields the key checked in SessionManager to decide whether the menu
            // guide was already seen.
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

        // Registration repeats on every resume until the server answers with status "ok".
        if (!mySharedPreference.hasUserSubscribeToNotification()) {
            checkAndSendToken(mySharedPreference)
        }

        setTableFeature()

        pushEventScreen(true)

        try {
            registerReceiver(InternetConnectionReceiver(), IntentFilter("com.brinolia.nutaresto.uploadworker.broadcast"))
        } catch (e: Exception) {
        }

        // launchWhenResumed suspends while the activity is paused, so the 5 s delay only counts
        // resumed time. The block is dropped if the activity is destroyed first.
        lifecycleScope.launchWhenResumed {
            delay(5000)
            startWorker()
        }
    }

    private fun checkDiffrentDatesAllowance(options: GoposOptions) {
        lifecycleScope.launchWhenResumed {
            mainPresenter.checkDiffrentDatesAllowance(
                    options,
                    DatesAllowanceAccepted(this@MainActivity),
                    DatesAllowanceDeclined(this@MainActivity))
        }
    }

    fun startWorker() {
        val request = PeriodicWorkRequest.Builder(UploadWorker::class.java, 1, TimeUnit.SECONDS)
                .setConstraints(Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
                        .build())
                .build()
        // REPLACE means each resume cancels the existing "sync_work" schedule and installs a fresh
        // one, never a second parallel one.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("sync_work", ExistingPeriodicWorkPolicy.REPLACE, request)
    }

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

                        // A successful task with a null id ends without storing or sending
                        // anything, so the next resume tries again.
                        val firebaseAppID = it.result ?: return@addOnCompleteListener

                        Log.e("New Token", firebaseAppID)

                        // Storing the id first makes the next call take the stored-token branch
                        // instead of asking Firebase again.
                        mySharedPreference.token = firebaseAppID

                        sendTokenToServer(
                                firebaseAppID,
                                getGoposOptions().OutletID.toString(),
                                getGoposOptions().DeviceNo.toString())
                    }
        }
    }

    private var pleaseShowInfoPromo = false
    private val SendTokenToServerSuccess: (ResponseBody) -> Unit = {
        it.source().toString()
        try {
            val json = JSONObject(it.string())
            // The subscription is recorded only for status "ok". A parse error or any other status
            // leaves it unset so the check runs again.
            if (json.getString("status") == "ok") {
                MySharedPreference(this).saveNotificationSubscription(true)
            }
        } catch (e: Exception) {
            Log.e("MainActivity", "Registrasi Firebase Error : $e")

            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
    private val SendTokenToServerError = { error: Throwable ->
    }

    override fun onPostResume() {
        super.onPostResume()

        // The flag is cleared even on phones, where no promo is shown, so the request is used at
        // most once.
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

    private var _isOutletOpen = false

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
                        // Settings screen 8 is opened only when the device was not activated
                        // online.
                        onGoToSetting(8)
                    }
                }
                .setCancelable(true)
                .create()
        // The dialog can still be dismissed with Back, since it is cancelable, but not by tapping
        // outside it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // Every way of closing the dialog returns the bottom navigation to the menu tab.
        dialog.setOnDismissListener {
            val bottomDialog = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
            bottomDialog?.selectedItemId = R.id.menu_menu
        }
    }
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
                                    // Only the exact string "true" counts as trial. Any other
                                    // value, including "True", leaves isTestNew false.
                                    if (data.getString("IsTrial") == "true") {
                                        isTestNew = true
                                    }
                                    // The stored expiry is kept encrypted, so it is decrypted
                                    // before comparing with the server value. Options are saved
                                    // only when trial flag, expiry or table-feature date differ,
                                    // which avoids a write on every check.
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
                            // The expiry check runs after both a successful and a failed parse, so
                            // the warning still appears using the locally stored date.
                            checkIsExpired()

                        },
                        {
                            it.toString()
                            // The network-error path also falls back to the locally stored expiry.
                            checkIsExpired()

                            Log.e("MainActivity", "GetTglExpired Error2 : $it")
                        }
                )
    }

    // Remaining days of the active period, never below zero
    fun cekMasaAktif() : Int {
        val goposOption = GoposOptions().getOptions(this)

        val expiredDate = util.decrypt(this, goposOption.expired)

        // The date is parsed as yyyy-MM-dd in the device's default time zone, at midnight starting
        // that day.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val date = dateFormat.parse(expiredDate)
        val now = Calendar.getInstance()
        val diff = date.time - now.time.time

        // Whole hours left until the expiry date's midnight, truncated toward zero. Any gap from
        // just under minus one hour to just under plus one hour gives 0 and counts as "ends
        // today".
        val hours = (diff / (1000 * 60 * 60)).toInt()

        return if (hours == 0) {
            val sisaHari = 0
            maxOf(0, sisaHari)
        } else {
            // Whole days truncated, then plus one so a partly used day still counts. For example,
            // 30 hours left gives 1 + 1 = 2, and 25 hours past gives -1 + 1 = 0.
            val sisaHari = (diff / (1000 * 60 * 60 * 24)).toInt() + 1
            // The clamp turns anything further past expiry into 0, so callers never see a negative
            // count.
            maxOf(0, sisaHari)
        }
    }

    fun checkIsExpired() {
        if (sevenDaysWarning()) {
            val expiredDate = util.decrypt(this, getGoposOptions().expired)

            val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = dateFormat.parse(expiredDate)
            val now = Calendar.getInstance()
            val diff = date.time - now.time.time

            // Same hour and day arithmetic as cekMasaAktif, but with no clamp here. This branch is
            // only reached when sevenDaysWarning() holds.
            val hours = (diff / (1000 * 60 * 60)).toInt()

            var sisaHari: Int
            if (hours == 0) {
                sisaHari = 0
            } else {
                sisaHari = (diff / (1000 * 60 * 60 * 24)).toInt() + 1
            }

            var message = "\nSilahkan aktivasi melalui nutacloud."

            // A value of 0 also covers the last hour before and after midnight of the expiry date.
            if (sisaHari == 0) {
                message = "Masa aktif nutaposmu berakhir hari ini.$message"
            } else {
                message = "$sisaHari hari lagi masa aktif Nutapos akan berakhir.$message"
            }

            // Posting to the drawer layout defers the dialog until the view hierarchy is attached
            // and laid out.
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
}
