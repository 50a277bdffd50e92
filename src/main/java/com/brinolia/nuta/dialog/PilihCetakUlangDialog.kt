/*
 * Shows the reprint choices for one stored sale: a cashier receipt or bill reprint, and order
 * slips for kitchen, bar and cashier, optionally for a single repeat order. Most buttons reload
 * the sale with getSale and pass it to the host's interfaceCetakUlang.preparePrint with a set of
 * flags. The bill path builds the print data itself and sends it over sticky Bluetooth/LAN, plain
 * Bluetooth or an Epson builder. saledata must be set before the view is created, and setInterface
 * must be called before clicks, or those actions do nothing. cetakUlangDi holds the last chosen
 * destination so a failed-print dialog can report it.
 */
package com.brinolia.nuta.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.epson.eposprint.Builder
import kotlin.jvm.internal.Ref
import com.google.android.material.button.MaterialButton
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.CustomPreference
import com.brinolia.nuta.dataclass.AccessPermission
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.MasterCategory
import com.brinolia.nuta.dataclass.PrinterInfoDto
import com.brinolia.nuta.dataclass.ReceiptLayout
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.SaleItemDetailProduct
import com.brinolia.nuta.dataclass.repository.CustomPriceRepository
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialog
import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonResult
import com.brinolia.nuta.feature.printer.GenerateSaleBytes
import com.brinolia.nuta.feature.printer.PrinterExecution
import com.brinolia.nuta.injector.ActivityComponent
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.MyProgressDialog
import com.brinolia.nuta.utils.NumberUtil
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrintExecutionUtils
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.PrinterBluetoothCallback
import com.brinolia.nuta.utils.Utils
import com.brinolia.nuta.utils.util

import java.util.Objects

import javax.inject.Inject

import kotlinx.coroutines.Job

/**
 * The dialog implements PrinterExecution.PrinterExecutionInterface so that PrinterExecution and
 * PrintExecutionUtils can report printer discovery and print completion back to it. Views are
 * inflated in onCreateView and wired in onViewCreated. The window is sized in onStart and
 * onResume.
 */
@SuppressLint("InflateParams")
class PilihCetakUlangDialog() : DialogFragment(), PrinterExecution.PrinterExecutionInterface {
    /**
     * Receives every preparePrint request. When it is null, the cashier, kitchen and bar print
     * actions return without printing.
     */
    internal var mListener: interfaceCetakUlang? = null
    /**
     * Computed once in onStart, when either width or height is still zero.
     */
    internal var width: Int = 0
    internal var height: Int = 0
    internal var layout: View? = null
    var xml: String? = null
    var position: Int = 0
    var isFromOrderPhoneFragment: Boolean = false
    /**
     * Incremented by increasePrinterEpson and shown in the textQty view.
     */
    internal var cntPrintEpson: Int = 0
    var isFromFloating = false
    internal var myProgressDialog: MyProgressDialog? = null
    /**
     * Notified from dismiss() and from the sticky-print onFinishPrint callback.
     */
    internal var interfaceDone: jobDone? = null
    /**
     * Set only by setInterface, and only when a non-null value is passed.
     */
    internal var interfaceDeletOrder: IdeleteOrder? = null
    private var adapterCetakByRepeatorder: CetakUlangByRepeatOrderNumberAdapter? = null
    /**
     * Identifies the sale; getSale reloads it by RealTransactionID and DeviceNo.
     * initCetakUlangByRepeatOrderRv and the photo button dereference it with !!, so it must be
     * non-null before onViewCreated runs.
     */
    var saledata: Sale? = null
    /**
     * Optional; when present, getSale recalculates the markup on every sale it loads.
     */
    var repoCustomPrice : CustomPriceRepository? = null
    /**
     * Recomputed by printOrderToBar only when a repeat order number is given; otherwise the
     * earlier value, or the caller's value, decides whether an alert is shown.
     */
    var isBarEmptyList = false
    var isKitchenEmptyList = false

    /**
     * Working list used by cetakBill: it is filled from the sale's details, then rewritten by
     * refreshSaleItemDetail.
     */
    private var saleItemDetailTemporal = mutableListOf<SaleItemDetail>()
    /**
     * Holds the XML of the first "Sale" receipt layout, loaded in onCreateView.
     */
    var xmlSale = ""

    @Inject
    lateinit var eskalsiUserPresenter: EskalasiUserPresenter

    /**
     * Passed to setButtonDeBounch, which cancels it before launching a new job.
     */
    var btnJOb: Job? = null

    /**
     * Replaced with the stored options in onCreateView and again in each onResume, and set to null
     * in onDestroy.
     */
    var goptions: GoposOptions? = GoposOptions()
    var accessPermission: AccessPermission = AccessPermission()

    /**
     * Destination of the last print: "kasir", "bar" or "dapur". It goes into PrinterInfoDto and
     * decides the isFromKasir flag in showFailedPrintDialog.
     */
    private var cetakUlangDi = ""


    /**
     * Every bill printed on an Epson printer adds a builder here; only the last one is sent.
     */
    var listEpsonBuilderCashier = arrayListOf<Builder>()
    var listByteArrayPrinterCashierBT = arrayListOf<ByteArray>()

    /**
     * When true, the cashier section prints a bill instead of a receipt reprint, and a
     * failed-print dialog gets the "bill" message.
     */
    var showPrintBill = false



