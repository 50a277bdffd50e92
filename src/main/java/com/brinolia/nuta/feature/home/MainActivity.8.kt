package com.brinolia.nuta.feature.home

import android.app.AlertDialog
import android.content.Intent
import android.widget.ViewFlipper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dialog.AdditionalFeatureDialogInterface
import com.brinolia.nuta.feature.activation.FragmentActivation
import com.brinolia.nuta.feature.presence.PresenceActivity
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.feature.setting.SettingStatusFragment
import com.brinolia.nuta.model.EventModel.EventActivationStatus
import com.brinolia.nuta.model.IUpdateListener
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener

class MainActivity : BaseActivity(),
    MainInterface,
    NavigationView.OnNavigationItemSelectedListener,
    IUpdateListener,
    ConnectivityChangeListener,
    PrinterExecution.PrinterExecutionInterface,
    AdditionalFeatureDialogInterface {

    private var isStatus : Boolean = false
    private var showDialogBasicVarianChange: Boolean = false

    fun showMenuPengaturan(isStatus: Boolean) {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        if (isTablet()) {
            if (isStatus.not()) {
                // The tag depends on isStatus: "frame1" for the normal settings screen,
                // "frame_status" when it is opened as the status view.
                supportFragmentManager?.beginTransaction()
                    ?.replace(R.id.frame1, settingFragment, "frame1")
                    ?.commit()
                // Runs the commit at once so the fragment is attached before hideFlayingButton
                // runs.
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

    /**
     * Same as showMenuPengaturan, with the settings fragment tagged "frame_status" on tablets.
     */
    fun showMenuPengaturanStatus() {
        showMenuPengaturan(true)
    }

    /**
     * The default argument builds an empty status with 0 and an empty list, so callers may omit
     * it.
     */
    fun showMenuActivation(eventActivationStatus: EventActivationStatus = EventActivationStatus(0, ArrayList())) {
        if (isTablet()) {
            val drawer: DrawerLayout = findViewById(R.id.drawer_layout)
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START)
            }

            // Any existing activation fragment is removed first, so at most one instance carries
            // the "fragment_activation" tag.
            var activationFragment = supportFragmentManager?.findFragmentByTag("fragment_activation")
            if (activationFragment is FragmentActivation) {
                supportFragmentManager?.beginTransaction()?.remove(activationFragment)?.commit()
            }

            // showNext advances the flipper one child, so the frame chosen below depends on which
            // child was showing before this call.
            findViewById<ViewFlipper>(R.id.viewFlipper).showNext()

            supportFragmentManager?.apply {
                // The activation screen goes into frame1 when the flipper now shows child 1, and
                // into frame2 otherwise.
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
            // On phones the activation fragment is tagged "frame2", not "fragment_activation", so
            // this lookup uses that tag.
            var activationFragment = supportFragmentManager?.findFragmentByTag("frame2")
            if (activationFragment is FragmentActivation) {
                supportFragmentManager?.beginTransaction()?.remove(activationFragment)?.commit()
            }

            // Records whether the flipper was on any child other than 3 before this call moves it
            // to child 2.
            isStatus = findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild != 3

            findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
            supportFragmentManager?.beginTransaction()?.replace(
                R.id.frame2,
                FragmentActivation.newInstance(eventActivationStatus),
                "frame2"
            )?.addToBackStack(null)?.commit()

            showBottomNavigation(true)
        }
        // Runs every transaction committed above at once, on both the tablet and the phone branch.
        supportFragmentManager?.executePendingTransactions()
        hideFlayingButton()
    }

    fun showMenuActivationStatus(isTransaction: Boolean = false) {
        val fragmentStatus = supportFragmentManager.findFragmentByTag("frame_status") as FragmentActivation
    }

    fun showMenuPrinter() {
        // Each settings page sets child 1 and then replaces frame1 under the tag "frame1", so only
        // one of these pages is present at a time.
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

    fun showMenuAkun() {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        supportFragmentManager?.let {
            // Shows the same fragment as showMenuCompanyAccount, but this call also shows the
            // bottom navigation.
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

    fun showMenuStatus() {
        findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        supportFragmentManager?.let {
            // A new SettingStatusFragment is created on every call, unlike the other menus, which
            // reuse held fragments.
            it.beginTransaction()
                .replace(R.id.frame1, SettingStatusFragment(), "frame1").commit()
        }
        supportFragmentManager?.executePendingTransactions()
    }

    fun showDialogBasicVarianChange() {
        // The flag is cleared before the dialog is built, so each time it is set the dialog is
        // shown at most once.
        if (showDialogBasicVarianChange) {
            showDialogBasicVarianChange = false
            var basicVarianChange = AlertDialog.Builder(this).create()
            basicVarianChange.setTitle("")
            basicVarianChange.setMessage("Data Device Telah Berubah\nSilahkan Mengulang Proses Aktivasi")
            // Pressing OK replaces frame1 with a new SettingStatusFragment through showMenuStatus.
            basicVarianChange.setButton("OK") { dialog, which ->
                showMenuStatus()
            }
            basicVarianChange.show()
        }
    }

    fun showMenuHistoryActivation() {
        // Tablets show this history in frame2 on flipper child 2; phones show it in frame1 on
        // child 1.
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
        // Only phones show the bottom navigation here.
        if (isTablet().not())
            showBottomNavigation(true)

        supportFragmentManager?.executePendingTransactions()


    }

    private fun showMenuAttendance() {
        // Attendance opens as a separate activity, not as a fragment inside the flipper.
        startActivity(Intent(this, PresenceActivity::class.java))
    }
}
