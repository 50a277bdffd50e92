package com.brinolia.nuta.feature.home

import android.view.MenuItem
import android.widget.ViewFlipper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dialog.AdditionalFeatureDialogInterface
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.zplesac.connectionbuddy.interfaces.ConnectivityChangeListener
import java.util.ArrayList

class MainActivity : BaseActivity(),
    MainInterface,
    NavigationView.OnNavigationItemSelectedListener,
    IUpdateListener, ConnectivityChangeListener, PrinterExecution.PrinterExecutionInterface, AdditionalFeatureDialogInterface {

    private var listPendingSale = ArrayList<Sale>()

    private lateinit var nav_pengaturan: MenuItem
    private lateinit var nav_laporan: MenuItem
    private lateinit var nav_outlet: MenuItem
    private lateinit var nav_kasir: MenuItem
    private lateinit var nav_keuangan: MenuItem
    private lateinit var nav_penjualan: MenuItem
    private lateinit var nav_attendance: MenuItem


    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.nav_pengaturan -> {
                showMenuPengaturan()
            }

            R.id.nav_attendance -> {
                // Navigation is blocked whenever the default cash account has an empty
                // AccountName. The dialog's only action goes to settings with argument 8.
                if (MasterCashBankAccount.getDefaultCashAccount(this).AccountName == "") {
                    buildAlertDialog(
                        title = getString(R.string.konfirmasi),
                        message = getString(R.string.perangkat_sudah_dihapus),
                        labelPositiveButton = getString(R.string.ok),
                        labelNegativeButton = "",
                        onPositiveButtonClicked = {
                            onGoToSetting(8)
                        }
                    ).show()
                    // Returning false here skips the closeDrawer call at the end, so the drawer
                    // stays open and the item is not marked selected while the dialog is shown.
                    // Every guarded branch below follows the same pattern.
                    return false
                }
                showMenuAttendance()
            }

            R.id.nav_outlet -> {
                if (MasterCashBankAccount.getDefaultCashAccount(this).AccountName == "") {
                    buildAlertDialog(
                        title = getString(R.string.konfirmasi),
                        message = getString(R.string.perangkat_sudah_dihapus),
                        labelPositiveButton = getString(R.string.ok),
                        labelNegativeButton = "",
                        onPositiveButtonClicked = {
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
                        labelPositiveButton = getString(R.string.ok),
                        labelNegativeButton = "",
                        onPositiveButtonClicked = {
                            onGoToSetting(8)
                        }
                    ).show()
                    return false
                }


                // On tablets the finance screen is shown inside the flipper's child 1 through
                // frame1, and the floating button is hidden. Phones open it with showMenuFinance
                // instead.
                if (isTablet()) {
                    findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    supportFragmentManager?.beginTransaction()
                        ?.replace(R.id.frame1, getFinanceFragment(), "frame1")?.commit()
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
                        labelPositiveButton = getString(R.string.ok),
                        labelNegativeButton = "",
                        onPositiveButtonClicked = {
                            onGoToSetting(8)
                        }
                    ).show()
                    return false
                }

                if (isTablet()) {
                    findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
                    supportFragmentManager?.beginTransaction()
                        ?.replace(R.id.frame1, getReportFragment(), "frame1")?.commit()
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
                        labelPositiveButton = getString(R.string.ok),
                        labelNegativeButton = "",
                        onPositiveButtonClicked = {
                            onGoToSetting(8)
                        }
                    ).show()
                    return false
                }

                // The user is re-read here instead of using a cached copy, so permission changes
                // made since login are honoured.
                val refreshedUser =
                    LoginHelper.getInstance().refresedLoggedUser(this)
                // All three permissions must be set together; losing any one of them blocks the
                // sales history screen.
                if (refreshedUser.AllowBayar.toBoolean()
                    && refreshedUser.AllowRiwayatPenjualan.toBoolean()
                    && refreshedUser.AllowDaftarPenjualan.toBoolean()
                ) {
                    // History uses flipper child 2, with frame1 blanked and frame2 holding the
                    // history fragment.
                    findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 2
                    supportFragmentManager?.beginTransaction()
                        ?.replace(R.id.frame1, getBlankFragment(), "frame1")
                        ?.replace(R.id.frame2, getHistoryFragment(), "frame2")?.commit()
                    // Pending transactions are flushed first so that the history fragment placed
                    // in frame2 is attached before clearSale is called on it; if it ran before the
                    // commit took effect, the call would hit a fragment that is not yet in the
                    // container.
                    supportFragmentManager?.executePendingTransactions()
                    getHistoryFragment().clearSale()
                    hideFlayingButton()
                } else {
                    var strSetting =
                        "Silakan login pakai akun lain atau nyalakan melalui menu Pengaturan > User dan Hak Akses"
                    // The hint differs by device: tablets point to the in-app settings path,
                    // phones to the web menu. The phone text uses non-breaking spaces so the menu
                    // name does not wrap.
                    if (!isTablet()) strSetting =
                        "Silakan login pakai akun lain atau nyalakan akses melalui website nutacloud\u00a0menu\u00a0User\u00a0Apps"
                    setMessage(getString(R.string.msg_history_restricted) + "\n" + strSetting)
                    // Returning false keeps the drawer open and the item unselected after the
                    // restriction message is shown.
                    return false
                }
            }

            R.id.nav_stock -> {
                if (MasterCashBankAccount.getDefaultCashAccount(this).AccountName == "") {
                    buildAlertDialog(
                        title = getString(R.string.konfirmasi),
                        message = getString(R.string.perangkat_sudah_dihapus),
                        labelPositiveButton = getString(R.string.ok),
                        labelNegativeButton = "",
                        onPositiveButtonClicked = {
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
                        labelPositiveButton = getString(R.string.ok),
                        labelNegativeButton = "",
                        onPositiveButtonClicked = {
                            onGoToSetting(8)
                        }
                    ).show()
                    return false
                }

                // frame1 is blanked before returning to flipper child 0, so a finance, report or
                // history fragment left there is removed.
                supportFragmentManager?.beginTransaction()
                    ?.replace(R.id.frame1, getBlankFragment(), "frame1")?.commit()

                findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 0
                // Pending sales kept in listPendingSale are handed back to the cashier view each
                // time it is reopened.
                pendingSale(listPendingSale)
                // This flush makes the blank fragment replace in frame1 complete before the
                // cashier fragment is asked to switch to its item list and resume its search
                // field.
                supportFragmentManager?.executePendingTransactions()
                if (isTablet()) {
                    getCashierFragment().changeToListItemFragment()
                    getCashierFragment().resumeEdtSearch()
                } else {
                    getCashierPhoneFragment().changeToListItemFragment()
                    getCashierPhoneFragment().resumeEdtSearch()
                }
            }
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }


    /**
     * The drawer open is sent through at most one of the two blocks below, because one requires
     * TMPrinter == 4 and the other TMPrinter != 4. Nothing is sent when UseBluetoothPrinter is
     * false.
     */
    fun bukaLaci() {
        val op = GoposOptions().getOptions(this)


        if (op.UseBluetoothPrinter && op.TMPrinter == 4) {
            // Command bytes for this printer type come from getBytesOpenDrawer. The other branch
            // uses getBytesOpenDrawerBluePrint.
            val PrinterByte = GenerateSaleBytes().getBytesOpenDrawer(op, this)


            // An address containing "LAN" always takes the sticky path, even when no sticky
            // Bluetooth connection is active.
            if (PrinterBTExecutor().isStickyConnection(this) || op.PrinterMacAddress.contains("LAN")) {
                executWithStickyPrinter(op, PrinterByte, "Kasir")
            } else {
                // The callback is registered before executePrintUsingBT so that this activity
                // receives the result of the job.
                PrintExecutionUtils.setBTInterfaceCallback(this)
                // isCanceledJob and isOpenDrawer are both true, so the call is marked as a drawer
                // pulse and not as a receipt print.
                PrintExecutionUtils.executePrintUsingBT(
                        isCanceledJob = true,
                        context = this,
                        addr = op.PrinterMacAddress.substringBefore('#'),
                        printBytes = PrinterByte,
                        isOpenDrawer = true,
                        printerInfo = PrinterInfoDto(
                                "Kasir",
                                "Bluetooth",
                                op.TMPrinter,
                                op.PrinterMacAddress.contains("AutoCut", true),
                                op.PrinterMacAddress.contains("AutoDrawer", true)))
            }
        }


        // Besides requiring TMPrinter other than 4, this path is skipped when the address contains
        // "TM". For such an address no drawer command is sent at all.
        if (op.UseBluetoothPrinter && op.TMPrinter != 4 && !op.PrinterMacAddress.contains("TM")) {
            val PrinterByte = GenerateSaleBytes().getBytesOpenDrawerBluePrint(op, this)

            if (PrinterBTExecutor().isStickyConnection(this) || op.PrinterMacAddress.contains("LAN")) {
                executWithStickyPrinter(op, PrinterByte, "Kasir")
            } else {
                PrintExecutionUtils.setBTInterfaceCallback(this)
                PrintExecutionUtils.executePrintUsingBT(
                        isCanceledJob = true,
                        context = this,
                        addr = op.PrinterMacAddress.substringBefore('#'),
                        printBytes = PrinterByte,
                        isOpenDrawer = true,
                        printerInfo = PrinterInfoDto(
                                "Kasir",
                                "Bluetooth",
                                op.TMPrinter,
                                op.PrinterMacAddress.contains("AutoCut", true),
                                op.PrinterMacAddress.contains("AutoDrawer", true)))
            }
        }
    }


}