    /**
     * Stores the given options, but onCreateView replaces goptions with the stored options anyway.
     */
    @SuppressLint("ValidFragment")
    constructor(gopt: GoposOptions) : this() {
        this.goptions = gopt
    }

    /**
     * Null optional arguments keep the values already set instead of clearing them; listener is
     * always replaced.
     */
    fun setInterface(
        listener: interfaceCetakUlang,
        interfaceDone: jobDone? = null,
        interfaceDeleteOrder: IdeleteOrder? = null
    ) {
        if (interfaceDone != null) {
            this.interfaceDone = interfaceDone
        }
        if (interfaceDeleteOrder != null) {
            interfaceDeletOrder = interfaceDeleteOrder
        }
        mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The title feature has to be requested before content is added to the window, which is why it
     * is done here. The transparent background lets the inflated layout draw its own frame.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // request a window without the title
        Objects.requireNonNull<Window>(dialog.window).requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog
    }

    /**
     * Null when the host activity is not a BaseActivity. In that case onCreateView skips injection
     * and eskalsiUserPresenter stays uninitialized.
     */
    val activityComponent: ActivityComponent?
        get() {
            return (activity as? BaseActivity)?.activityComponent
        }

    /**
     * Width is 720 dp converted to pixels and rounded with +0.5; for example, density 2.0 gives
     * 1440.5, which becomes 1440. Height is 95% of the display height; for example, 2000 px gives
     * 1900.
     */
    public override fun onStart() {
        super.onStart()

        //get current width and height from display matrix
        if (width == 0 || height == 0) {
            val display = requireActivity().windowManager.defaultDisplay
            val dm = Point()
            display.getSize(dm)
            width = (720 * requireActivity().resources.displayMetrics.density + 0.5f).toInt()
            height = 95 * dm.y / 100
            Log.e("LebarLayarDP", Utils.convertPixelsToDp(requireContext(), dm.x).toString())
            Log.e("TinggiLayarDP", Utils.convertPixelsToDp(requireContext(), dm.y).toString())
        }


        //setting dialog matrix
        Objects.requireNonNull(dialog)!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Devices whose smallest screen width is at least 600 dp count as tablets.
     */
    fun isTablet(): Boolean {
        return resources.configuration.smallestScreenWidthDp >= 600
    }

    /**
     * Options are reloaded on every resume. The dialog is the fixed width on tablets and full
     * width on phones, and it is always made non-cancelable.
     */
    public override fun onResume() {
        super.onResume()
        goptions = GoposOptions().getOptions(requireContext())

        if (isTablet()) {
            Objects.requireNonNull(dialog)!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            Objects.requireNonNull(dialog)!!.window!!.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        dialog!!.setCancelable(false)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Injection has to happen before the delete button's listener can use presenter-backed
        // dialogs.
        val activityComponent = activityComponent
        if (activityComponent != null) activityComponent.inject(this)

        Objects.requireNonNull(dialog)!!.window!!.setGravity(Gravity.CENTER)
        layout = inflater.inflate(R.layout.dialog_pilih_cetak_ulang, container)
        // Takes only the first name in the "Sale" layout list; if the list is empty, it stays the
        // empty string.
        var receiptName = ""
        for (str in ReceiptLayout.getLayoutList(activity, "Sale")) {
            receiptName = str
            break
        }
        goptions = GoposOptions().getOptions(context)
        val xmlLayout = ReceiptLayout.getLayout(activity, "Sale", receiptName, goptions)
        xmlSale = xmlLayout
        val btnCetakNota = layout!!.findViewById<Button>(R.id.btnCetakNota)
        val btnClose = layout!!.findViewById<ImageView>(R.id.btnClose)
        val dividerNota = layout!!.findViewById<View>(R.id.divider7)
        val titleCetakBill = layout!!.findViewById<TextView>(R.id.textView16)
        myProgressDialog = MyProgressDialog(requireContext())
        val isNeedShowPrintBillButton: Boolean

        // Only phones get the delete-order button and the order title.
        if (!isTablet()) {
            // Falls back to DriverName when CustomerName is empty.
            val orderName =
                if (getSale().CustomerName.isEmpty()) getSale().DriverName else getSale().CustomerName
            val loginHelper = LoginHelper.getInstance()
            val user = loginHelper.user
            val btnDeleteOrder = layout!!.findViewById<Button>(R.id.btnDeleteOrder)
            btnDeleteOrder.visibleIf(isFromOrderPhoneFragment)

            if (goptions != null) {
                // Even when shown from the order page, the delete button is hidden if
                // AccessPermission is 0 and the user has AllowHapusOrder 0.
                if (goptions!!.AccessPermission == 0 && user.AllowHapusOrder == 0) {
                    btnDeleteOrder.gone()
                }
            }


            btnDeleteOrder.setOnClickListener {
                // The escalation dialog gets the list position and a listener holding this dialog
                // and the order name.
                eskalasiDialog = EskalasiDialog(position, PilihCetakUlangDialogEskalasiListener(this, orderName), "Hapus Order")
                eskalasiDialog.show("PageOrder", requireActivity().supportFragmentManager)
            }
            if (isFromOrderPhoneFragment) {
                val txtOrderTitle = layout!!.findViewById<TextView>(R.id.txtOrderTitle)
                txtOrderTitle.text = "Order : $orderName"
            }
        }

        // The two permissions exclude each other: a bill needs showPrintBill, and a reprint needs
        // it false and isFromFloating false.
        val isAllowCetakBill = LoginHelper.getInstance().user.AllowCetakBill == 1 && showPrintBill
        val isAllowCetakUlangNota =
            LoginHelper.getInstance().user.AllowCetakUlangStruk == 1 && !showPrintBill && !isFromFloating
        isNeedShowPrintBillButton = isAllowCetakBill

        // shows or hides the title, the button and the divider of the cashier print section together
        fun firstButtonCetakVisibleIf(isVisible: Boolean) {
            titleCetakBill.visibleIf(isVisible)
            btnCetakNota.visibleIf(isVisible)
            dividerNota.visibleIf(isVisible)
        }

        // The cashier section appears only with the Bluetooth printer option and at least one of
        // the two permissions.
        firstButtonCetakVisibleIf(
            goptions!!.UseBluetoothPrinter && (isAllowCetakUlangNota || isNeedShowPrintBillButton))

        if (isNeedShowPrintBillButton) {
            titleCetakBill.text = "Cetak Bill"
            btnCetakNota.text = "Cetak Bill di Kasir"
        }

        btnCetakNota.setOnClickListener(object : NutaOnClickListener(true) {
            override fun onSingleClick(v: View?) {
                // Disables the button before printing, so repeated taps cannot start a second
                // print while this one is debounced.
                setButtonDeBounch(btnCetakNota, btnJOb)
                if (isNeedShowPrintBillButton) {
                    cetakBill()
                } else {
                    cetaknotadikasir()
                }
            }
        })

        btnClose.setOnClickListener { dismiss() }


        return layout
    } //onCreateView


    /**
     * Cancels the given job, disables the button and launches debounceButton in the lifecycle
     * scope once the dialog is resumed. The Ref passed to it holds the new job.
     */
    private fun setButtonDeBounch(b: Button, btnJob: Job?) {
        val btnJob1 = Ref.ObjectRef<Job?>()
        btnJob1.element = btnJob
        btnJob1.element?.cancel()
        b.isEnabled = false
        btnJob1.element = lifecycleScope.launchWhenResumed {
            debounceButton(b, btnJob1)
        }
    }


    /**
     * Rewrites isiPaket for each detail in saleItemDetailTemporal, one line per package product,
     * then gives the sale a new list copied from it. For example, qtyUsed -2, product "Teh" and
     * variant "Dingin" give "  >> " + getStringOfDouble(2, "in") + " Teh - Dingin\n ".
     */
    private fun refreshSaleItemDetail(saleData: Sale) {
        saleItemDetailTemporal.forEach { saleItemDetail ->
            val listProduct = saleItemDetail.Details_Product
            var isiPaket = ""
            for (i in listProduct) {
                val varianString = if (i.variantName == "") "" else " - " + i.variantName
                isiPaket += "  >> " + NumberUtil.getStringOfDouble(
                    Math.abs(i.qtyUsed),
                    "in"
                ) + " " + i.productName + varianString + "\n "
            }
            saleItemDetail.isiPaket = isiPaket
        }
        saleData.Details_Item = ArrayList(saleItemDetailTemporal)
    }

    /**
     * Prints a bill at the cashier. It takes the "Bill" layout under the first "Sale" layout name,
     * reloads the sale, and picks a transport from PrinterMacAddress. If the address contains
     * "TM", it uses an Epson builder. Otherwise it builds bytes and sends them over sticky
     * Bluetooth/LAN or plain Bluetooth.
     */
    private fun cetakBill(isCopy:Boolean = false) {
        cetakUlangDi = "kasir"
        var receiptName = ""
        for (str in ReceiptLayout.getLayoutList(context, "Sale")) {
            receiptName = str
            break
        }
        val xmlLayout = ReceiptLayout.getLayout(context, "Bill", receiptName, goptions)

        val saleData = getSale()
        saleData.updateIfMynutposSale(context)
        val macAddress = goptions!!.PrinterMacAddress
        // Any address containing "TM" goes to the Epson branch below.
        if (!macAddress.contains("TM") ) {
            saleItemDetailTemporal.clear()
            saleItemDetailTemporal.addAll(saleData.Details_Item)
            refreshSaleItemDetail(saleData)
            val byteArray = GenerateSaleBytes().getBytesPrint(
                saleData, xmlLayout,
                goptions!!, context, isCopy
            )
            // Bytes are appended, and the latest entry is sent, so each bill prints its own
            // bytes.
            listByteArrayPrinterCashierBT.add(byteArray)

            // Sticky connections and "LAN" addresses go through executeWithStickyPrint. Every
            // other address uses the PrintExecutionUtils Bluetooth path, whose events come back
            // through this class's interface methods.
            if (PrinterBTExecutor().isStickyConnection(requireContext()) || this.goptions!!.PrinterMacAddress.contains(
                    "LAN"
                )
            ) {
                PrinterBTExecutor().executeWithStickyPrint(
                    requireContext(),
                    GoposOptions().getOptions(requireContext()).PrinterMacAddress.split("#")[0],
                    listByteArrayPrinterCashierBT.last(),
                    object : PrinterBluetoothCallback {
                        override fun onPaperRunOut(status: Boolean) {
                            super.onPaperRunOut(status)
                        }

                        override fun rediscoverPrinter(
                            printBytes: ByteArray,
                            macAddr: String,
                            isAsync: Boolean
                        ) {
                            // When the printer has to be rediscovered, the user gets the
                            // failed-print dialog carrying the same bytes, so the print can be
                            // retried.
                            showFailedPrintDialog(printBytes, macAddr)
                        }

                        override fun onFinishPrint(macAddress: String) {
                            interfaceDone?.done()
                        }

                        // Progress can be reported off the main thread, so the loading state is
                        // posted to the UI thread and applied only while the dialog is resumed.
                        override fun onProgress(load: Boolean) {
                            //tampilkan progress dialog reprint
                            this@PilihCetakUlangDialog.activity?.runOnUiThread {
                                this@PilihCetakUlangDialog.lifecycleScope.launchWhenResumed {
                                    setLoadingState(load)
                                }


                            }
                        }
                    },
                    printerInfoDto = PrinterInfoDto(printerDestination = "$cetakUlangDi", PrinterType = "Bluetooth Sticky/LAN",
                        PrinterSize = goptions!!.TMPrinter,
                        autoCut = this@PilihCetakUlangDialog.goptions!!.PrinterMacAddress.contains("AutoCut", true),
                        autoDrawer = goptions!!.PrinterMacAddress.contains("AutoDrawer",true))
                )

            } else {
                // Registers this dialog so discoverBluetoothPrinter and onFinishPrintWithBluetooth
                // receive this print's events.
                PrintExecutionUtils.setBTInterfaceCallback(this)
                PrintExecutionUtils.executePrintUsingBT(
                    true,
                    requireContext(),
                    this.goptions!!.PrinterMacAddress.substringBefore('#'),
                    listByteArrayPrinterCashierBT.last(),
                    true,
                    printerInfoDto = PrinterInfoDto(printerDestination = "$cetakUlangDi", PrinterType = "Bluetooth",
                        PrinterSize = goptions!!.TMPrinter,
                        autoCut = this@PilihCetakUlangDialog.goptions!!.PrinterMacAddress.contains("AutoCut", true),
                        autoDrawer = goptions!!.PrinterMacAddress.contains("AutoDrawer",true))
                )
            }
        }
        else{
            val result = EpsonResult()
            // printWithEpson gets 0 when UseWifiPrinter is set, otherwise 2.
            val connectionType =
                if (goptions!!.UseWifiPrinter)
                    0
                else
                    2
            val isTMPrinter = goptions!!.PrinterMacAddress.contains("TM")
            // Defaults to "TM-U220"; otherwise the first '#'-separated segment starting with "TM"
            // is used. For example, "X#TM-T82#AutoCut" gives "TM-T82".
            var billingTarget = "TM-U220"

            if(isTMPrinter){
                val selectedModelPrinter = goptions!!.PrinterMacAddress
                   .split("#")
                for(model in selectedModelPrinter){
                    if(model.startsWith("TM")){
                        billingTarget = model
                        break
                    }
                }
            }

            val builder = GenerateSaleBytes().createReceiptData(
                saleData, xmlLayout,
                goptions, context, result,billingTarget
            )
            // As with the byte list, the latest builder added is printed.
            listEpsonBuilderCashier.add(builder)
            PrinterExecution(
                context,
                this
            ).printWithEpson(
                listEpsonBuilderCashier.last(),
                result,
                context,
                connectionType,
                this.goptions!!.PrinterMacAddress,
                null,
                0
            )
        }
    }

    /**
     * Waits until the dialog is resumed, then shows PrintFailedDialogFrament as a child fragment
     * with the last sale number, the bytes and the address. The retry action keeps the bytes and
     * address for resending. isFromKasir is true only when cetakUlangDi contains lowercase
     * "kasir".
     */
    fun showFailedPrintDialog(printBytes: ByteArray, macAddr: String) {
        lifecycleScope.launchWhenResumed {
            val lastSaleNumber = Utils.getLastSaleNumber(getSale())
            val isFromKasir = cetakUlangDi.contains("kasir",ignoreCase = false)
            val eventPrintFailed = EventPrintFailed(1, lastSaleNumber, printBytes, macAddr,isFromKasir)
            val printFailedDialog = PrintFailedDialogFrament(eventPrintFailed,
               PilihCetakUlangDialogRetryAction(
                   this@PilihCetakUlangDialog,
                   printBytes, macAddr
               )
            )
            if(this@PilihCetakUlangDialog.showPrintBill){
                printFailedDialog.setMessage("bill")
            }
            printFailedDialog.show(childFragmentManager, "printFailed")
        }
    }

    /**
     * Assigned only when the delete-order button is tapped.
     */
    lateinit var eskalasiDialog: EskalasiDialog
    /**
     * The Bluetooth socket is reset first unless the connection is sticky or the cashier address
     * contains "LAN". The flags then ask preparePrint for a receipt copy.
     */
    private fun cetaknotadikasir() {
        cetakUlangDi = "kasir"
        if (mListener != null) {
            if(!PrinterBTExecutor().isStickyConnection(requireContext()) && !this.goptions!!.PrinterMacAddress.contains(
                    "LAN")){
                PrintExecutionUtils.resetBTSocket()
            }
            mListener!!.preparePrint(true,getSale(),goptions,true,false,false,true,true)
        }
    }

    /**
     * Every call loads a new Sale from storage, so changes made to one returned instance, such as
     * RepeatOrderNumber, do not carry over to the next call. With saledata null it returns an
     * empty Sale. When the "key_sort_sale_number_without_device_no" preference is true and
     * tmpSaleNumber is non-empty, that number replaces SaleNumber.
     */
    fun getSale(): Sale {
        val saledata = this.saledata
        if (saledata != null) {
            val st = Sale()
            val rh = st.getSaleByIdAndDevno(context, saledata.RealTransactionID, saledata.DeviceNo,
                true)
            val sharedPreference = context
            if (sharedPreference != null) {
                if(CustomPreference.getBoolean(sharedPreference,"key_sort_sale_number_without_device_no")){
                    if (saledata.tmpSaleNumber.isNotEmpty()) {
                        rh.SaleNumber = saledata.tmpSaleNumber
                    }
                }
            }
            rh.setDefaultSaleDateTimeIfEmpty()
            repoCustomPrice?.reCalculateMarkupSale(rh)
            return rh
        }
        return Sale()
    }

    private fun showAlert(printDest:String){
        util.Alert(context, "Tidak ada item yang tercetak di $printDest")
    }

    /**
     * A non-null repeatOrderToPRint replaces RepeatOrderNumber, so only that round is printed.
     * Does nothing without mListener.
     */
    private fun printOrderToCashier(repeatOrderToPRint : Int? = null) {
        if (mListener != null) {
            if(!PrinterBTExecutor().isStickyConnection(requireContext()) && !this.goptions!!.PrinterMacAddress.contains("LAN")){
                PrintExecutionUtils.resetBTSocket()
            }
            val sale = getSale()
            sale.updateIfMynutposSale(context)
            if(repeatOrderToPRint != null){
                sale.RepeatOrderNumber = repeatOrderToPRint
            }

            mListener!!.preparePrint(true,sale,goptions,false,true,false,false,true)
        }
    }

    /**
     * With a repeat order number, the empty-list check runs on saledata as it is held in memory,
     * not on a reloaded sale. The alert stops the print only when the filtered list is empty and
     * both PrintToBar and PrintToKitchen are enabled.
     */
    private fun printOrderToBar(repeatOrderToPRint : Int? = null) {
        cetakUlangDi = "bar"
        getSale().updateIfMynutposSale(requireContext())
        if(repeatOrderToPRint != null){
           isBarEmptyList = this.filterItemSaleByPrinterV2(this.saledata!!,"Bar",repeatOrderToPRint).Details_Item.isEmpty()
        }

        if (isBarEmptyList) {
            if (this.goptions!!.PrintToBar) {
                if (this.goptions!!.PrintToKitchen) {
                    this.showAlert("Bar")
                    return
                }
            }
        }

        if (mListener != null) {
            val sale = this.getSale()
            if(repeatOrderToPRint != null){
                sale.RepeatOrderNumber = repeatOrderToPRint
            }

            // Prints started from the floating entry point mark the sale with IsDummy.
            if (isFromFloating) {
                sale.IsDummy = true
            }
            // Whether to reset the socket depends on BarPrinterMacAddress here, not on the cashier
            // address.
            if(!PrinterBTExecutor().isStickyConnection(requireContext()) && !this.goptions!!.BarPrinterMacAddress.contains("LAN")){
                PrintExecutionUtils.resetBTSocket()
            }
            mListener!!.preparePrint(true,sale,goptions,false,false,true,false,true)
        }
    }

    /**
     * Same flow as printOrderToBar, with category printer "Dapur", KitchenPrinterMacAddress, and
     * needToDapur true with needToBar false.
     */
    private fun printOrderToKitchen(repeatOrderToPRint : Int? = null) {
        cetakUlangDi = "dapur"
        getSale().updateIfMynutposSale(context)
        if(repeatOrderToPRint != null){
            isKitchenEmptyList = this.filterItemSaleByPrinterV2(this.saledata!!,"Dapur",repeatOrderToPRint).Details_Item.isEmpty()
        }

        if (isKitchenEmptyList) {
            if (this.goptions!!.PrintToBar) {
                if (this.goptions!!.PrintToKitchen) {
                    this.showAlert("Dapur")
                    return
                }
            }
        }

        if (mListener != null) {
            val sale = getSale()
            if(repeatOrderToPRint != null){
                sale.RepeatOrderNumber = repeatOrderToPRint
            }

            if (isFromFloating) {
                sale.IsDummy = true
            }
            if(!PrinterBTExecutor().isStickyConnection(requireContext()) && !this.goptions!!.KitchenPrinterMacAddress.contains("LAN")){
                PrintExecutionUtils.resetBTSocket()
            }
            mListener!!.preparePrint(true,sale,goptions,false,false,true,true,false)
        }
    }

    /**
     * Swaps the rlCetakKeDapur section for the header progress; hideProgress reverses it. Both
     * require the layout to still exist.
     */
    fun showProgress() {
        layout!!.findViewById<View>(R.id.llHeaderProgress).visibility = View.VISIBLE
        layout!!.findViewById<View>(R.id.rlCetakKeDapur).visibility = View.GONE

    }

    fun hideProgress() {
        layout!!.findViewById<View>(R.id.llHeaderProgress).visibility = View.GONE
        layout!!.findViewById<View>(R.id.rlCetakKeDapur).visibility = View.VISIBLE
    }

    /**
     * Any exception, including one from a layout already cleared by onDestroy, is caught and
     * ignored, so the counter may not be shown.
     */
    fun increasePrinterEpson() {
        try {
            hideProgress()
            cntPrintEpson++
            layout!!.findViewById<View>(R.id.textQty).visibility = View.VISIBLE
            (layout!!.findViewById<View>(R.id.textQty) as TextView).text = cntPrintEpson.toString()
        } catch (e: Exception) {

        }
    }

    /**
     * The order-print label is shown only with the Bluetooth option and at least one of kitchen,
     * bar or CetakPesanan printing enabled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        super.onViewCreated(view, savedInstanceState)
        val labelCetakUlangKasir = requireView().findViewById<TextView>(R.id.textView17)

        labelCetakUlangKasir.visibleIf(goptions?.let {
            it.UseBluetoothPrinter && (it.PrintToKitchen || it.PrintToBar || it.CetakPesanan)
        } ?: false)

        initCetakUlangByRepeatOrderRv()
        buttonCetakListener()
    }

    /**
     * Kitchen, bar and cashier-order buttons follow one pattern: visible per option, debounced on
     * tap. If the reloaded sale has RepeatOrderNumber above 0, they flip to the repeat-order page
     * for that station; otherwise they print the whole order at once.
     */
    private fun buttonCetakListener() {
        val btnCetakDapur = requireView().findViewById<MaterialButton>(R.id.btnCetakDapur).apply{
            visibleIf(goptions!!.PrintToKitchen)
                setOnClickListener(object : NutaOnClickListener() {
                    override fun onSingleClick(v: View?) {
                        setButtonDeBounch(this@apply,btnJOb)
                        if (getSale().RepeatOrderNumber > 0) {
                            setPrintOptionAction("Dapur")
                        } else {
                            printOrderToKitchen()
                        }
                    }
                })
        }


        val btnCetakBar = requireView().findViewById<MaterialButton>(R.id.btnCetakBar).apply {
            visibleIf(goptions!!.PrintToBar)
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    setButtonDeBounch(this@apply,btnJOb)
                    if (getSale().RepeatOrderNumber > 0) {
                        setPrintOptionAction("Bar")
                    } else {
                        printOrderToBar()
                    }
                }
            })
        }


