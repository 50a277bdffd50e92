/*
 * Runs a two-pane finance screen: a left menu fragment and a right pane that shows
 * FinanceInFragment for menu position 0 and FinanceOutFragment for any other position. The
 * presenter reports menu changes and pane visibility back through FinanceInterface. The date label
 * shows the range stored in SessionManager. The calendar button opens PeriodePickerDialog and
 * passes the chosen range to whichever fragment holds the right-pane tag. Printing uses the stored
 * GoposOptions to choose an Epson Builder sent through PrinterExecution, per-job Bluetooth bytes
 * through PrintExecutionUtils, or a sticky connection through PrinterBTExecutor.
 */
package com.brinolia.nuta.feature.finance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.lifecycle.lifecycleScope
import com.epson.eposprint.Builder
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.InterfacePeriodeFragment
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.AccountSetting
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.PeriodePickerDialog
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.utils.GenerateCustomerDepositBytes
import com.brinolia.nuta.utils.MyProgressDialog
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class FinanceFragment : BaseFragment(), FinanceInterface, InterfaceBackHandling, PrinterExecution.PrinterExecutionInterface,
        InterfacePeriodeFragment{

    /**
     * Filled by activityComponent in initInjection, which also attaches this fragment as the
     * presenter's view.
     */
    @Inject
    lateinit var financePresenter: FinancePresenter

    /**
     * Replaced by a new instance on every setMenuPosition call with position 0, so it always
     * refers to the newest in-list fragment.
     */
    lateinit var financeInFragment: FinanceInFragment

    lateinit var financeOutFragment: FinanceOutFragment

    lateinit var financeLeftFragment: FinanceLeftFragment

    /**
     * Every right-pane commit uses this tag, which lets OnApplyDate find the current right
     * fragment without knowing whether it is the in or the out list.
     */
    internal val TAG_RIGHT_FRAGMENT = "RightFragment"

    internal val TAG_LEFT_FRAGMENT = "LeftFragment"

    /**
     * Read only by the calendar button. 0 selects the FINANCE_IN title and range, 1 the
     * FINANCE_OUT range, and any other value leaves the picker without initial dates.
     */
    var menuPos : Int = 0

    /**
     * Created in initProperties and shown or hidden by the sticky-print progress callback. The
     * safe calls cover a callback arriving while it is still null.
     */
    private var printerDialog : MyProgressDialog? = null

    lateinit var session: SessionManager

    override fun onResume() {
        super.onResume()
        // Rereads the stored range on every resume, so the label reflects dates saved while this
        // fragment was paused.
        refreshDate()
    }

    /**
     * Reads the FINANCE_IN keys whatever menuPos is. The label changes only when both dates are
     * non-null; otherwise the previous text stays.
     */
    internal fun refreshDate(){
        session.getDateFrom(SessionManager.FINANCE_IN)?.let {
            session.getDateTo(SessionManager.FINANCE_IN)?.let { it1 ->
                setPeriode(it, it1)
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_two_side_periode
    }

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        financePresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        // Must run before refreshDate or the calendar button use it, since the lateinit property
        // throws if read before assignment.
        session = SessionManager(context)
        financeLeftFragment = FinanceLeftFragment()
        financeInFragment = FinanceInFragment.newInstance(this)
        financeOutFragment = FinanceOutFragment.newInstance(this)

        // The panes are committed in separate transactions, and the right pane starts on the
        // in-list to match the initial menuPos of 0.
        childFragmentManager.beginTransaction().replace(R.id.frameLeft, financeLeftFragment, TAG_LEFT_FRAGMENT).commit()
        childFragmentManager.beginTransaction().replace(R.id.frameRight, financeInFragment, TAG_RIGHT_FRAGMENT).commit()

        financePresenter.listenMenu(isLandscape())

        printerDialog = MyProgressDialog(requireContext())

        // Account settings are requested from the presenter only when the local store returns an
        // empty list.
        if (AccountSetting.getAllAccountSetting(requireContext()).size == 0) {
            financePresenter.getDataAccountSetting()
        }

        requireView().findViewById<ImageButton>(R.id.btnCalendar).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                val picker = PeriodePickerDialog(
                    if (menuPos == 0)
                    "Lihat Daftar Uang Masuk" else "Lihat Daftar Uang Keluar",
                    object : PeriodePickerDialog.PeriodePickerDialogInterface {
                    // The fragment receives the exact chosen dates, while refreshDate rereads the
                    // session instead of using first and second directly.
                    override fun OnApplyDate(first: Date, second: Date) {
                        val fragment = childFragmentManager.findFragmentByTag(TAG_RIGHT_FRAGMENT)
                        if (fragment is InterfacePeriodeFragment) {
                            fragment.setPeriode(first, second)
                        }
                        refreshDate()
                    }
                },
                isTablet()
            )

                // Seeds the picker with the range stored for the current list, so reopening it
                // shows the last saved selection.
                if (menuPos == 0){
                    picker.initDate(session.getDateFrom(SessionManager.FINANCE_IN), session.getDateTo(SessionManager.FINANCE_IN))
                }else if (menuPos == 1){
                    picker.initDate(session.getDateFrom(SessionManager.FINANCE_OUT), session.getDateTo(SessionManager.FINANCE_OUT))
                }
                // Uses the parent fragment manager. The !! throws if this fragment is no longer
                // attached.
                picker.show(fragmentManager!!, "PeriodePickerDialog")
            }

        })
    }

    /**
     * Each call commits a fresh fragment with state loss allowed, so a menu change after
     * onSaveInstanceState does not throw. The calendar controls are shown again in both branches.
     */
    override fun setMenuPosition(position: Int) {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        if (position == 0) {
            financeInFragment = FinanceInFragment.newInstance(this)

            fragmentTransaction.replace(R.id.frameRight, financeInFragment, TAG_RIGHT_FRAGMENT).commitAllowingStateLoss()
            // When the in-list ViewFlipper exists and is showing its second child, it is flipped
            // back to the first child.
            if (requireView().findViewById<ViewFlipper>(R.id.vfCashBankIn) != null && requireView().findViewById<ViewFlipper>(R.id.vfCashBankIn).displayedChild == 1) {
                requireView().findViewById<ViewFlipper>(R.id.vfCashBankIn).displayedChild = 0
                showCalendar()
            } else {
                fragmentTransaction.detach(financeInFragment)
                fragmentTransaction.attach(financeInFragment)
                fragmentTransaction.replace(R.id.frameRight, financeInFragment, TAG_RIGHT_FRAGMENT)
                showCalendar()
            }
        } else {
            financeOutFragment = FinanceOutFragment.newInstance(this)

            fragmentTransaction.replace(R.id.frameRight, financeOutFragment, TAG_RIGHT_FRAGMENT).commitAllowingStateLoss()
            // Same reset as the in branch, applied to the out-list ViewFlipper.
            if (requireView().findViewById<ViewFlipper>(R.id.vfCashBankOut) != null && requireView().findViewById<ViewFlipper>(R.id.vfCashBankOut).displayedChild == 1) {
                requireView().findViewById<ViewFlipper>(R.id.vfCashBankOut).displayedChild = 0
                showCalendar()
            } else {
                fragmentTransaction.detach(financeOutFragment)
                fragmentTransaction.attach(financeOutFragment)
                fragmentTransaction.replace(R.id.frameRight, financeOutFragment, TAG_RIGHT_FRAGMENT)
                showCalendar()
            }
        }
    }

    override fun setError(message: String) {

    }

    override fun setMessage(message: String) {

    }

    override fun setImage(context: Context, path: String) {

    }

    override fun hideRight() {
        requireView().findViewById<FrameLayout>(R.id.frameRight).visibility = View.GONE
    }

    /**
     * backPress reads frameLeft's GONE state to tell that the right pane is being shown alone.
     */
    override fun hideLeft() {
        requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility = View.GONE
    }

    override fun showLeft() {
        requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility = View.VISIBLE
    }

    override fun showRight() {
        requireView().findViewById<FrameLayout>(R.id.frameRight).visibility = View.VISIBLE
    }

    override fun applyRestriction(user: User?) {

    }

    override fun destroy() {
        // detachView is called both here and in onDestroyView.
        financePresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        financePresenter.detachView()
    }

    override fun backPress(): Boolean {

        // In portrait with the left pane hidden, back restores the menu pane and returns false. In
        // every other case it returns true without changing the layout.
        if(!isLandscape() && requireView().findViewById<FrameLayout>(R.id.frameLeft).visibility == View.GONE){
            showLeft()
            hideRight()
            return false
        }

        return true
    }

    override fun hideCalendar() {
        requireView().findViewById<ImageButton>(R.id.btnCalendar).visibility = View.GONE
        // tvDate is looked up with a safe call, so layouts without the label only toggle the
        // button.
        requireView().findViewById<TextView>(R.id.tvDate)?.visibility = View.GONE
    }

    override fun showCalendar() {
        requireView().findViewById<ImageButton>(R.id.btnCalendar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvDate)?.visibility = View.VISIBLE
    }

    /**
     * Nothing happens unless Bluetooth printing is enabled. The byte generator or Epson path is
     * chosen from TMPrinter and from whether the stored address string contains "TM".
     */
    override fun bukaLaci() {
        if (goposOptions.UseBluetoothPrinter && goposOptions.TMPrinter == 4) {
            val bytesOpenDrawerBluePrint = GenerateSaleBytes().getBytesOpenDrawer(goposOptions, context)
            printReciept(bytesOpenDrawerBluePrint)
        }

        if (goposOptions.UseBluetoothPrinter && goposOptions.TMPrinter != 4 && !goposOptions.PrinterMacAddress.contains("TM")) {
            val bytesOpenDrawerBluePrint = GenerateSaleBytes().getBytesOpenDrawerBluePrint(goposOptions, context)
            printReciept(bytesOpenDrawerBluePrint)
        }

        if (goposOptions.UseBluetoothPrinter && (goposOptions.PrinterMacAddress.contains("TM") || goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7)) {
            val epsonResult = EpsonResult()
            // connection type for the Epson printer: 0 over wifi, 2 over bluetooth
            val printerInterface = if (goposOptions.UseWifiPrinter) 0 else 2
            // The stored address is '#'-separated, and the first segment starting with "TM" names
            // the model. For example, "x#TM-T82X#y" yields "TM-T82X". No match, or no "TM" at all,
            // falls back to "TM-U220".
            val printerModel = if (goposOptions.PrinterMacAddress.contains("TM")) goposOptions.PrinterMacAddress.split("#").find { it.startsWith("TM") } ?: "TM-U220" else "TM-U220"
            // "TM-T82X" becomes "TM-T82", any value containing "TM Printer" becomes "TM-U220", and
            // anything else passes through unchanged.
            val printerName = if (printerModel.contains("TM-T82X")) "TM-T82" else if (printerModel.contains("TM Printer")) "TM-U220" else printerModel
            val builder = Builder(printerName, 6)
            // Only a drawer pulse is added to the builder, so the Epson job opens the drawer
            // without printing a receipt.
            builder.addPulse(0, 1)
            PrinterExecution(requireContext(), this).printWithEpson(builder, epsonResult, requireContext(), printerInterface, options.PrinterMacAddress, null, 4)
        }
    }

    fun printReciept(bytes: ByteArray) {
        // Per-job Bluetooth is used only when sticky mode is off and the address lacks "LAN".
        // Otherwise the bytes go through the sticky executor.
        val isStickyConnection = PrinterBTExecutor().isStickyConnection(requireContext())
        val macAddress = goposOptions.PrinterMacAddress
        if (!isStickyConnection && !macAddress.contains("LAN")) {
            // Registering this fragment first routes the per-job print callbacks, such as
            // onFinishPrintWithBluetooth and discoverBluetoothPrinter, back here.
            PrintExecutionUtils.setBTInterfaceCallback(this)
            PrintExecutionUtils.executePrintUsingBT(
                    true,
                    requireContext(),
                    goposOptions.PrinterMacAddress.substringBefore('#'),
                    bytes,
                    true,
                    printerInfoDto = PrinterInfoDto("Kasir", "Bluetooth", goposOptions.TMPrinter, goposOptions.PrinterMacAddress.contains("AutoCut", true), goposOptions.PrinterMacAddress.contains("AutoDrawer", true))
            )
        }else {
            executeWithStickyPrint(bytes, "Kasir")
        }
    }

    override fun printReciept(printBytes: CashBankIn) {
        // Fresh options are read for each deposit print.
        val options = GoposOptions().getOptions(requireContext())
        // The Epson builder path is taken when Bluetooth is enabled and TMPrinter is 7 or 2, or
        // the address contains "TM". Otherwise raw bytes are built from the CustomerDepositLayout
        // receipt layout.
        if (options.UseBluetoothPrinter && (options.TMPrinter == 7 || options.TMPrinter == 2 || options.PrinterMacAddress.contains("TM"))) {
            val epsonResult = EpsonResult()
            val printerInterface = if (options.UseWifiPrinter) 0 else 2
            val printerModel = if (options.PrinterMacAddress.contains("TM")) options.PrinterMacAddress.split("#").find { it.startsWith("TM") } ?: "TM-U220" else "TM-U220"
            val builder = GenerateCustomerDepositBytes.generateBuilderCustomerDeposit(printBytes, epsonResult, printerModel, requireContext(), options)
            PrinterExecution(requireContext(), this).printWithEpson(builder, epsonResult, requireContext(), printerInterface, options.PrinterMacAddress, null, 0)
        } else {
            val layout = ReceiptLayout.getLayout(context, "CustomerDepositLayout", "", options)
            val printBytes = GenerateCustomerDepositBytes.getBytesFinancePrint(printBytes, layout, options, false, options.TMPrinter, ctx = requireContext())
            // The !! throws if the byte generator returns null. Non-null bytes go through the
            // ByteArray overload above.
            printReciept(printBytes!!)
        }
    }

    /**
     * Uses Indonesian month abbreviations, and setPeriode writes the label as "from - to".
     */
    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))
    override fun setPeriode(date1: Date, date2: Date) {
        rootView.findViewById<TextView>(R.id.tvDate)?.text = "${simpleDateFormat.format(date1)} - ${simpleDateFormat.format(date2)}"
    }

    override fun setSingleDate(date1: Date) {
        //not necessary
    }

    internal fun showFailedPrintDialog(printBytes: ByteArray, macAddress: String) {
        // launchWhenResumed holds the dialog back until the fragment is resumed, so it is not
        // shown while stopped.
        lifecycleScope.launchWhenResumed {
            val dialog = PrintFailedDialogFrament(EventPrintFailed(4, "", printBytes, macAddress)) {
                // The dialog's callback calls this method again with the same bytes and address,
                // so each invocation opens another failure dialog.
                showFailedPrintDialog(printBytes, macAddress)
            }
            dialog.setMessage(getString(R.string.alertGagalBukaLaci))
            dialog.show(childFragmentManager, "printFailed")
        }
    }


    /**
     * A getter rather than a stored value, so every access rereads the options, unlike the
     * inherited goposOptions used elsewhere.
     */
    val options get() = GoposOptions().getOptions(requireContext())

    private fun executeWithStickyPrint(printBytes: ByteArray, printDestination: String) {
        // The address is the text before the first '#', the same as substringBefore in
        // printReciept.
        PrinterBTExecutor().executeWithStickyPrint(requireContext(), options.PrinterMacAddress.split("#")[0], printBytes, object : PrinterBluetoothCallback{
            override fun onProgress(load: Boolean) {
                // Switches to the main thread because printerDialog is a UI object.
                requireActivity().runOnUiThread {
                    printerDialog?.showIf(load)
                }
            }

            // A sticky-connection failure shows the failure dialog instead of opening the
            // discovery activity.
            override fun rediscoverPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
                showFailedPrintDialog(printBytes, macAddress)
            }

            override fun onFinishPrint(macAddress: String) {
                //NOTHING TO DO
            }

        }, printerInfoDto = PrinterInfoDto(printDestination, "Bluetooth Sticky/LAN", options.TMPrinter, goposOptions.PrinterMacAddress.contains("AutoCut", true), goposOptions.PrinterMacAddress.contains("AutoDrawer", true)))
    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {

    }

    override fun discoverBluetoothPrinter(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean) {
        // The bytes and address are passed along as extras, and a RESULT_OK reply for the same
        // request code reruns bukaLaci in onActivityResult.
        val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("PrinterMacAddress", macAddress)
        intent.putExtra("isAsync", true)
        startActivityForResult(intent, CashierFragment.requestBluetoothPrinter)
    }

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {

    }

    override fun onFinishPrintWithBluetooth(macAddress: String?) {
        val isStickyConnection = PrinterBTExecutor().isStickyConnection(requireContext())
        // Resets the shared socket only under the same per-job condition printReciept uses. The !!
        // is reached only when sticky mode is off, and then it throws on a null address.
        if (!isStickyConnection && !macAddress!!.contains("LAN")){
            PrintExecutionUtils.resetBTSocket()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code or result is ignored.
        if (requestCode == CashierFragment.requestBluetoothPrinter && resultCode == Activity.RESULT_OK) {
            bukaLaci()
        }
    }
}
