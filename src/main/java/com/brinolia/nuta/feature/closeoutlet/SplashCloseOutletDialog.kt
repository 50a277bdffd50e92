/*
 * Shows a full-screen splash for the outlet's open or closed state and drives the open or close
 * flow from it. onViewCreated fills the time label from this device's last opening record (open
 * mode) or last closing record (closed mode), then wires the main button. That button first looks
 * for rows with SynMode 1 or 2 in four tables and shows a wait-for-sync dialog if any exist;
 * otherwise it shows the close or open outlet dialog and at once calls bukaLaci. bukaLaci reads
 * GoposOptions to choose a Bluetooth, sticky/LAN or Epson path for the drawer-open command; a
 * failure leads to a retry dialog or the Bluetooth discovery screen, whose OK result runs bukaLaci
 * again. Companion flags record whether the splash is up and which mode it was shown in.
 */
package com.brinolia.nuta.feature.closeoutlet

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import com.epson.eposprint.Builder
import com.brinolia.nuta.R
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.base.DBAdapter
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dialog.AdditionalFeatureDialogInterface
import com.brinolia.nuta.dialog.NutaposLiteOfferDialogFragment
import com.brinolia.nuta.dialog.WaitSyncDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.Utils
import com.brinolia.nuta.utils.util
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * isOpen picks the mode: true shows the last opening and a close button, false shows the last
 * closing and an open button. isTablet controls the history button and skips the offer check. The
 * printer interface lets the Epson and Bluetooth paths in bukaLaci report back here.
 */