        // Shown only when the sale has a CardNumber and the dialog was opened from the order phone
        // fragment; the viewer gets the notes photo path.
        requireView().findViewById<MaterialButton>(R.id.btnLihatFoto)?.apply {
            visibleIf(saledata!!.CardNumber.isNotEmpty() && isFromOrderPhoneFragment == true)
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    saledata?.let {
                        ImageViewDialog(
                            requireContext(),
                            it.getNotesPhotoPath(),
                            it.CardNumber,
                            true
                        ).show(childFragmentManager, "ImageViewDialog")
                    }
                }
            })
        }

        val btnCetakPesananKasir =
            requireView().findViewById<MaterialButton>(R.id.btnCetakPesananKasir).apply {
            visibleIf(goptions!!.CetakPesanan)
            setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    setButtonDeBounch(this@apply,btnJOb)
                    if (getSale().RepeatOrderNumber > 0) {
                        setPrintOptionAction("Kasir")
                    } else {
                        printOrderToCashier()
                    }
                }
            })
        }

        //===============ini bagian option back ke cetak ulang===========
        requireView().findViewById<ImageView>(R.id.btnBack).apply {
            // Returns the flipper to the first page, the station choices.
            this.setOnClickListener{
                val viewFlipper = view?.findViewById<ViewFlipper>(R.id.vpPrintOption)
                viewFlipper?.displayedChild = 0
            }
        }
        //===============ini bagian option back ke cetak ulang===========
    }


    /**
     * The adapter exists only for sales with RepeatOrderNumber above 0; for other sales,
     * setPrintOptionAction leaves the list empty. The station string in each callback picks the
     * print method, and any value other than "bar", "dapur" or "kasir" is ignored.
     */
    private fun initCetakUlangByRepeatOrderRv() {
        if (saledata!!.RepeatOrderNumber > 0) {
            adapterCetakByRepeatorder = CetakUlangByRepeatOrderNumberAdapter { cetakByOrder ->
                when (cetakByOrder.station) {
                    "bar" -> {
                        printOrderToBar(cetakByOrder.repeatOrder)
                    }
                    "dapur" -> {
                        printOrderToKitchen(cetakByOrder.repeatOrder)
                    }
                    "kasir" -> {
                        printOrderToCashier(cetakByOrder.repeatOrder)
                    }
                }


            }
            requireView().findViewById<RecyclerView>(R.id.rvCetakUlang).apply {
                this.adapter = adapterCetakByRepeatorder
                this.layoutManager = LinearLayoutManager(requireContext())
            }
        }
    }


    /**
     * Shows the second flipper page and fills the adapter from a freshly loaded sale. The station
     * name is lowercased, so "Dapur" becomes "dapur" and matches the adapter callback cases.
     */
    fun setPrintOptionAction(station: String) {
        val viewFlipper = view?.findViewById<ViewFlipper>(R.id.vpPrintOption)
        viewFlipper?.displayedChild = 1
        view?.findViewById<TextView>(R.id.tvTitle2)
            ?.let {
                it.text = "Cetak Pesanan di $station"
            }

        adapterCetakByRepeatorder?.populateData(
            getSale().Details_Item,
            station.lowercase()
        )
        adapterCetakByRepeatorder?.notifyDataSetChanged()
    }


    /**
     * Removes any fragment tagged "Dialog Pilih Lokasi Cetak" from the activity's manager.
     * commitAllowingStateLoss lets this run after the state has been saved.
     */
    override fun onDismiss(dialog: DialogInterface) {
        if (activity != null) {
            val trans = requireActivity().supportFragmentManager.beginTransaction()
            val pilihCetakUlang =
                requireActivity().supportFragmentManager.findFragmentByTag("Dialog Pilih Lokasi Cetak")
            if (pilihCetakUlang != null) trans.remove(pilihCetakUlang)
            trans.commitAllowingStateLoss()

        }
    }

    /**
     * layout must still be non-null here, because unbindDrawables dereferences it with !!. After
     * clearvariable, later calls that use layout or goptions with !! will throw.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbindDrawables(layout!!)
        clearvariable()
        System.gc()
    }

    private fun clearvariable() {
        layout = null
        goptions = null
    }

    /**
     * Detaches background callbacks and image bitmaps down the view tree. removeAllViews is
     * skipped for AdapterView subclasses, because they throw UnsupportedOperationException on it.
     */
    private fun unbindDrawables(view: View?) {
        if (view!!.background != null) {
            view.background!!.callback = null
        }
        if (view is ImageView) {
            view.setImageBitmap(null)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                unbindDrawables(view.getChildAt(i))
            }
            if (view !is AdapterView<*>)
                view.removeAllViews()
        }
    }

    /**
     * The done callback runs before the fragment is dismissed, on every dismissal through this
     * method.
     */
    override fun dismiss() {
        if (interfaceDone != null) {
            interfaceDone!!.done()
        }
        super.dismiss()
    }

    override fun onFinishPrintWithEpson(tipekoneksi: Int, macAddress: String?) {

    }

    /**
     * The discovery screen opens only when the stored cashier address contains the reported
     * address. The result comes back under request code 17, with isAsync always sent as true.
     */
    override fun discoverBluetoothPrinter(
        printBytes: ByteArray?,
        macAddress: String?,
        isAsync: Boolean
    ) {
        val sOptions = goptions!!.PrinterMacAddress
        if (sOptions.contains(macAddress!!)) {
            val intent =
                Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
            intent.putExtra("printBytes", printBytes)
            intent.putExtra("PrinterMacAddress", macAddress)
            intent.putExtra("isAsync", true)
            startActivityForResult(intent, 17)

        }
    }


    /**
     * Opens Epson discovery with the connection type and address; the result comes back under
     * request code 11.
     */
    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
        val intent =
            Intent(context, EpsonPrinterDiscoveryActivity::class.java)
        intent.putExtra("devtype", tipeKoneksiPrinterEpsonKasir)
        intent.putExtra("ipaddress", macAddress)
        startActivityForResult(intent, 11)
    }

    /**
     * After a Bluetooth print, the socket is reset unless the connection is sticky or the address
     * contains "LAN". A null macAddress throws here.
     */
    override fun onFinishPrintWithBluetooth(macAddress: String?) {
        if (!PrinterBTExecutor().isStickyConnection(requireContext())
            && !(macAddress!!.contains("LAN"))) {
            PrintExecutionUtils.resetBTSocket()
        }
    }

    /**
     * Calls in this dialog use these flag sets: receipt (true, true, false, false, true, true),
     * cashier order (true, false, true, false, false, true), bar (true, false, false, true, false,
     * true) and kitchen (true, false, false, true, true, false).
     */
    interface interfaceCetakUlang {
        fun preparePrint(isCopy:Boolean,saledata: Sale, goptions: GoposOptions?,printReceipt: Boolean, printOrder: Boolean,printKitchenOrBar: Boolean,needToDapur:Boolean = true,needToBar:Boolean = true)
    }

    interface jobDone {
        fun done()
    }

    /**
     * Carries the sale and its list position for deletion.
     */
    interface IdeleteOrder {
        fun deleteOrder(saledata: Sale, position: Int)
    }

    /**
     * Closes the progress dialog created in onCreateView, if it is still showing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        myProgressDialog?.dismiss()
    }


    /**
     * Returns a copy of the sale header holding only the details meant for this station and repeat
     * order. The original detail objects are reused, and their isiPaket is overwritten. A detail
     * is kept when its RepeatOrderNumber equals the target and its category's IPPrinter exactly
     * equals printer or, ignoring case, "dapurbar". For example, printer "Bar" keeps "Bar" and
     * "DapurBar" categories but drops "Dapur" and "bar".
     */
    fun filterItemSaleByPrinterV2(saledata: Sale, printer: String,repeatOrderToPRint : Int? = null): Sale {
        val newsale = Sale()

        newsale.TransactionID = saledata.TransactionID
        newsale.SaleNumber = saledata.SaleNumber
        newsale.SaleDate = saledata.SaleDate
        newsale.SaleTime = saledata.SaleTime
        newsale.CustomerName = saledata.CustomerName
        newsale.Total = saledata.Total
        newsale.FinalDiscount = saledata.FinalDiscount
        newsale.Rounding = saledata.Rounding
        newsale.Donation = saledata.Donation
        newsale.PaymentMode = saledata.PaymentMode
        newsale.CashAccountID = saledata.CashAccountID
        newsale.CashAccountDeviceNo = saledata.CashAccountDeviceNo
        newsale.CashAccount = saledata.CashAccount
        newsale.BankAccountID = saledata.BankAccountID
        newsale.BankAccountDeviceNo = saledata.BankAccountDeviceNo
        newsale.BankAccount = saledata.BankAccount
        newsale.CashPaymentAmount = saledata.CashPaymentAmount
        newsale.BankPaymentAmount = saledata.BankPaymentAmount
        newsale.TotalPayment = saledata.TotalPayment
        newsale.Change = saledata.Change
        newsale.ClearingDate = saledata.ClearingDate
        newsale.CardType = saledata.CardType
        newsale.CardName = saledata.CardName
        newsale.CardNumber = saledata.CardNumber
        newsale.AutoClearing = saledata.AutoClearing
        newsale.BatchNumber_EDC = saledata.BatchNumber_EDC
        newsale.Pending = saledata.Pending
        newsale.CashBankAccountName = saledata.CashBankAccountName
        newsale.IsDetailsSaved = saledata.IsDetailsSaved
        newsale.SynMode = saledata.SynMode
        newsale.CreatedDate = saledata.CreatedDate
        newsale.CreatedTime = saledata.CreatedTime
        newsale.CreatedBy = saledata.CreatedBy
        newsale.EditedDate = saledata.EditedDate
        newsale.EditedTime = saledata.EditedTime
        newsale.EditedBy = saledata.EditedBy
        newsale.SaleOrderNumber = saledata.SaleOrderNumber
        newsale.PerusahaanID = saledata.PerusahaanID
        newsale.RowVersion = saledata.RowVersion
        newsale.CreatedVersionCode = saledata.CreatedVersionCode
        newsale.EditedVersionCode = saledata.EditedVersionCode
        newsale.OpenID = saledata.OpenID
        newsale.Tax = saledata.Tax
        newsale.PriceIncludeTax = saledata.PriceIncludeTax
        newsale.TaxPercent = saledata.TaxPercent
        newsale.TaxValue = saledata.TaxValue
        newsale.CustomerID = saledata.CustomerID
        newsale.CustomerDeviceNo = saledata.CustomerDeviceNo
        newsale.RepeatOrderNumber = saledata.RepeatOrderNumber
        newsale.DiningTable = saledata.DiningTable
        newsale.DineInOrTakeAway = saledata.DineInOrTakeAway
        newsale.Details_Item = saledata.Details_Item
        newsale.Detail_DiningTable = saledata.Detail_DiningTable
        newsale.NamaOpsiMakan = saledata.NamaOpsiMakan
        newsale.DriverName = saledata.DriverName
        newsale.OpsiMakanID = saledata.OpsiMakanID
        newsale.OpsiMakanDeviceNo = saledata.OpsiMakanDeviceNo
        newsale.WaitressName = saledata.WaitressName

        // A given repeat order replaces the copied number, so only details from that round match
        // below.
        if(repeatOrderToPRint != null){
            newsale.RepeatOrderNumber = repeatOrderToPRint
        }


        val newDetails = arrayListOf<SaleItemDetail>()
        newsale.Details_Item.forEach { detail ->
            var isiPaket = ""
            val newProduct = mutableListOf<SaleItemDetailProduct>()
            val listProduct = detail.Details_Product
            // For package items, each product's own category is checked. The detail is kept only
            // if at least one product matched, and its isiPaket then lists just those products.
            if (listProduct.isNotEmpty()) {
                listProduct.forEach {
                    val cat = MasterCategory.getCategoryByIdAndDevice(
                        context,
                        it.CategoryID,
                        it.CategoryDeviceNo
                    )
                    if (cat.IPPrinter == printer && detail.RepeatOrderNumber == newsale.RepeatOrderNumber) {
                        newProduct.add(it)
                    } else if (cat.IPPrinter.lowercase() == "dapurbar" && detail.RepeatOrderNumber == newsale.RepeatOrderNumber) {
                        newProduct.add(it)
                    }
                }
                newProduct.forEach {
                    val varianString = if (it.variantName == "") "" else " - " + it.variantName
                    isiPaket += "  >> " + NumberUtil.getStringOfDouble(
                        Math.abs(it.qtyUsed),
                        "in"
                    ) + " " + it.productName + varianString + "\n"
                }
                if (isiPaket != "") {
                    detail.isiPaket = isiPaket
                    newDetails.add(detail)
                }
            } else {
                // Items without package products are matched on the item's own category.
                val cat = MasterCategory.getCategoryByIdAndDevice(
                    context,
                    detail.Item.CategoryID,
                    detail.Item.CategoryDeviceNo
                )
                if (cat.IPPrinter == printer && detail.RepeatOrderNumber == newsale.RepeatOrderNumber) {
                    newDetails.add(detail)
                } else if (cat.IPPrinter.lowercase() == "dapurbar" && detail.RepeatOrderNumber == newsale.RepeatOrderNumber) {
                    newDetails.add(detail)
                }
            }
        }
        newsale.Details_Item = newDetails
        return newsale
    }
}
