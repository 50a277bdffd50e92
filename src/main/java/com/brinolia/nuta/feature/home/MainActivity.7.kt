package com.brinolia.nuta.feature.home

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dialog.AdditionalFeatureDialogInterface
import com.brinolia.nuta.dialog.EditProfilePopup
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.feature.activation.FragmentActivation
import com.brinolia.nuta.feature.closeoutlet.SplashCloseOutletDialog
import com.brinolia.nuta.feature.financephone.EventFinancePhoneDialog
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.feature.profile.ProfileActivity
import com.brinolia.nuta.feature.reportphone.EventReportPhoneDialog
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import com.makeramen.roundedimageview.RoundedImageView
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener
import javax.inject.Inject

// This file holds part of the MainActivity class: the header setup, the lifecycle hooks,
// back-press handling, the exit confirmation, the menu dialogs and the expired-license dialogs.
// Members declared in the other parts that this code uses:
// private fun isNotifPermissionGranted(): Boolean
// private fun openSetting()
// val cashierFragment: CashierFragment
// val cashierPhoneFragment: CashierPhoneFragment
// val reportSellPhoneFragment: ReportSellPhoneFragment
// val reportCategoryPhoneFragment: ReportCategoryPhoneFragment
// val reportAccountPhoneFragment: ReportAccountPhoneFragment
// val financeInPhoneFragment: FinanceInPhoneFragment
// val financeOutPhoneFragment: FinanceOutPhoneFragment
// val stokFragment: StokFragment
// val layoutNotaFragment: LayoutNotaFragment
// fun showBottomNavigation(condition: Boolean)
// fun hideFlayingButton()
// fun cekMasaAktif(): Int
// fun showMenuPengaturan(isStatus: Boolean = false)
// override fun onNavigationItemSelected(item: MenuItem): Boolean
// override fun setMessage(message: String)
// private fun openDrawerLayout()
// override fun onGoToSetting(position: Int)
class MainActivity : BaseActivity(), MainInterface, NavigationView.OnNavigationItemSelectedListener,
    IUpdateListener, ConnectivityChangeListener, PrinterExecution.PrinterExecutionInterface,
    AdditionalFeatureDialogInterface {

    companion object {
        // Dialog bodies shown by checkIsExpired when the license has run out
        private fun showExpiredMessage(activity: MainActivity, message: String) {
            // The dialog is kept in nutaExpiredDialog so the activity holds a reference to the
            // dialog that is on screen.
            activity.nutaExpiredDialog = AlertDialog.Builder(
                ContextThemeWrapper(
                    activity,
                    R.style.AppTheme_AlertDialog
                )
            ).let { builder ->
                builder.setMessage(message)
                builder.setPositiveButton("OK", ::onExpiredMessageOk)
                builder.create()
            }
            // A touch outside does not close it; only the OK button dismisses it.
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
            // Settings page 8 opens when the warning closes by any route, OK or back, while
            // activation is not online.
            if (!activity.activatedOnline) {
                activity.onGoToSetting(8)
            }
        }
    }

    @Inject
    lateinit var mainPresenter: MainPresenter

    private var nutaExpiredDialog: AlertDialog? = null

    override fun destroy() {
        // The presenter may be missing if injection never ran, so the initialization check avoids
        // an UninitializedPropertyAccessException on destroy.
        if (this::mainPresenter.isInitialized) mainPresenter.detachView()
        // Unregisters only a receiver that was actually created, because unregistering one that
        // was never registered throws.
        dataUpdateEvent?.let { unregisterReceiver(it) }
    }

    override fun initInjection() {
        val activityComponent = activityComponent
        activityComponent?.inject(this)
        // Attaching must come after inject(). If activityComponent is null, mainPresenter stays
        // uninitialized and this line throws.
        mainPresenter.attachView(this)
    }

    private var dataUpdateEvent: DataUpdateEvent? = null
    private var activatedOnline: Boolean = false

    fun setHeader() {
        val headerLayout = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        headerLayout.findViewById<ConstraintLayout>(R.id.clLogout).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(v: View) {
                    // confirm dialog
                    this@MainActivity.buildAlertDialog(
                        "Konfirmasi",
                        "Apakah anda yakin untuk Logout?", null, null, false, { d ->
                            d.dismiss()
                            // The "do" extra tells the splash screen to carry out the logout.
                            val doIntent = Intent(this@MainActivity, SplashActivity::class.java)
                            doIntent.putExtra("do", true)
                            startActivity(doIntent)
                        }, null
                    ).show()
                }
            }
        )

        // Phones edit the place name and address in a popup sized to the screen width. Tablets
        // open ProfileActivity from the avatar or the login line instead.
        if (!isTablet) {
            headerLayout.findViewById<TextView>(R.id.tvPlaceName).text = goposOptions.CompanyName
            headerLayout.findViewById<TextView>(R.id.tvPlaceAddress).text =
                goposOptions.CompanyAddress
            headerLayout.findViewById<LinearLayout>(R.id.llPlace).setOnClickListener(
                object : NutaOnClickListener() {
                    override fun onSingleClick(view: View) {
                        val metrics = DisplayMetrics()
                        windowManager.defaultDisplay.getMetrics(metrics)
                        val screenHeight = metrics.heightPixels
                        val screenWidth = metrics.widthPixels

                        editProfilePopup = EditProfilePopup.newInstance(
                            this@MainActivity,
                            screenWidth
                        ).setOnSave { companyName, companyAddress ->
                            headerLayout.findViewById<TextView>(R.id.tvPlaceName).text =
                                companyName
                            headerLayout.findViewById<TextView>(R.id.tvPlaceAddress).text =
                                companyAddress
                        }.setOnDismiss { }
                        // The reference is kept so onActivityResult can pass it results, for
                        // example from a picker launched by the popup.
                        editProfilePopup?.show(view, goposOptions)
                    }
                }
            )
        } else {
            headerLayout.findViewById<RoundedImageView>(R.id.ivAvatarHeader)
                .setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(view: View) {
                        startActivity(Intent(this@MainActivity, ProfileActivity::class.java))
                    }
                })

            headerLayout.findViewById<LinearLayout>(R.id.llLoginAs)
                .setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(view: View) {
                        startActivity(Intent(this@MainActivity, ProfileActivity::class.java))
                    }
                })
        }

        findViewById<ImageView>(R.id.ivMenu).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(view: View) {
                    openDrawerLayout()
                }
            }
        )

        findViewById<ImageView>(R.id.ivOpenMenuGuide).setOnClickListener(
            object : NutaOnClickListener() {
                override fun onSingleClick(view: View) {
                    openDrawerLayout()

                    // The guide overlay is hidden after its first use, once it has opened the
                    // drawer.
                    findViewById<RelativeLayout>(R.id.rlOpenMenuGuide).visibility = View.GONE
                }
            }
        )
    }

    var editProfilePopup: EditProfilePopup? = null
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 3312 returns from the notification permission screen. If the permission is still
        // missing, the user is sent to the settings page again.
        if (requestCode == 3312) {

            if (!isNotifPermissionGranted()) openSetting()
        }
        // Every result is passed on to both the profile popup and the receipt layout fragment.
        // Each one has to skip request codes it does not own.
        editProfilePopup?.shouldHandle(requestCode, resultCode, data)
        layoutNotaFragment.shouldHandle(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        Log.e("Back", "Run Sini Main")
        // While the outlet is closed the back press is consumed and does nothing, because
        // super.onBackPressed() is never called.
        if (isOutletOpen) {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            } else {
                // Picks the fragment that gets the back press from the ViewFlipper child on
                // screen: 1 is the frame1 area, 2 the frame2 area, anything else the main "frame"
                // area.
                var fragment =
                    if (findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
                        if (isTablet) {
                            cashierFragment.resumeEdtSearch()
                        } else {
                            cashierPhoneFragment.resumeEdtSearch()
                        }
                        cashierFragment.resumeEdtSearch()
                        stokFragment.resumeEdtSearch()
                        // A fragment tagged "frame_status" takes the back press ahead of whatever
                        // sits in frame1.
                        if (supportFragmentManager.findFragmentByTag("frame_status") != null) {
                            supportFragmentManager.findFragmentByTag("frame_status")
                        } else {
                            // When frame1 holds a FragmentActivation it is looked up by container
                            // id; otherwise the fragment tagged "frame1" is used.
                            if (supportFragmentManager.findFragmentById(R.id.frame1) !is
                                FragmentActivation
                            ) {
                                supportFragmentManager.findFragmentByTag("frame1")
                            } else {
                                supportFragmentManager.findFragmentById(R.id.frame1)
                            }
                        }
                    } else if (findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 2) {
                        // An activation fragment shown on the second child takes the back press
                        // ahead of the one tagged "frame2".
                        if (supportFragmentManager.findFragmentByTag("fragment_activation")
                            !is FragmentActivation
                        ) {
                            Log.d("logd", "mainActivity: 2")
                            supportFragmentManager.findFragmentByTag("frame2")
                        } else {
                            supportFragmentManager.findFragmentByTag("fragment_activation")
                        }
                    } else {
                        // The first bottom navigation item is checked again only while the license
                        // is usable: billing type 1 with active days left, or billing type 2 with
                        // a top-up balance above the service fee.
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
                        // Fragments without their own back handling, or no fragment found at all,
                        // go straight to the exit confirmation.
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

    fun confirmExit() {
        val activeDays = cekMasaAktif()
        // The limit counts as reached for billing type 1 with zero active days, or billing type 2
        // when the balance is below the fee. A balance exactly equal to the fee is not treated as
        // expired here, yet it also fails the strict check in onBackPressed.
        val isDatabaseExpiredLimit =
            (goposOptions.BillingType == 1 && activeDays == 0) ||
                    (goposOptions.BillingType == 2 &&
                            goposOptions.TopUpBalance < goposOptions.ServiceFee)
        // Exit is offered on the main child, on the second child, or whenever the license limit is
        // reached. From the frame1 area the user is sent back to the cashier menu instead.
        if (findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0 ||
            findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 2 ||
            isDatabaseExpiredLimit
        ) {
            util.Confirm(
                this, "Konfirmasi",
                "Apakah kamu yakin ingin keluar ?", "Ya", "Tidak",
                { dialog, _ ->
                    dialog.dismiss()
                    // finishAffinity() closes every activity of this task. On API levels up to 15
                    // only this activity is finished.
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
            // Marks the cashier item as checked, then runs the normal navigation handler for it so
            // the screen actually switches.
            findViewById<NavigationView>(R.id.nav_view).setCheckedItem(R.id.nav_kasir)
            findViewById<NavigationView>(R.id.nav_view).checkedItem?.let {
                onNavigationItemSelected(it)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The settings action is consumed here without doing anything.
        if (item.itemId == R.id.action_settings) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private var nav_kasir: MenuItem? = null;

    fun showMenuFinance() {
        EventFinancePhoneDialog(object : EventFinancePhoneDialog.EventFinancePhoneInterface{
            override fun onFinanceIn() {
                // Every phone menu entry shows its fragment in frame1 under the tag "frame1" so
                // that onBackPressed can find it again. The bottom navigation and floating button
                // are hidden while it is shown.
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
                // The cloud report URL carries the company ID and registration username as query
                // values, which are not URL-encoded.
                intent.data = Uri.parse(
                    "${getString(R.string.host_backend)}/authentication/loginv2?v=${goposOptions.PerusahaanID}&u=${goposOptions.UsernameRegistrasi}"
                )
                startActivity(intent)
            }

        }).show(supportFragmentManager, "EventReportPhoneDialog")
    }

    fun showMenuOutlet() {
        Log.d("logd", "nav_outlet isTablet:${isTablet} ")
        val bottomSheetDialogFragment = SplashCloseOutletDialog(
            false, isTablet
        )
        bottomSheetDialogFragment.show(supportFragmentManager, "SplashCloseOutletDialog")
    }

}