class SplashCloseOutletDialog(private val isOpen: Boolean = true, private val isTablet: Boolean) : DialogFragment(),
    PrinterExecution.PrinterExecutionInterface {

    /**
     * The host activity, captured in onAttach only if it implements the interface; it is told in
     * onDismiss that this dialog has gone.
     */
    private var showingDialog: AdditionalFeatureDialogInterface? = null
    private lateinit var layoutView: View

    /**
     * Parses stored yyyy-MM-dd dates so formatDate can render them as weekday, day, full month
     * name and year with Indonesian names.
     */
    val sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale("id"))
    private val formatDate: SimpleDateFormat = SimpleDateFormat("EEEE, dd MMMM yyyy", Locale("id"))

    /**
     * Builds a bare, untitled, transparent, full-screen window around an empty RelativeLayout.
     * DialogFragment then puts the view from onCreateView into this window, so all visible content
     * comes from that layout.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = RelativeLayout(activity)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layout)
            window?.run {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    /**
     * Process-wide flags shared by every instance. isShowing is set in both show overloads and
     * cleared in onDismiss; isOutletOpen is set in show and never reset here, so it keeps the last
     * mode shown.
     */
    companion object {
        var isShowing = false
        var isOutletOpen = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        layoutView = inflater.inflate(R.layout.dialog_splash_dialog, container, false)
        return layoutView
    }

    /**
     * Both show overloads set the flags before showing, so other code sees isShowing as true as
     * soon as show is called.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        isShowing = true
        isOutletOpen = isOpen
        return super.show(transaction, tag)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        isShowing = true
        isOutletOpen = isOpen
        super.show(manager, tag)
    }

    /**
     * The flag is cleared before the host is notified, so the host sees isShowing as false when
     * onDialogShowing runs.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        isShowing = false
        showingDialog?.onDialogShowing()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The history button is first shown only on tablets; the branches below can still hide it
        // when no open or close record exists.
        val isOpen: Boolean = this.isOpen
        requireView().findViewById<Button>(R.id.btnLihatRiwayatClose).visibleIf(isTablet)
        if (isOpen) {
            // Latest opening record for this device number; null means the device has never opened
            // the outlet.
            val lastOutletOpened = OpenCloseOutlet.getOutletOpeningByDevice(
                context,
                GoposOptions().getOptions(context).DeviceNo
            )
            // With no record, the label shows today's date with a time of 00:00. The history
            // button is hidden because there is nothing to list.
            if (lastOutletOpened == null) {
                requireView().findViewById<TextView>(R.id.tvTime).text =
                    "${formatDate.format(sdf.parse(util.GetTanggalJamNow().Tanggal_yyyy_MM_dd))}, 00:00"
                requireView().findViewById<Button>(R.id.btnLihatRiwayatClose).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvTime).text =
                    "${formatDate.format(sdf.parse(lastOutletOpened.OpenDate))}, ${lastOutletOpened.OpenTime}"
            }
            requireView().findViewById<Button>(R.id.btnTutupOutlet)
                .setText(R.string.tutup_outlet)
        } else {
            // Closed mode uses the latest closing record instead and swaps the button text,
            // caption and image to their closed forms.
            val lastOutletClosed = OpenCloseOutlet.getLastOutletClosedByDevice(
                context,
                GoposOptions().getOptions(context).DeviceNo
            )
            // With no closing record, the time, the border and the caption are hidden. The
            // button's top margin is set to 25 in raw pixels on its existing layout params, which
            // pulls it up into the freed space.
            if (lastOutletClosed == null) {
                requireView().findViewById<TextView>(R.id.tvTime).text =
                    "${formatDate.format(sdf.parse(util.GetTanggalJamNow().Tanggal_yyyy_MM_dd))}, 00:00"
                requireView().findViewById<TextView>(R.id.tvTime).gone()
                requireView().findViewById<View>(R.id.border1)?.gone()
                requireView().findViewById<TextView>(R.id.tvOpenAtOrCloseAt).gone()
                val layoutParams =
                    requireView().findViewById<Button>(R.id.btnTutupOutlet).layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = 25
                requireView().findViewById<Button>(R.id.btnLihatRiwayatClose).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tvTime).text =
                    "${formatDate.format(sdf.parse(lastOutletClosed.CloseDate))}, ${lastOutletClosed.CloseTime}"
            }
            requireView().findViewById<Button>(R.id.btnTutupOutlet).setText(R.string.buka_outlet)
            requireView().findViewById<TextView>(R.id.tvOpenAtOrCloseAt)
                .setText(R.string.tutup_pada)
            context?.let { mCtx ->
                requireView().findViewById<ImageView>(R.id.ivOpenClose)
                    .setImageDrawable(ContextCompat.getDrawable(mCtx, R.drawable.we_are_closed))
            }
        }
        // NutaOnClickListener's onSingleClick runs the open or close flow, which shows a dialog
        // and opens the drawer.
        requireView().findViewById<Button>(R.id.btnTutupOutlet)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // Each of the four prepared queries matches rows whose SynMode is 1 or 2 in
                    // purchases, sales, cash-bank in or cash-bank out.
                    val pQuery =
                        DBAdapter.getInstance(context)
                            .daortPurchase
                            .queryBuilder()
                            .where().eq(
                                "SynMode",
                                1
                            )
                            .or()
                            .eq(
                                "SynMode",
                                2
                            )
                            .prepare()
                    val pQuerySale =
                        DBAdapter.getInstance(context)
                            .daortSale
                            .queryBuilder()
                            .where().eq(
                                "SynMode",
                                1
                            )
                            .or()
                            .eq(
                                "SynMode",
                                2
                            )
                            .prepare()
                    val pQueryCashBankIn =
                        DBAdapter.getInstance(context)
                            .daortCashBankIn
                            .queryBuilder()
                            .where().eq(
                                "SynMode",
                                1
                            )
                            .or()
                            .eq(
                                "SynMode",
                                2
                            )
                            .prepare()
                    val pQueryCashBankOut =
                        DBAdapter.getInstance(context)
                            .daortCashBankOut
                            .queryBuilder()
                            .where().eq(
                                "SynMode",
                                1
                            )
                            .or()
                            .eq(
                                "SynMode",
                                2
                            )
                            .prepare()
                    // queryForFirst returns the first matching row or null, so despite the names a
                    // non-null value here means the table still has a matching row.
                    val isPurchaseEmpty =
                        DBAdapter.getInstance(context).daortPurchase.queryForFirst(pQuery)
                    val isSaleEmpty = DBAdapter.getInstance(context).daortSale.queryForFirst(
                        pQuerySale
                    )
                    val isCashBankInEmpty =
                        DBAdapter.getInstance(context).daortCashBankIn.queryForFirst(
                            pQueryCashBankIn
                        )
                    val isCashBankOutEmpty =
                        DBAdapter.getInstance(context).daortCashBankOut.queryForFirst(
                            pQueryCashBankOut
                        )
                    var hasUnsyncedData = false
                    // A single matching row in any of the four tables is enough to block opening
                    // or closing.
                    if (isPurchaseEmpty != null || isSaleEmpty != null || isCashBankInEmpty != null || isCashBankOutEmpty != null) {
                        hasUnsyncedData = true
                    }
                    if (hasUnsyncedData) {
                        // WaitSyncDialog receives the four first rows, or nulls, so it can tell
                        // which tables are still pending. It is hosted by this splash's child
                        // fragment manager.
                        WaitSyncDialog(
                            isPurchaseEmpty,
                            isSaleEmpty,
                            isCashBankInEmpty,
                            isCashBankOutEmpty
                        ).show(
                            this@SplashCloseOutletDialog.childFragmentManager,
                            "WaitSyncDialog"
                        )
                    } else {
                        // The local isOpen set at the start of onViewCreated decides the action:
                        // an open outlet gets the close dialog, a closed one gets the open dialog.
                        // In both cases bukaLaci runs right after show and does not wait for the
                        // dialog's result.
                        if (isOpen) {
                            val dialog = CloseOutletActivity()
                            dialog.show(fragmentManager!!, "CloseOutletDialog")
                            bukaLaci()
                        } else {
                            val dialog = OpenOutletActivity()
                            dialog.setMListener(object : OpenOutletActivity.OpenOutletListener {
                                // When opening succeeds, the open dialog is removed by tag from
                                // the activity's fragment manager. The offer check then runs while
                                // this fragment is still attached, and only after that is the
                                // splash dismissed.
                                override fun successOpen() {
                                    this@SplashCloseOutletDialog.activity?.supportFragmentManager?.run {
                                        val transaction = beginTransaction()
                                        findFragmentByTag("OpenOutletDialog")?.also {
                                            transaction.remove(it)
                                        }
                                        transaction.commit()
                                    }
                                    executeSpecialPrieDialogFuction()
                                    this@SplashCloseOutletDialog.dismiss()
                                }
                            })
                            fragmentManager?.let { dialog.show(it, "OpenOutletDialog") }
                            bukaLaci()
                        }
                    }
                }
            })

        requireView().findViewById<Button>(R.id.btnLihatRiwayatClose)
            .setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    val dialog = HistoryOpenCloseOutletActivity()
                    dialog.show(fragmentManager!!, "HistoryCloseOutletDialog")
                }
            })
    }

    /**
     * Runs only on phones while attached. The deal needs all four: a trial, a valid referral code,
     * device number 1 and the banner not yet shown. The result is always written to preference, so
     * a false overwrites an earlier true. Only a true result posts the "show" event for the offer
     * dialog.
     */
    internal fun executeSpecialPrieDialogFuction() {
        if (isTablet) return
        val appContext: Context = context ?: return
        val isNutaposTrial =
            Utils.isNutaposTrial(requireActivity() as Activity, GoposOptions().getOptions(appContext))
        val isReferalValid = NutaposLiteOfferDialogFragment.isReferalCodeValid(appContext)
        val isBannerShowed = CustomPreference.getBoolean(appContext, "isBannerShown")
        val goption = GoposOptions().getOptions(appContext)
        val isSpecialDeal = isNutaposTrial && isReferalValid && goption.DeviceNo == 1 && !isBannerShowed

        CustomPreference.saveBoolean(appContext, "iasi123dj", isSpecialDeal)
        if (isSpecialDeal) {
            NutaposLiteOfferDialogFragment.EVENT_PLEASE_OPEN_AFTER_30S.value = Event("show")
        }
    }

    /**
     * Acts only when PrinterMacAddress contains "autodrawer", in any case. If UseBluetoothPrinter
     * is false, none of the three branches runs.
     */
    fun bukaLaci() {
        val goption =
            GoposOptions().getOptions(context)
        //Buka Laci
        if (goption.PrinterMacAddress.contains("autodrawer", true)) {
            // TMPrinter type 4 uses the bytes from getBytesOpenDrawer. A sticky connection reuses
            // executeStickyPrint; otherwise a one-off Bluetooth print is sent with this fragment
            // registered as the callback. The address is cut at the first '#', for example
            // "AA:BB#AutoDrawer" becomes "AA:BB".
            if (goption.UseBluetoothPrinter && goption.TMPrinter == 4) {
                val printBytes = GenerateSaleBytes().getBytesOpenDrawer(goption, context)
                if (PrinterBTExecutor().isStickyConnection(requireContext())) {
                    executeStickyPrint(goption, printBytes, "Buka Laci")
                } else {
                    PrintExecutionUtils.setBTInterfaceCallback(this)
                    PrintExecutionUtils.executePrintUsingBT(
                        true,
                        requireContext(),
                        goption.PrinterMacAddress.substringBefore('#'),
                        printBytes,
                        true,
                        "Drawer",
                        PrinterInfoDto(
                            "Kasir",
                            "Bluetooth",
                            goption.TMPrinter,
                            goption.PrinterMacAddress.contains("AutoCut", true),
                            goption.PrinterMacAddress.contains("AutoDrawer", true)
                        )
                    )
                }
            } else if ((goption.UseBluetoothPrinter && goption.TMPrinter != 4) &&
                !goption.PrinterMacAddress.contains("TM")
            ) {
                // Other printer types whose option string has no uppercase "TM" use the
                // getBytesOpenDrawerBluePrint bytes. Here a "LAN" address also takes the sticky
                // path, along with a sticky Bluetooth connection.
                val printBytes =
                    GenerateSaleBytes().getBytesOpenDrawerBluePrint(
                        goption,
                        context
                    )

                if (PrinterBTExecutor().isStickyConnection(requireContext()) || goption.PrinterMacAddress.contains("LAN")) {
                    executeStickyPrint(goption, printBytes, "Buka Laci")
                } else {
                    PrintExecutionUtils.setBTInterfaceCallback(this)
                    PrintExecutionUtils.executePrintUsingBT(
                        true,
                        requireContext(),
                        goption.PrinterMacAddress.substringBefore('#'),
                        printBytes,
                        true,
                        "Drawer",
                        PrinterInfoDto(
                            "Kasir",
                            "Bluetooth",
                            goption.TMPrinter,
                            goption.PrinterMacAddress.contains("AutoCut", true),
                            goption.PrinterMacAddress.contains("AutoDrawer", true)
                        )
                    )
                }
            } else if (goption.UseBluetoothPrinter && (goption.PrinterMacAddress.contains("TM") ||
                goption.TMPrinter == 2 ||
                goption.TMPrinter == 7)
            ) {
                val result = EpsonResult()

                // printKey is 0 when UseWifiPrinter is set and 2 otherwise; it is passed unchanged
                // to printWithEpson.
                val printKey = if (goption.UseWifiPrinter) {
                    0
                } else {
                    2
                }

                // The model is taken from the first '#'-separated part that starts with "TM",
                // defaulting to "TM-U220", and then normalised. For example,
                // "AA#TM-T82X#AutoDrawer" resolves to "TM-T82", and a part like "TM Printer"
                // resolves to "TM-U220".
                val TMPrinterEpson = if (goption.PrinterMacAddress.contains("TM")) {
                    goption.PrinterMacAddress.split("#").find { it.startsWith("TM") } ?: "TM-U220"
                } else {
                    "TM-U220"
                }.let { epsonType ->
                    when {
                        epsonType.contains("TM-T82X") -> "TM-T82"
                        epsonType.contains("TM Printer") -> "TM-U220"
                        else -> epsonType
                    }
                }

                // The builder holds only a pulse command; PrinterExecution sends it with this
                // fragment as the interface that receives its callbacks.
                val builder = Builder(TMPrinterEpson, 6).also {
                    it.addPulse(
                        0,
                        1
                    )
                }

                PrinterExecution(requireContext(), this).printWithEpson(
                    builder,
                    result,
                    requireContext(),
                    printKey,
                    goption.PrinterMacAddress,
                    null,
                    4
                )
            }
        }
    }

    /**
     * launchWhenResumed delays the dialog until this fragment is resumed, so a failure reported
     * while paused still shows once it returns. The lambda given to the failure dialog calls this
     * method again with the same bytes and address.
     */
    internal fun showFailedPrintDialog(printBytes: ByteArray, macAddress: String) {
        lifecycleScope.launchWhenResumed {
            PrintFailedDialogFrament(EventPrintFailed(
                4,
                "",
                printBytes,
                macAddress
            )) {
                showFailedPrintDialog(printBytes, macAddress)
            }.apply {
                setMessage(this@SplashCloseOutletDialog.getString(R.string.alertGagalBukaLaci))
            }.also {
                it.show(childFragmentManager, "printFailed")
            }
        }
    }

    /**
     * The static progress message is set before the call so the executor shows "Drawer". Only
     * rediscoverPrinter is acted on, by opening the failure dialog; finish and progress are
     * ignored.
     */
    private fun executeStickyPrint(
        goption: GoposOptions,
        printBytes: ByteArray,
        printDestination: String
    ) {
        PrinterBTExecutor.msgDialogProgress = "Drawer"
        PrinterBTExecutor().executeWithStickyPrint(requireContext(), goption.PrinterMacAddress.substringBefore("#"), printBytes, object : PrinterBluetoothCallback {
            override fun rediscoverPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
                showFailedPrintDialog(printBytes, macAddress)
            }
            override fun onFinishPrint(macAddress: String) {

            }
            override fun onProgress(load: Boolean) {

            }
        }, 0, PrinterInfoDto(
            printDestination,
            "Bluetooth Sticky/LAN",
            goption.TMPrinter,
            goption.PrinterMacAddress.contains("AutoCut", true),
            goption.PrinterMacAddress.contains("AutoDrawer", true)
        ))
    }

    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {

    }

    /**
     * Opens the discovery screen with the pending bytes and address. If the user returns with
     * RESULT_OK, onActivityResult calls bukaLaci again, which rebuilds the bytes from the current
     * options.
     */
    override fun discoverBluetoothPrinter(
        printBytes: ByteArray?,
        macAddress: String?,
        isAsync: Boolean
    ) {
        val intent = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        intent.putExtra("printBytes", printBytes)
        intent.putExtra("PrinterMacAddress", macAddress)
        intent.putExtra("isAsync", true)
        startActivityForResult(intent, CashierFragment.requestBluetoothPrinter)
    }

    /**
     * A one-off Bluetooth print releases its socket when it finishes. Sticky and LAN connections
     * are left open for reuse.
     */
    override fun onFinishPrintWithBluetooth(macAddress: String?) {
        if (!PrinterBTExecutor().isStickyConnection(requireContext()) &&
            !macAddress!!.contains("LAN")) {
            PrintExecutionUtils.resetBTSocket()
        }
    }

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {

    }

    /**
     * If the host does not implement the interface, the dialog still works; only the dismissal
     * notification is lost.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AdditionalFeatureDialogInterface) {
            showingDialog = context
        } else {
            Log.e("dismissedListenerResult", "$context must implement OnDialogDismissedListener")
        }
    }

    /**
     * Request 2 with RESULT_OK closes the splash. The discovery request with RESULT_OK retries the
     * drawer opening; any other result or request does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
            }
            2 -> if (resultCode == Activity.RESULT_OK) {
                dismiss()
            }
            CashierFragment.requestBluetoothPrinter -> {
                if (resultCode == Activity.RESULT_OK) {
                    bukaLaci()
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }
}
