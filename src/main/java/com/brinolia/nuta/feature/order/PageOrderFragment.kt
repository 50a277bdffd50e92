/*
 * Shows one page of pending sales in a vertical RecyclerView and handles what each row can do:
 * open the sale, print it, split it or delete it. The inner AdapterPageOrder binds each sale and
 * wires its buttons, while PageOrderPresenter does the checks and calls back into the fragment
 * through the PageOrderView methods. The button handlers store the sale in saleClicked before
 * calling the presenter, and the callbacks read it back, so that field is the state shared across
 * that round trip. Printing either goes straight to an Epson or Bluetooth printer, or opens
 * PilihCetakUlangDialog, whose choice preparePrint passes on to CashierFragment. When a printer
 * has to be found again, discovery activities are started with request codes 17 and 11, and
 * onActivityResult finishes the job.
 */
package com.brinolia.nuta.feature.order

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.epson.eposprint.Builder
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleNotDownloaded
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.ImageViewDialog
import com.brinolia.nuta.dialog.PilihCetakUlangDialog
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.CashierFragment
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialog
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialogInterface
import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.model.EventModel.EventPendingSale
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.model.EventModel.EventPrintFromFloating
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.MyProgressDialog
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.util

import java.text.SimpleDateFormat
import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.delay

/**
 * Acts as the view for PageOrderPresenter, as the printer callback for PrinterExecution and
 * PrintExecutionUtils, and as the reprint target for PilihCetakUlangDialog. Create it through
 * newIntance so that list, the listener and the width are in place before initProperties builds
 * the adapter.
 */
class PageOrderFragment : BaseFragment(), PageOrderView,
    PrinterExecution.PrinterExecutionInterface,
    PilihCetakUlangDialog.interfaceCetakUlang {

    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Host callbacks. Every call goes through ?. so when no listener has been set, the select,
     * delete and dismiss notifications are skipped without error.
     */
    var mListener: pageOrderFragmentInterface? = null
    var myProgressDialog: MyProgressDialog? = null
    /**
     * The full, unfiltered sales for this page. While no filter text is active, the adapter's
     * filteredDatas is this same object. The filter always reads this list as its source.
     */
    internal var list: ArrayList<Sale>? = null
    /**
     * Assigned on each call to showUserListDialog; the dialog's onDismiss callback reads this
     * field to close it.
     */
    lateinit var eskalasiDialog: EskalasiDialog

    @Inject
    lateinit var pageOrderPresenter: PageOrderPresenter

    @Inject
    lateinit var eskalsiUserPresenter: EskalasiUserPresenter

    var position = 0
    /**
     * Read in onBindViewHolder, where its TipeOpsiMakan picks which of the table, customer and
     * driver fields become visible. When it is null, that block and the pickup label are skipped.
     */
    var m: MasterOpsiMakan? = null

    var adapterPageOrder: AdapterPageOrder? = null

    @Inject
    lateinit var rxBus: RxBus
    /**
     * Copied into the adapter's width in initProperties. It stays 0 unless newIntance sets it.
     */
    private var rootWidth: Int = 0
    /**
     * Only the fragment created with isFirst true runs previewScroll, when its row 0 is bound.
     */
    private var isFirstFragment = false
    /**
     * Taken from row 0 each time that row is bound; previewScroll scrolls this view.
     */
    private var horizontalScrollView: HorizontalScrollView? = null
    /**
     * Rebuilt empty on every printBill call, so index 0 always holds the bytes of the bill being
     * printed.
     */
    var listByteArrayPrinterCashierBT: ArrayList<ByteArray> = arrayListOf()
    /**
     * Each time discoverBluetoothPrinter matches the configured printer, the bytes sent to
     * discovery are appended here.
     */
    var lastlistByteArrayPrinterCashierBT: ArrayList<ByteArray> = arrayListOf()
    var accessPermission = AccessPermission()
    /**
     * Set only by printBill. printCashierEpson reads index 0, so a discovery result with code 11
     * needs printBill to have filled this first; reading it before any assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listEpsonBuilderCashier: ArrayList<Builder>
    /**
     * Written in onCreateViewHolder from the printer options, so it holds the value worked out
     * when the most recent row view was created. onSuccessGetSaleStatus passes it to printBill to
     * choose between printing directly and opening the reprint dialog.
     */
    var isPrintBill = false
    /**
     * Set by the print, split and multi-device delete handlers before the presenter call, and read
     * by onSuccessGetSaleStatus, onDeleteSuccess and showFailedPrintDialog. Reading it before any
     * assignment throws.
     */
    lateinit var saleClicked: Sale
    val mi: Sale = Sale()

    companion object {
        // Stores the arguments as plain fields on the new instance, not in an arguments Bundle, so
        // they exist only on the object built here.
        fun newIntance(
            m: MasterOpsiMakan,
            list: ArrayList<Sale>,
            listener: pageOrderFragmentInterface,
            rootWidth: Int,
            isFirst: Boolean
        ): PageOrderFragment {
            val fragment = PageOrderFragment()
            fragment.m = m
            fragment.list = list
            fragment.mListener = listener
            fragment.rootWidth = rootWidth
            fragment.isFirstFragment = isFirst
            return fragment
        }
    }

    /**
     * inject must come before attachView, because pageOrderPresenter is lateinit and is only
     * assigned by the injection.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        pageOrderPresenter.attachView(this)
    }

    /**
     * Needs the fragment's view, since it calls requireView. The adapter's filteredDatas captures
     * list when the adapter is constructed here, so list has to be assigned earlier.
     */
    override fun initProperties(view: View) {
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapterPageOrder = AdapterPageOrder()
        adapterPageOrder?.width = rootWidth
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterPageOrder
        myProgressDialog = MyProgressDialog(requireContext())
    }

    override fun initLayout(): Int {
        return R.layout.fragment_page_order
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the progress dialog together with the view, so it does not remain on screen after
        // the view is gone.
        myProgressDialog?.dismiss()
    }

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {
    }

    /**
     * Acts only when the stored PrinterMacAddress contains the given address; a null address
     * throws at the !!. The isAsync extra is always sent as true. The result comes back to
     * onActivityResult with request code 17.
     */
    override fun discoverBluetoothPrinter(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean) {
        if (goposOptions.PrinterMacAddress.contains(macAddress!!)) {
            lastlistByteArrayPrinterCashierBT.add(printBytes!!)
            val intent =
                Intent(requireContext(), BluetoothPrinterDiscoveryActivity::class.java)
            intent.putExtra("printBytes", printBytes)
            intent.putExtra("PrinterMacAddress", macAddress)
            intent.putExtra("isAsync", true)
            startActivityForResult(intent, 17)
        }
    }

    /**
     * Opens the escalation dialog for the row at position. When access is granted, its
     * onHapusOrder callback passes the five credential strings to hapusOrder in the same order as
     * the callback parameters.
     */
    fun showUserListDialog(position: Int) {
        eskalasiDialog =
            EskalasiDialog(position, object : EskalasiDialogInterface {
                override fun onDismiss(justDismissNotGranted: Boolean) {
                    // A dismissal without a grant only closes the dialog; nothing is deleted.
                    if (justDismissNotGranted) {
                        eskalasiDialog.dismiss()
                    }
                }

                override fun onHapusOrder(
                    positionResult: Int,
                    AccessCode: String,
                    AccessName: String,
                    ReferenceTable: String,
                    GivenByUsername: String,
                    Reason: String
                ) {
                    hapusOrder(positionResult, AccessCode, AccessName, ReferenceTable, GivenByUsername, Reason)
                }
            }, "Hapus Order")
        // Shown on the activity's fragment manager, not the child manager, under the tag
        // "PageOrder".
        eskalasiDialog.show("PageOrder", requireActivity().supportFragmentManager)
    }

    /**
     * Asks for confirmation, then deletes the sale at positionResult and records the credentials
     * through eskalsiUserPresenter. The no button only closes the dialog. When the
     * AccessPermission option is not 1, the delete button calls this with five empty strings, so
     * the !! checks on the recording path see non-null values.
     */
    fun hapusOrder(
        positionResult: Int,
        userID: String?,
        username: String?,
        otorisasiOleh: String?,
        keterangan: String?,
        byIdentity: String?
    ) {
        // positionResult indexes filteredDatas. A successful local delete further down removes
        // this sale from list and from filteredDatas.
        val selectedSale = adapterPageOrder?.filteredDatas?.get(positionResult)
        // Runs before the confirmation is shown, so it takes effect even when the user then
        // answers no.
        selectedSale?.setDefaultSaleDateTimeIfEmpty()
        Log.e("Result Hapus Posisi", positionResult.toString())
        util.Confirm(activity, getString(R.string.konfirmasi), getString(R.string.hapus_transaksi_tanya),
            getString(R.string.ya),
            getString(R.string.tidak),
            DialogInterface.OnClickListener { dialog, which ->
                if (goposOptions.MultiDevice) {
                    selectedSale?.let {
                        // In multi-device mode, deleteOrder is requested from the presenter and
                        // the row is not removed here. onDeleteSuccess does that later, using the
                        // saleClicked field.
                        saleClicked = it
                        // The permission or deletion record below is sent right after the request,
                        // without waiting for onDeleteSuccess or onErrorDelete.
                        pageOrderPresenter.deleteOrder(goposOptions, it)
                        val realTransactionID = it.RealTransactionID
                        val deviceNo = it.DeviceNo
                        // This local copy, reloaded from the application context, shadows the
                        // fragment's goposOptions for the rest of the block.
                        val goposOptions = GoposOptions().getOptions(activity?.applicationContext)
                        // The outlet's AccessPermission option selects between saving an access
                        // permission and recording the deletion.
                        if (goposOptions.AccessPermission == 1) {
                            // When userID is null, no access permission is saved and nothing else
                            // happens on this branch.
                            if (userID != null) {
                                context?.let { it1 ->
                                    eskalsiUserPresenter.saveAccessPermission(
                                        it1,
                                        accessPermission,
                                        userID,
                                        username!!,
                                        otorisasiOleh!!,
                                        keterangan!!,
                                        byIdentity!!,
                                        realTransactionID,
                                        deviceNo
                                    )
                                }
                            }
                        } else {
                            eskalsiUserPresenter.recordTheSaleDeletion(
                                requireContext(),
                                accessPermission,
                                userID!!,
                                username!!,
                                otorisasiOleh!!,
                                realTransactionID,
                                deviceNo
                            )
                        }
                    }
                } else {
                    // deleteSale is called with true here, while the multi-device path calls it
                    // with false from onDeleteSuccess. A non-empty returned message is shown in an
                    // alert, and the rows stay as they are.
                    val errormsg: String = selectedSale!!.deleteSale(activity, true)
                    if (errormsg.isNotEmpty()) {
                        activity?.let { safeActivity ->
                            safeActivity.buildAlertDialog(
                                getString(R.string.konfirmasi),
                                errormsg,
                                "OK",
                                "",
                                true
                            )
                        }?.show()
                    } else {
                        // With an active filter, list and filteredDatas are different objects, so
                        // the deleted sale is removed from both by identity rather than by index.
                        val removedAt = removeSaleFromLists(selectedSale)
                        // The full notifyDataSetChanged after the targeted removal rebinds every
                        // row. That matters because a row's group header and its dividers depend
                        // on which sale comes first in filteredDatas, and removing one sale can
                        // change that for the rows that remain.
                        if (removedAt >= 0) adapterPageOrder?.notifyItemRemoved(removedAt)
                        adapterPageOrder?.notifyDataSetChanged()
                        mListener?.onDeleteOrder()
                        // Tells other RxBus subscribers that the pending sales changed.
                        rxBus.publish(EventPendingSale(false))
                    }
                    // Unlike the multi-device path, this record is sent after the local delete
                    // attempt, and it is sent whether or not deleteSale returned an error message.
                    val realTransactionID = selectedSale.RealTransactionID
                    val deviceNo = selectedSale.DeviceNo
                    val goposOptions = GoposOptions().getOptions(activity?.applicationContext)
                    if (goposOptions.AccessPermission == 1) {
                        if (userID != null) {
                            context?.let { it1 ->
                                eskalsiUserPresenter.saveAccessPermission(
                                    it1,
                                    accessPermission,
                                    userID,
                                    username!!,
                                    otorisasiOleh!!,
                                    keterangan!!,
                                    byIdentity!!,
                                    realTransactionID,
                                    deviceNo
                                )
                            }
                        }
                    } else {
                        eskalsiUserPresenter.recordTheSaleDeletion(
                            requireContext(),
                            accessPermission,
                            userID!!,
                            username!!,
                            otorisasiOleh!!,
                            realTransactionID,
                            deviceNo
                        )
                    }
                }
                dialog?.dismiss()
            },
            DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
            })
    }

    /**
     * Code 17 comes from Bluetooth discovery: on success, only the part of PrinterMacAddress
     * before the first '#' is passed on. Code 11 comes from Epson discovery: the chosen ip is
     * stored in front of useCutDrawer of the old value, saved, and the cached builder is printed.
     * Other codes go straight to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            17 -> {
                if (resultCode == Activity.RESULT_OK) {
                    onFinishPrintWithBluetooth(goposOptions.PrinterMacAddress.split("#")[0])
                }
            }
            11 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val options = goposOptions
                    // With RESULT_OK the result Intent is expected; a null Intent throws here.
                    val ip = data!!.getStringExtra("ipaddress")
                    val printMacAddress = options.PrinterMacAddress
                    options.PrinterMacAddress = ip + useCutDrawer(printMacAddress)
                    options.Save(context)
                    BluetoothStatusChecker.getInstance(requireContext()).setIsEpsonUsbFirstPrint(false)

                    // Reprints listEpsonBuilderCashier[0], the builder that printBill created,
                    // using the device type returned by discovery and the address just saved.
                    printCashierEpson(
                        data.getIntExtra("devtype", 0),
                        goposOptions.PrinterMacAddress
                    )
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sends the current address under the "ipaddress" key together with the connection type; the
     * chosen printer comes back with request code 11.
     */
    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
        val intent =
            Intent(context, EpsonPrinterDiscoveryActivity::class.java)
        intent.putExtra("devtype", tipeKoneksiPrinterEpsonKasir)
        intent.putExtra("ipaddress", macAddress)
        startActivityForResult(intent, 11)
    }

    /**
     * The Bluetooth socket is reset only for a non-sticky connection whose address does not
     * contain "LAN". A null address throws on a non-sticky connection.
     */
    override fun onFinishPrintWithBluetooth(macAddress: String?) {
        if (!PrinterBTExecutor().isStickyConnection(requireContext())) {
            if (!macAddress!!.contains("LAN")) {
                PrintExecutionUtils.resetBTSocket()
            }
        }
    }

    /**
     * Always prints the first cached builder; an empty list throws IndexOutOfBoundsException.
     */
    fun printCashierEpson(tipekoneksi: Int, macAddress: String?) {
        val targetObject = EpsonResult()
        PrinterExecution(context, this).printWithEpson(
            listEpsonBuilderCashier[0],
            targetObject,
            context,
            tipekoneksi,
            macAddress,
            null,
            0
        )
    }


    /**
     * The flags change only in the adapter; rows already bound keep their buttons until they are
     * bound again. A null user leaves the current flags unchanged.
     */
    override fun applyRestriction(user: User?) {
        user?.let {
            adapterPageOrder?.setUserAccess(it)
        }
    }

    // ======================== SPLIT ORDER ======================== //

    fun gotoSplitBillPage(sale: Sale) {
        // With no activity attached, nothing happens, not even the dismiss request. Otherwise the
        // host is asked to dismiss before SplitOrderActivity starts with the sale's TransactionID
        // and DeviceNo.
        activity?.let { safeActivity ->
            mListener?.pleaseDismiss()
            val i = Intent(safeActivity, SplitOrderActivity::class.java)
            i.putExtra("id", sale.TransactionID)
            i.putExtra("devno", sale.DeviceNo)
            safeActivity.startActivity(i)
        }
    }

    // ======================== PRINT BILL ======================== //

    fun printBill(sale: Sale, isPrintBill: Boolean) {
        // With isPrintBill true, the bill is printed directly: through the Epson SDK when
        // PrinterMacAddress contains "TM", otherwise as raw bytes over Bluetooth or LAN. With
        // false, PilihCetakUlangDialog opens so the user can choose. The parameter shadows the
        // field of the same name.
        sale.setDefaultSaleDateTimeIfEmpty()
        pageOrderPresenter.reCalculateMarkupSale(sale)
        val options = GoposOptions()
        val goptions = options.getOptions(context)

        // Both caches are replaced on every call, so index 0 refers to this sale, both for the
        // print below and for later retries from discovery.
        listEpsonBuilderCashier = arrayListOf()
        listByteArrayPrinterCashierBT = arrayListOf()

        // Takes the first name that getLayoutList returns for "Sale". With an empty list it keeps
        // its initial value.
        var layoutName = ""
        for (f in ReceiptLayout.getLayoutList(context, "Sale")) {
            layoutName = f
            break
        }
        val layoutDetails = sale.Details_Item
        val uniqueItems = layoutDetails.toSet()

        // ======================== CETAK LANGSUNG ======================== //
        var printBillBytes: ByteArray? = null
        if (isPrintBill) {
            sale.updateIfMynutposSale(context)
            val receiptLayout = ReceiptLayout.getLayout(context, "Bill", layoutName, goptions)
            // For example, an address "addr#TM-x" takes this branch, and the split below gives the
            // printerName "TM-x". Without a '#', the default name stays.
            if (goptions.PrinterMacAddress.contains("TM")) {
                val targetObject = EpsonResult()

                var printerName: String? = "TM-U220" // default
                // The connection type is 0 when UseWifiPrinter is set and 2 otherwise; the value
                // is passed unchanged to printWithEpson.
                var tipeKoneksiPrinterEpsonKasir = 0
                if (goptions.UseWifiPrinter) {
                    tipeKoneksiPrinterEpsonKasir = 0
                } else {
                    tipeKoneksiPrinterEpsonKasir = 2
                }
                // Trailing empty parts are dropped before indexing: "addr#name#" becomes [addr,
                // name], which gives "name".
                if (goptions.PrinterMacAddress.contains("#"))
                    printerName =
                        goptions.PrinterMacAddress.split("#".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()[1]

                listEpsonBuilderCashier.add(
                    GenerateSaleBytes().createReceiptData(
                        sale,
                        receiptLayout,
                        goptions,
                        context,
                        targetObject,
                        printerName
                    )
                )
                PrinterExecution(context, this).printWithEpson(
                    listEpsonBuilderCashier[0],
                    targetObject,
                    context,
                    tipeKoneksiPrinterEpsonKasir,
                    goptions.PrinterMacAddress,
                    null,
                    0
                )

            } else {
                // Non-Epson printers get the bill as a single byte array, stored at index 0 for
                // the print call and for any later retry.
                printBillBytes = GenerateSaleBytes().getBytesPrint(
                    sale, receiptLayout, goptions, context, false
                )
                listByteArrayPrinterCashierBT.add(printBillBytes)

                // Non-sticky Bluetooth printers are sent through PrintExecutionUtils with this
                // fragment as the callback. The method then returns early, so the sticky executor
                // below and the recoverSale at the end do not run a second time.
                if (!PrinterBTExecutor().isStickyConnection(requireContext())) {
                    if (!goptions.PrinterMacAddress.contains("LAN")) {
                        Log.d(PrintExecutionUtils.TAG, "printBill: hitted...")
                        PrintExecutionUtils.setBTInterfaceCallback(this)
                        PrintExecutionUtils.executePrintUsingBT(
                            runBack = true,
                            context = requireContext(),
                            macAddress = goptions.PrinterMacAddress.substringBefore('#'),
                            data = listByteArrayPrinterCashierBT[0],
                            implementInterfaceCallback = true,
                            printerInfoDto = PrinterInfoDto(
                                "Kasir",
                                "Bluetooth",
                                goposOptions.TMPrinter,
                                goposOptions.PrinterMacAddress.contains("AutoCut", true),
                                goposOptions.PrinterMacAddress.contains("AutoDrawer", true)
                            )
                        )
                        recoverSale(sale)
                        SaleNotDownloaded.unloadSale(context)
                        return
                    }
                }

                // Sticky connections and addresses containing "LAN" come here and go through
                // PrinterBTExecutor with a local callback.
                val macAddress = goptions.PrinterMacAddress
                val callback = object : PrinterBluetoothCallback {
                    override fun onFinishPrint(macAddress: String) {
                    }

                    override fun onProgress(load: Boolean) {
                        // launchWhenResumed holds the dialog update until the fragment is resumed,
                        // so progress changes that arrive while it is paused are shown later.
                        lifecycleScope.launchWhenResumed {
                            if (load) {
                                showProgressDialog("Connecting to $macAddress...")
                            } else {
                                showProgressDialog()
                            }
                        }
                    }

                    // A failed sticky print offers a retry dialog, and that retry goes through
                    // discoverBluetoothPrinter.
                    override fun rediscoverPrinter(printBytes: ByteArray, macAddress: String, isAsync: Boolean) {
                        showFailedPrintDialog(printBytes, macAddress)
                    }

                }
                val printerExecutionService = PrinterBTExecutor()
                printerExecutionService.executeWithStickyPrint(
                    requireContext(),
                    macAddress.split("#")[0],
                    listByteArrayPrinterCashierBT[0],
                    callback,
                    printerInfoDto = PrinterInfoDto(
                        "Kasir",
                        "Bluetooth Sticky/LAN",
                        goptions.TMPrinter,
                        goptions.PrinterMacAddress.contains("AutoCut", true),
                        goptions.PrinterMacAddress.contains("AutoDrawer", true)
                    ),
                )

            }

        } else {
            // The dialog receives the sale and the presenter's repository. It is told whether
            // bills may be printed and whether the "Dapur" and "Bar" filtered copies of the sale
            // have no items.
            val addCetakUlang = PilihCetakUlangDialog(goptions)
            addCetakUlang.saledata = sale
            addCetakUlang.repoCustomPrice = pageOrderPresenter.repository
            addCetakUlang.showPrintBill = LoginHelper.getInstance().user.AllowCetakBill == 1
            addCetakUlang.isKitchenEmptyList = pageOrderPresenter.filterItemSaleByPrinterV2(sale, "Dapur").Details_Item.isEmpty()
            addCetakUlang.isBarEmptyList = pageOrderPresenter.filterItemSaleByPrinterV2(sale, "Bar").Details_Item.isEmpty()
            addCetakUlang.isFromFloating = true

            // Once the dialog reports done, the sale's items are restored again.
            addCetakUlang.setInterface(this@PageOrderFragment, object : PilihCetakUlangDialog.jobDone {
                override fun done() {
                    recoverSale(sale)
                }
            })
            // The !! throws when the fragment is no longer attached to an activity.
            addCetakUlang.show(
                activity?.supportFragmentManager!!,
                "Dialog Pilih Lokasi Cetak"
            )
        }
        // Reached by the Epson path, the sticky Bluetooth or LAN path and the dialog path. On the
        // dialog path this runs as soon as the dialog is shown, before the user has chosen
        // anything.
        recoverSale(sale)
        SaleNotDownloaded.unloadSale(context)
    }

    /**
     * Removes sale from list and from filteredDatas and returns its former index in filteredDatas,
     * or -1. For example, with list [A,B,C] and a filter that leaves filteredDatas = [B], removing
     * B gives index 0, list [A,C] and an empty filteredDatas. With no filter both names point to
     * one list, so list.remove already covers filteredDatas and removeAt is skipped.
     */
    private fun removeSaleFromLists(sale: Sale): Int {
        val index = adapterPageOrder?.filteredDatas?.indexOf(sale) ?: -1
        list?.remove(sale)
        if (adapterPageOrder?.filteredDatas !== list && index >= 0) adapterPageOrder?.filteredDatas?.removeAt(index)
        return index
    }

    /**
     * In single-device mode, the sale's Details_Item is replaced with the items of the copy that
     * getSaleById returns, so changes made to the in-memory sale during printing are dropped.
     * Multi-device sales are left as they are.
     */
    fun recoverSale(selectedSale: Sale) {
        if (!goposOptions.MultiDevice){
            selectedSale.Details_Item = pageOrderPresenter.getSaleById(selectedSale).Details_Item
        }
    }

    /**
     * Reads saleClicked for the order number, so a sale must have been chosen first. The retry
     * action passes the same bytes and address to discoverBluetoothPrinter. The dialog waits until
     * the fragment is resumed.
     */
    fun showFailedPrintDialog(printBytes: ByteArray, macAddress: String) {
        lifecycleScope.launchWhenResumed {
            val data: () -> Unit = { discoverBluetoothPrinter(printBytes, macAddress, true) }
            val printFailDialog = PrintFailedDialogFrament(EventPrintFailed(
                1, saleClicked.SaleOrderNumber, printBytes, macAddress, true
            ), data).apply {
                setMessage("bill")
            }
            printFailDialog.show(childFragmentManager, "printFailed")
        }
    }

    // ======================== ON DELETE ======================== //

    override fun onDeleteSuccess() {
        // When the view is already destroyed, the local delete and every notification are skipped.
        view?.let { myView ->
            val errormsg: String = saleClicked.deleteSale(myView.context, false)

            if (errormsg.isNotEmpty()) myView.context.buildAlertDialog(
                getString(R.string.konfirmasi),
                errormsg,
                "OK",
                "",
                true
            ).show()
            else {
                // The deleted sale is looked up by identity, so rows added or removed since
                // delete was pressed do not change which sale is removed.
                val removedAt = removeSaleFromLists(saleClicked)
                if (removedAt >= 0) adapterPageOrder?.notifyItemRemoved(removedAt)
                adapterPageOrder?.notifyDataSetChanged()
                mListener?.onDeleteOrder()
                rxBus.publish(EventPendingSale(false))
            }
        }
    }

    /**
     * Messages containing "Failed to connect" or "Unable to resolve" are shown as the
     * connection-failure string for the current device mode; any other message is shown as it is.
     */
    override fun onErrorDelete(message: String) {
        if (message.contains("Failed to connect") || message.contains("Unable to resolve"))
            if (goposOptions.MultiDevice) {
                util.Alert(
                    context,
                    getString(
                        R.string.multidevice_pembayaran_koneksi_mati
                    )
                )
            } else {
                util.Alert(
                    context, getString(
                        R.string.pembayaran_koneksi_mati
                    )
                )
            }
        else util.Alert(context, message)
    }

    /**
     * Uses the fragment-level isPrintBill, not a value for the tapped row, to decide whether
     * printBill prints directly or opens the dialog.
     */
    override fun onSuccessGetSaleStatus(isForPrintBill: Boolean) {
        if (isForPrintBill)
            printBill(saleClicked, isPrintBill)
        else gotoSplitBillPage(saleClicked)
    }

    override fun onErrorGetSaleStatus(message: String) {
        // Cek apakah layanan Mynutpos up/down
        if (message.contains("Failed to connect") || message.contains("Unable to resolve"))
            if (goposOptions.MultiDevice) {
                util.Alert(context, getString(R.string.multidevice_pembayaran_koneksi_mati))
            } else {
                util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
            }
        else util.Alert(context, message)
    }

    override fun setError(message: String) {
        // Cek apakah layanan Mynutpos up/down
        if (message.contains("Failed to connect") || message.contains("Unable to resolve"))
            if (goposOptions.MultiDevice) {
                util.Alert(context, getString(R.string.multidevice_pembayaran_koneksi_mati))
            } else {
                util.Alert(context, getString(R.string.pembayaran_koneksi_mati))
            }
        else util.Alert(context, message)
    }

    override fun setMessage(message: String) {
        // do nothing
    }

    /**
     * Detaches the presenter, so it stops calling back into this view.
     */
    override fun destroy() {
        pageOrderPresenter.detachView()
    }

    /**
     * Holds no view references; the adapter looks up each child view with findViewById every time
     * it binds.
     */
    inner class ViewHolderPage(itemView: View) : RecyclerView.ViewHolder(itemView)

    // =============================== //
    // ---------- ON BIND SALE ---------- //
    // =============================== //

    inner class AdapterPageOrder :
        RecyclerView.Adapter<ViewHolderPage>(), Filterable {

        /**
         * Overwritten with rootWidth in initProperties; on tablets it becomes the width of each
         * card.
         */
        var width = 1000
        /**
         * If list was never set (it is set only through newIntance), the adapter starts with an
         * empty list.
         */
        var filteredDatas: ArrayList<Sale> = list ?: arrayListOf()
        /**
         * Makes filteredDatas the same object as list, which clears any active filter. It does not
         * notify the adapter.
         */
        fun setSaleList(listSale: ArrayList<Sale>) {
            list = listSale
            filteredDatas = list as ArrayList<Sale>
        }

        /**
         * Both flags stay true until setUserAccess runs. allowCetakBill is read when a row view is
         * created and allowDelete when a row is bound.
         */
        var allowDelete = true
        var allowCetakBill = true

        /**
         * A flag is true only when the user field equals 1.
         */
        fun setUserAccess(user: User) {
            allowDelete = user.AllowHapusOrder == 1
            allowCetakBill = user.AllowCetakBill == 1
        }

        /**
         * Click listeners are attached once per view holder. They read adapterPosition when the
         * click happens, so they reach the sale now shown in that row even after rows have
         * shifted.
         */
        override fun onCreateViewHolder(vg: ViewGroup, p: Int): ViewHolderPage {
            val itemView = LayoutInflater.from(vg.context)
                .inflate(R.layout.item_page_order, vg, false)

            val vh = ViewHolderPage(itemView)
            vh.itemView.findViewById<LinearLayout>(R.id.container).setOnClickListener {
                val positionClicked: Int = vh.adapterPosition

                if (filteredDatas.isNotEmpty()) {
                    mListener?.onSelectOrder(filteredDatas[positionClicked])
                    mListener?.switchBottomNavAfterOnSelectOrder()
                }
            }

            // =============================== //
            // ---------- BTN CETAK ---------- //
            // =============================== //

            // set special cetak button kalau tablet
            if (isTablet()) {
                // Tablet only. Without a Bluetooth printer the button is hidden. With one, it
                // reads "Cetak Bill" and isPrintBill is true, unless PrintToKitchen, PrintToBar or
                // CetakPesanan is set; then it reads "Cetak", isPrintBill is false and the button
                // always shows. The "Cetak Bill" button shows only when allowCetakBill is true.
                val goptions = GoposOptions().getOptions(context)
                if (!goptions.UseBluetoothPrinter) {
                    itemView.findViewById<Button>(R.id.btnCetak).gone()
                }
                if (goptions.UseBluetoothPrinter) {
                    isPrintBill = true
                    itemView.findViewById<Button>(R.id.btnCetak).visible()
                    itemView.findViewById<Button>(R.id.btnCetak).text = "Cetak Bill"
                    if (goptions.PrintToKitchen || goptions.PrintToBar || goptions.CetakPesanan) {
                        isPrintBill = false
                        itemView.findViewById<Button>(R.id.btnCetak).visible()
                        itemView.findViewById<Button>(R.id.btnCetak).text = "Cetak"
                    }
                    if (isPrintBill) {
                        itemView.findViewById<Button>(R.id.btnCetak).visibleIf(allowCetakBill)
                    }
                }
            }

            itemView.findViewById<Button>(R.id.btnCetak).setOnClickListener {
                val positionClicked: Int = vh.adapterPosition

                if (filteredDatas.isNotEmpty()) {
                    // The presenter checks the sale status first. On success,
                    // onSuccessGetSaleStatus(true) calls printBill for saleClicked.
                    saleClicked = filteredDatas[positionClicked]
                    pageOrderPresenter.getSaleStatus(goposOptions, saleClicked, true)
                }
            }

            // ================== //
            // ---------- BTN SPLIT
            // ================== //
            itemView.findViewById<Button>(R.id.btnSplit).setOnClickListener {
                val positionClicked: Int = vh.adapterPosition

                if (filteredDatas.isNotEmpty()) {
                    // Same status check as printing, but with false, so success leads to
                    // gotoSplitBillPage.
                    saleClicked = filteredDatas[positionClicked]
                    pageOrderPresenter.getSaleStatus(goposOptions, saleClicked, false)
                }
            }

            // ================== //
            // ---------- BTN DELETE
            // ================== //
            itemView.findViewById<Button>(R.id.btnDelete).setOnClickListener {
                val positionClicked: Int = vh.adapterPosition

                if (filteredDatas.isNotEmpty()) {

                    position = positionClicked
                    // When the AccessPermission option equals 1, the delete first needs an
                    // escalation dialog. Otherwise it deletes at once with empty credential
                    // strings.
                    if (goposOptions.AccessPermission == 1) {
                        showUserListDialog(positionClicked)
                    } else {
                        hapusOrder(positionClicked, "", "", "", "", "")
                    }
                }
            }


            return vh
        }

        override fun getItemCount(): Int {
            // Counts filteredDatas, so an active filter shrinks the list.
            return filteredDatas.size
        }

        override fun onBindViewHolder(v: ViewHolderPage, p: Int) {
            // Table and customer start hidden on every bind, because recycled views may still show
            // them; the TipeOpsiMakan block below turns on the ones that apply.
            v.itemView.findViewById<TextView>(R.id.tvTable).visibility = View.GONE
            v.itemView.findViewById<TextView>(R.id.tvCustomer).visibility = View.GONE
            val sale = filteredDatas[p]
            val tablet = isTablet()


            if (tablet) {
                v.itemView.findViewById<TextView>(R.id.tvDriver).visibility = View.GONE

                // Example: with width 600 and an llButton currently measured at 200 px, the
                // container is 600 wide and llPendingOrder 800. Before llButton has been laid out,
                // its width reads 0.
                val cardContainerWidth = width.toLong()
                v.itemView.findViewById<LinearLayout>(R.id.container).layoutParams.width =
                    width
                v.itemView.findViewById<LinearLayout>(R.id.llPendingOrder).layoutParams.width = cardContainerWidth.toInt() +
                        v.itemView.findViewById<LinearLayout>(R.id.llButton).width
            } else {
                // Uses equals against the first sale to hide the top divider on the first phone
                // row.
                if (filteredDatas[p] == filteredDatas[0]) {
                    v.itemView.findViewById<View>(R.id.dividerTipeAtas).gone()
                }

                v.itemView.findViewById<TextView>(R.id.tvTipePenjualan).text = sale.NamaOpsiMakan

                // single is the first sale in filteredDatas with the same NamaOpsiMakan, so it
                // heads that group. Only the head row shows the group label. With [A dine, B dine,
                // C take], the label shows on A and C.
                val single =
                    filteredDatas.firstOrNull { it.NamaOpsiMakan == sale.NamaOpsiMakan }
                if (single != null) {
                    if (single.RealTransactionID == sale.RealTransactionID && single.DeviceNo == sale.DeviceNo) {
                        // A head row whose name is "-" or empty gets a label only if some sale in
                        // the full list has a real name; otherwise the plain divider replaces it.
                        if (sale.NamaOpsiMakan == "-" || sale.NamaOpsiMakan == "") {
                            val hasNamaOpsiMakan = list?.any {
                                it.NamaOpsiMakan != "-" && it.NamaOpsiMakan != ""
                            } ?: false

                            if (hasNamaOpsiMakan) {
                                v.itemView.findViewById<TextView>(R.id.tvTipePenjualan).visible()
                                v.itemView.findViewById<View>(R.id.dividerTipeAtas).visible()
                                v.itemView.findViewById<View>(R.id.dividerTipe).visible()
                                v.itemView.findViewById<View>(R.id.divider).gone()
                            } else {
                                v.itemView.findViewById<TextView>(R.id.tvTipePenjualan).gone()
                                v.itemView.findViewById<View>(R.id.dividerTipeAtas).gone()
                                v.itemView.findViewById<View>(R.id.dividerTipe).gone()
                                v.itemView.findViewById<View>(R.id.divider).visible()
                            }

                        } else {
                            v.itemView.findViewById<TextView>(R.id.tvTipePenjualan).visible()
                            v.itemView.findViewById<View>(R.id.dividerTipe).visible()
                            v.itemView.findViewById<View>(R.id.divider).gone()
                        }
                    } else {
                        v.itemView.findViewById<TextView>(R.id.tvTipePenjualan).gone()
                        v.itemView.findViewById<View>(R.id.dividerTipeAtas).gone()
                        v.itemView.findViewById<View>(R.id.dividerTipe).gone()
                        v.itemView.findViewById<View>(R.id.divider).visible()
                    }
                }
            }

            // On tablets the notes are put in front of the table or customer text: notes "Spicy"
            // and table "T3" give "Spicy, T3". Phones show the notes in tvSaleNot.
            val saleNotes = if (sale.saleNotes.isNotEmpty() && isTablet()) {
                sale.saleNotes + ", "
            } else ""

            if (!isTablet()) {
                v.itemView.findViewById<TextView>(R.id.tvSaleNot)?.apply {
                    visibleIf(sale.saleNotes.isNotEmpty())
                    text = sale.saleNotes
                }
            }

            // The photo row shows only for sales with a non-empty CardNumber, and the dialog opens
            // with the notes photo path and that CardNumber.
            v.itemView.findViewById<LinearLayout>(R.id.llLihatPhoto)?.visibleIf(sale.CardNumber.isNotEmpty())
            v.itemView.findViewById<Button>(R.id.btnLihatPhoto)?.setOnClickListener {
                activity?.let { safeActivity ->
                    val openImageDialogCardNumberDialog = ImageViewDialog(
                        safeActivity, sale.getNotesPhotoPath(), sale.CardNumber, true
                    )
                    openImageDialogCardNumberDialog.show(childFragmentManager, "dialog")
                }

            }
            v.itemView.findViewById<TextView>(R.id.tvTable).text = saleNotes + sale.DiningTable
            v.itemView.findViewById<TextView>(R.id.tvCustomer).text =
                saleNotes + sale.CustomerName
            v.itemView.findViewById<TextView>(R.id.tvItem).text = sale.Items
            // The displayed total is Total plus Rounding, formatted by toRp.
            v.itemView.findViewById<TextView>(R.id.tvTotal).text = (sale.Total + sale.Rounding).toRp(
                v.itemView.context,
                true
            )
            // Set again on each bind and looks up the sale from the current adapterPosition when
            // clicked.
            v.itemView.findViewById<LinearLayout>(R.id.container).setOnClickListener {
                if (filteredDatas.isNotEmpty()) {
                    mListener?.onSelectOrder(filteredDatas[v.adapterPosition])
                }
            }
            if (!isTablet()) {
                // Phone only: a long press copies the formatted total shown in tvTotal to the
                // clipboard.
                v.itemView.findViewById<LinearLayout>(R.id.container).setOnLongClickListener {
                    val clipData =
                        ClipData.newPlainText("", v.itemView.findViewById<TextView>(R.id.tvTotal).text)
                    val clipboardManager =
                        v.itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboardManager.setPrimaryClip(clipData)
                    Toast.makeText(v.itemView.context, "Text has copied", Toast.LENGTH_SHORT).show()
                    true
                }
            }
            if (tablet) {
                v.itemView.findViewById<TextView>(R.id.tvDriver).text = sale.DriverName
                val ops = goposOptions
                // The delete button is changed only when the AccessPermission option equals 0. In
                // other cases it keeps its layout or recycled visibility.
                if (ops.AccessPermission == 0) {
                    if (!allowDelete) {
                        v.itemView.findViewById<Button>(R.id.btnDelete).visibility = View.GONE
                    } else {
                        v.itemView.findViewById<Button>(R.id.btnDelete).visibility = View.VISIBLE
                    }
                }
            }
            val m: MasterOpsiMakan? = this@PageOrderFragment.m
            if (m != null) {
                // TipeOpsiMakan 1: with the DiningTable option on, tablets show table and customer
                // and phones show the customer only. With it off, tvTable shows, and when the sale
                // has no table it shows the customer name instead. Type 2 shows the customer; type
                // 3 is handled below.
                if (m.TipeOpsiMakan == 1) {
                    val options = goposOptions
                    if (options.DiningTable) {
                        if (tablet) {
                            v.itemView.findViewById<TextView>(R.id.tvTable).visibility = View.VISIBLE
                            v.itemView.findViewById<TextView>(R.id.tvCustomer).visibility = View.VISIBLE
                        } else {
                            v.itemView.findViewById<TextView>(R.id.tvCustomer).visibility = View.VISIBLE
                        }
                    } else {
                        v.itemView.findViewById<TextView>(R.id.tvTable).visibility = View.VISIBLE
                        if (sale.DiningTable.isEmpty()) {
                            v.itemView.findViewById<TextView>(R.id.tvTable).text =
                                saleNotes + sale.CustomerName
                        }
                    }
                } else if (m.TipeOpsiMakan == 2) {
                    v.itemView.findViewById<TextView>(R.id.tvCustomer).visibility = View.VISIBLE
                } else if (m.TipeOpsiMakan == 3) {
                    // With OjekOnline set, the customer shows and, on tablets, the driver too.
                    // Otherwise tvTable shows the customer name when there is one, and
                    // tvDriverName shows "Driver : " plus the name.
                    if (m.OjekOnline) {
                        if (tablet) v.itemView.findViewById<TextView>(R.id.tvDriver).visibility =
                            View.VISIBLE
                        v.itemView.findViewById<TextView>(R.id.tvCustomer).visibility = View.VISIBLE
                    } else {
                        v.itemView.findViewById<TextView>(R.id.tvTable).visibility = View.VISIBLE
                        // Trace: with an empty CustomerName and an empty DriverName, tvDriverName
                        // is first made visible and then hidden again below, so the row shows
                        // neither.
                        if (sale.CustomerName.isEmpty()) {
                            v.itemView.findViewById<TextView>(R.id.tvDriverName)?.visibility =
                                View.VISIBLE
                        } else {
                            v.itemView.findViewById<TextView>(R.id.tvTable).text =
                                saleNotes + sale.CustomerName
                        }
                        if (sale.DriverName.isEmpty()) {
                            v.itemView.findViewById<TextView>(R.id.tvDriverName)?.visibility =
                                View.GONE
                        } else {
                            v.itemView.findViewById<TextView>(R.id.tvDriverName)?.text =
                                "Driver : " + sale.DriverName
                        }
                    }
                }

                // Pickup orders are the ones whose SaleOrderNumber contains "P#",
                // case-insensitive. The label is shown for them and hidden for all others.
                v.itemView.findViewById<TextView>(R.id.tvPickup).visibleIf(sale.SaleOrderNumber.contains("P#", true))
                if (sale.SaleOrderNumber.contains("P#", true)) {
                    if (sale.SaleDate.isNotEmpty() && sale.SaleTime.isNotEmpty()) {
                        // The date is parsed as yyyy-MM-dd. SaleTime is split on ':', and the
                        // first two parts become hour and minute, so "14:30:00" gives "14:30".
                        val formatter = SimpleDateFormat("yyyy-MM-dd")
                        val df = formatter.parse(sale.SaleDate)
                        val dateStr = util.convertDateToString(df)
                        val indDate = util.formatStrDateToIndonesia(dateStr)
                        val time = sale.SaleTime.split(":")
                        v.itemView.findViewById<TextView>(R.id.tvPickup).text = "untuk tgl $indDate ${time[0]}:${time[1]}"

                        val nows = Date()
                        // When the pickup date has the same day, month and year as today, only the
                        // time is shown.
                        if (nows.date == df!!.date && nows.year == df.year && nows.month == df.month) {
                            v.itemView.findViewById<TextView>(R.id.tvPickup).text = "untuk jam ${time[0]}:${time[1]}"
                        }
                    }
                }
            }

            // The scroll view is captured whenever row 0 binds, and only the first page plays the
            // scroll preview.
            if (p == 0) {
                horizontalScrollView = v.itemView.findViewById(R.id.horizontalScrollView)

                if (isFirstFragment)
                    previewScroll()
            }
        }

        /**
         * Matches the text case-insensitively against CustomerName or DiningTable. An empty query
         * returns list itself rather than a copy, which brings back the shared object that
         * removeSaleFromLists relies on. Android runs performFiltering on a worker thread and
         * publishResults on the main thread.
         */
        override fun getFilter(): Filter {
            return object : Filter() {
                override fun performFiltering(constraint: CharSequence?): FilterResults {
                    val query = constraint?.toString().orEmpty()
                    val source = list ?: arrayListOf()
                    val result = if (query.isEmpty()) source else ArrayList(source.filter {
                        it.CustomerName?.contains(query, true) == true ||
                                it.DiningTable?.contains(query, true) == true
                    })
                    return FilterResults().apply { values = result }
                }

                override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                    @Suppress("UNCHECKED_CAST")
                    filteredDatas = results?.values as? ArrayList<Sale> ?: arrayListOf()
                    notifyDataSetChanged()
                }
            }
        }
    }

    // ================================================= //
    // ---------- TABLET - PENDING ORDER SCROLL HORIZONTAL
    // ================================================= //
    private var isShow = true

    /**
     * Times are counted from the call: after 300 ms, scrolls to x=300 at 550 ms and back to 0 at
     * 1050 ms. If no scroll view has been captured by the 300 ms mark, isShow stays true and a
     * later call tries again. Handler() posts to the looper of the calling thread.
     */
    fun previewScroll() {
        if (isShow) {
            val handler = Handler()
            handler.postDelayed({
                horizontalScrollView?.let { safeHorizontalScrollView ->
                    handler.postDelayed({
                        safeHorizontalScrollView.smoothScrollTo(300, 0)
                    }, 250)
                    handler.postDelayed({
                        safeHorizontalScrollView.smoothScrollTo(0, 0)
                    }, 750)
                    isShow = false
                }
            }, 300)
        }
    }

    // ================================================= //
    // ---------- SCROLL RECYCLEVIEW
    // ================================================= //
    fun phoneScrollToMyNutaposCash() {
        // Waits until the view is resumed plus 150 ms, then snaps to the first sale whose
        // NamaOpsiMakan contains both "tunai" and "my", ignoring case. An empty list or no match
        // leaves the scroll where it is.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
        delay(150)

        if (adapterPageOrder?.filteredDatas.isNullOrEmpty()){
            return@launchWhenResumed
        }

        val data =
            adapterPageOrder?.filteredDatas?.indexOfFirst { it.NamaOpsiMakan.contains("tunai", true) && it.NamaOpsiMakan.contains("my", true) } ?: -1
        if (data < 0) {
            return@launchWhenResumed
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.smoothSnapToPosition(data)
    }
    }

    /**
     * With SNAP_TO_START the target row's leading edge lines up with the list's. Without a layout
     * manager, nothing scrolls.
     */
    fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
        val smoothScroller = object : LinearSmoothScroller(this.context) {
            override fun getVerticalSnapPreference(): Int = snapMode
            override fun getHorizontalSnapPreference(): Int = snapMode
        }
        smoothScroller.targetPosition = position
        layoutManager?.startSmoothScroll(smoothScroller)
    }

    /**
     * Called by PilihCetakUlangDialog with the user's print choices. They are wrapped in an Event
     * and posted to CashierFragment's LiveData, which does the printing; postValue can be called
     * from any thread.
     */
    override fun preparePrint(
        isCopy: Boolean,
        saledata: Sale,
        goptions: GoposOptions?,
        printReceipt: Boolean,
        printOrder: Boolean,
        printKitchenOrBar: Boolean,
        needToDapur: Boolean,
        needToBar: Boolean
    ) {
        CashierFragment.eventRePrintFromFloating.postValue(
            Event(
                EventPrintFromFloating(
                isCopy, saledata, goptions, printReceipt, printOrder,
                printKitchenOrBar, needToDapur, needToBar
            )
            )
        )
    }

    /**
     * Callbacks the host gives through newIntance. switchBottomNavAfterOnSelectOrder has an empty
     * default, so hosts may leave it out.
     */
    interface pageOrderFragmentInterface {
        fun filterData(text: String)

        fun onDeleteOrder()

        fun onSelectOrder(sale: Sale)

        fun pleaseDismiss()

        fun switchBottomNavAfterOnSelectOrder() {}
    }

    /**
     * Created on the first message and then reused, so repeated progress updates change one dialog
     * rather than stacking new ones.
     */
    private var connectingDialog: android.app.ProgressDialog? = null

    /**
     * Shows the printer-connection progress with message; without a message the progress is
     * closed.
     */
    private fun showProgressDialog(message: String? = null) {
        if (message == null) {
            connectingDialog?.dismiss()
            return
        }
        // A dialog that was dismissed earlier is shown again with the new message instead of being
        // rebuilt.
        val dialog = connectingDialog ?: android.app.ProgressDialog(requireContext()).also { connectingDialog = it }
        dialog.setMessage(message)
        dialog.show()
    }
}
