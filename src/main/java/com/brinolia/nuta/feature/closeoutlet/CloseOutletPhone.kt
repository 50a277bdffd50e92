/*
 * Phone screen for closing an outlet's shift. The injected presenter loads the shift data and
 * reports back through setDate, setOpenedBy, setDevice, setStartingCashOri and setData. The user
 * then enters the cash withdrawn and the cash left in the drawer, and saves with or without
 * printing through closeOutletPresenter.closeOutlet. On success an EventCloseOutlet(false) is
 * published on rxBus and the activity finishes. Print failures are routed to printer discovery
 * activities, whose results come back through onActivityResult, or to a failed-print dialog.
 * applyRestriction must run before setData, because isAllowLaporan decides which report rows are
 * shown, and openCloseOutletID must be set before initProperties.
 */
package com.brinolia.nuta.feature.closeoutlet

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.ResponseCloseOutlet2
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.deleteComaInEndOfText
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.textToString
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.cashier.reprint.RePrint
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonPrinterDiscoveryActivity
import com.brinolia.nuta.model.EventModel.EventCloseOutlet
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.model.JsonModel.RingkasanPenjualan
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.util
import javax.inject.Inject

/**
 * Acts as the view of CloseOutletPresenter: it is attached in initInjection, detached in destroy,
 * and receives every presenter callback below.
 */
class CloseOutletPhone : BaseFragment(), CloseOutletInterface {

    @Inject
    lateinit var closeOutletPresenter: CloseOutletPresenter

    /**
     * Defaults to true, so every report row is shown if setData runs before applyRestriction has
     * been called.
     */
    private var isAllowLaporan = true

    override fun destroy() {
        closeOutletPresenter.detachView()
    }

    @Inject
    lateinit var rxBus: RxBus

    /**
     * Writes the open date into the header and into both report ranges, suffixed with " -
     * Sekarang" so each range runs from the open date to now.
     */
    override fun setDate(v: String) {
        rootView.findViewById<TextView>(R.id.tvOpenDate).text = v

        // tvDate is looked up inside the clSaleReport container, not from the root view.
        val clSaleReport = requireView().findViewById<View>(R.id.clSaleReport)
        val tvDate = clSaleReport.findViewById<TextView>(R.id.tvDate)
        tvDate.text = "$v - Sekarang"

        rootView.findViewById<TextView>(R.id.tvDateRecapt).text = "$v - Sekarang"
    }

    override fun setOpenedBy(v: String) {
        rootView.findViewById<TextView>(R.id.tvWho).text = v
    }

    /**
     * Keeps the response for the save handlers, which do nothing while it is null. It then shows
     * or hides each report row and divider according to isAllowLaporan, hides the progress bar,
     * and renders the starting cash.
     */
    override fun setData(response: ResponseCloseOutlet2) {
        this.response = response

        val llModalAwal = requireView().findViewById<LinearLayout>(R.id.llModalAwal)
        llModalAwal.visibleIf(isAllowLaporan)

        val llPerubahanModal = requireView().findViewById<LinearLayout>(R.id.llPerubahanModal)
        llPerubahanModal.visibleIf(isAllowLaporan)

        val llTotalPenjualan = requireView().findViewById<LinearLayout>(R.id.llTotalPenjualan)
        llTotalPenjualan.visibleIf(isAllowLaporan)

        val llPembayaranTunai = requireView().findViewById<LinearLayout>(R.id.llPembayaranTunai)
        llPembayaranTunai.visibleIf(isAllowLaporan)

        val llPembayaranNonTunai = requireView().findViewById<LinearLayout>(R.id.llPembayaranNonTunai)
        llPembayaranNonTunai.visibleIf(isAllowLaporan)

        val llPemasukanLain = requireView().findViewById<LinearLayout>(R.id.llPemasukanLain)
        llPemasukanLain.visibleIf(isAllowLaporan)

        val llTotalPengeluaran = requireView().findViewById<LinearLayout>(R.id.llTotalPengeluaran)
        llTotalPengeluaran.visibleIf(isAllowLaporan)

        val llUangLaci = requireView().findViewById<LinearLayout>(R.id.llUangLaci)
        llUangLaci.visibleIf(isAllowLaporan)

        val llSelisih = requireView().findViewById<LinearLayout>(R.id.llSelisih)
        llSelisih.visibleIf(isAllowLaporan)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.visibleIf(isAllowLaporan)

        val viewClose3 = requireView().findViewById<View>(R.id.viewClose3)
        viewClose3.visibleIf(isAllowLaporan)

        val viewClose4 = requireView().findViewById<View>(R.id.viewClose4)
        viewClose4.visibleIf(isAllowLaporan)

        val viewClose5 = requireView().findViewById<View>(R.id.viewClose5)
        viewClose5.visibleIf(isAllowLaporan)

        val viewClose6 = requireView().findViewById<View>(R.id.viewClose6)
        viewClose6.visibleIf(isAllowLaporan)

        // viewClose7 is the only lookup typed nullable and called with ?., so a layout without it
        // is tolerated. The other lookups assume their view exists.
        val viewClose7 = requireView().findViewById<ImageView?>(R.id.viewClose7)
        viewClose7?.visibleIf(isAllowLaporan)

        val viewClose8 = requireView().findViewById<View>(R.id.viewClose8)
        viewClose8.visibleIf(isAllowLaporan)

        val viewClose9 = requireView().findViewById<View>(R.id.viewClose9)
        viewClose9.visibleIf(isAllowLaporan)

        val viewClose12 = requireView().findViewById<View>(R.id.viewClose12)
        viewClose12.visibleIf(isAllowLaporan)

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        rootView.findViewById<ProgressBar>(R.id.progressBar).gone()

        // Copies context into a local val so the null check smart-casts; when the fragment is
        // detached, tvModal and the summary list are left untouched.
        val context = context

        if (context != null) {
            rootView.findViewById<TextView>(R.id.tvModal).text = (response.modalAwal).toRp(context, true)

            // Rebinds whatever adapterSummary.sumList currently holds; setData does not replace
            // that list.
            adapterSummary.notifyDataSetChanged()
        }
    }

    /**
     * Fills the four numbered labels by inserting device number i into each resource template with
     * String.format.
     */
    override fun setDevice(i: Int) {
        rootView.findViewById<TextView>(R.id.tvLabel1).text =
            String.format(getString(R.string.modal_awal_perangkat_ke), i)
        rootView.findViewById<TextView>(R.id.tvLabel2).text =
            String.format(getString(R.string._2_total_penjualan_perangkat_ke), i)
        rootView.findViewById<TextView>(R.id.tvLabel3).text =
            String.format(getString(R.string._3_pemasukan_lain_perangkat_ke), i)
        rootView.findViewById<TextView>(R.id.tvLabel4).text =
            String.format(getString(R.string._4_total_pengeluaran_perangkat_ke), i)
    }

    override fun refreshSaleSummaryAdapter() {
    }

    /**
     * Publishes on the bus before finishing the activity, so subscribers get the event while this
     * screen still exists. It is also called after a successful reprint.
     */
    override fun successSave() {
        rxBus.publish(EventCloseOutlet(false))

        activity?.finish()

    }

    override fun alreadyCloseOutlet() {
        TODO("Not yet implemented")
    }

    /**
     * Only AllowLaporanTutupOutlet == 1 grants report visibility; a null user or any other value
     * hides the rows. The new value takes effect on the next setData.
     */
    override fun applyRestriction(user: User?) {
        isAllowLaporan = user?.AllowLaporanTutupOutlet == 1
    }

    /**
     * NEW is the default; initProperties switches to VIEW when openCloseOutletID is nonzero.
     */
    enum class MODE { VIEW, NEW }

    /**
     * Clears both cash inputs. If the host is MainActivity, it also checks nav_kasir and passes
     * that item to onNavigationItemSelected, so navigation runs as if the user had tapped it.
     * Under any other host only the fields are cleared.
     */
    private fun onBackCashier() {
        rootView.findViewById<EditText>(R.id.actvSetorModal).setText("")
        rootView.findViewById<EditText>(R.id.actvSisaAktual).setText("")

        (activity as? MainActivity)?.apply {
            val navigationView = findViewById<NavigationView>(R.id.nav_view)
            navigationView.setCheckedItem(R.id.nav_kasir)
            navigationView.checkedItem?.apply {
                onNavigationItemSelected(this)
            }
        }
    }

    /**
     * Set together with createdVersionCode by setStartingCashOri; createdVersionCode keeps 191
     * until the presenter supplies a value.
     */
    var startingCashOri = 0.0
    var createdVersionCode = 191

    override fun setStartingCashOri(v: Double, createdVersionCode: Int) {
        startingCashOri = v
        this.createdVersionCode = createdVersionCode
    }

    lateinit var adapterCloseOutlet: AdapterCloseOutlet

    lateinit var adapterSummary: AdapterSummaryPhone

    var laci = 0.0
    lateinit var ringkasanPenjualan: ArrayList<RingkasanPenjualan>
    /**
     * Null until the first setData; both save handlers skip the presenter call while it is null.
     */
    var response: ResponseCloseOutlet2? = null

    /**
     * Must be assigned before initProperties runs, since only that method reads it to choose
     * between loading a saved record and starting a new close-out.
     */
    var openCloseOutletID = 0

    var mode: MODE = MODE.NEW

    /**
     * Injection has to come before attachView, because closeOutletPresenter is lateinit and is
     * filled only by inject.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        closeOutletPresenter.attachView(this)
    }

    override fun initLayout(): Int {
        return R.layout.activity_close_outlet_phone
    }

    /**
     * Both adapters are created here, before loadData is issued further down, because setData
     * calls adapterSummary.notifyDataSetChanged.
     */
    override fun initProperties(view: View) {
        (activity as AppCompatActivity).setSupportActionBar(rootView.findViewById(R.id.toolbar))
        with(rootView.findViewById<Toolbar>(R.id.toolbar)) {
            navigationIcon = resources.getDrawable(R.drawable.ic_back_arrow)
            setNavigationOnClickListener {onBackCashier()}
        }

        // Hides the report's own toolbar and its border inside the embedded clSaleReport layout,
        // leaving this screen's toolbar as the only one.
        requireView().findViewById<View>(R.id.clSaleReport).findViewById<Toolbar>(R.id.reportToolbar).gone()
        requireView().findViewById<View>(R.id.clSaleReport).findViewById<View>(R.id.reportToolbarBorder).gone()

        adapterCloseOutlet = AdapterCloseOutlet()
        adapterSummary = AdapterSummaryPhone()

        with(rootView.findViewById<RecyclerView>(R.id.recyclerView)) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = adapterCloseOutlet
        }

        with(rootView.findViewById<RecyclerView>(R.id.recyclerViewReport)) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = adapterSummary
        }

        // The save-and-print button appears only when the Bluetooth printer option is on.
        rootView.findViewById<Button>(R.id.btnSaveAndPrint).visibleIf(goposOptions.UseBluetoothPrinter)
        rootView.findViewById<ProgressBar>(R.id.progressBar).visible()

        // Save-and-print requires both fields to be non-empty, shows progress and hides both save
        // buttons. It sets isPrinting so setMessage or setError can bring the buttons back. Each
        // amount has its trailing comma stripped before util.FormattedStringToDouble parses it,
        // and the final true asks the presenter to print.
        rootView.findViewById<Button>(R.id.btnSaveAndPrint).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                if (rootView.findViewById<EditText>(R.id.actvSetorModal).text.isEmpty()) {
                    util.Alert(context, "Uang yang ditarik tidak boleh kosong.")

                    return
                }

                if (rootView.findViewById<EditText>(R.id.actvSisaAktual).text.isEmpty()) {
                    util.Alert(context, "Sisa uang di laci kasir tidak boleh kosong.")

                    return
                }

                rootView.findViewById<ProgressBar>(R.id.progressBar).visible()

                rootView.findViewById<Button>(R.id.btnSaveAndPrint).gone()
                rootView.findViewById<Button>(R.id.btnBayar).gone()

                isPrinting = true

                response?.let {
                    closeOutletPresenter.closeOutlet(
                        goposOptions,
                        util.FormattedStringToDouble(context, rootView.findViewById<EditText>(R.id.actvSetorModal).textToString().deleteComaInEndOfText()),
                        util.FormattedStringToDouble(context, rootView.findViewById<EditText>(R.id.actvSisaAktual).textToString().deleteComaInEndOfText()),
                        it,
                        true
                    )
                }
            }
        })

        // Plain save uses the same validation and parsing, but passes false for printing and
        // leaves the progress bar, the buttons and isPrinting unchanged.
        rootView.findViewById<Button>(R.id.btnBayar).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                if (rootView.findViewById<EditText>(R.id.actvSetorModal).text.isEmpty()) {
                    util.Alert(context, "Uang yang ditarik tidak boleh kosong.")

                    return
                }

                if (rootView.findViewById<EditText>(R.id.actvSisaAktual).text.isEmpty()) {
                    util.Alert(context, "Sisa uang di laci kasir tidak boleh kosong.")

                    return
                }

                response?.let {
                    closeOutletPresenter.closeOutlet(
                        goposOptions,
                        util.FormattedStringToDouble(context, rootView.findViewById<EditText>(R.id.actvSetorModal).textToString().deleteComaInEndOfText()),
                        util.FormattedStringToDouble(context, rootView.findViewById<EditText>(R.id.actvSisaAktual).textToString().deleteComaInEndOfText()),
                        it,
                        false
                    )
                }
            }
        })

        rootView.findViewById<Button>(R.id.btnKembali).gone()

        // A nonzero ID selects VIEW and loads that saved close-out. Otherwise mode stays NEW and
        // the current shift is loaded below.
        if (openCloseOutletID != 0) {
            mode = MODE.VIEW

            closeOutletPresenter.loadData(goposOptions, openCloseOutletID)
        }

        // NEW shows the save buttons; VIEW shows Kembali and RePrint. The hidden buttons are set
        // invisible, not gone, so they keep their layout space.
        if (mode == MODE.NEW) {
            closeOutletPresenter.loadData(goposOptions)

            rootView.findViewById<Button>(R.id.btnBayar).visible()

            rootView.findViewById<Button>(R.id.btnSaveAndPrint).visibleIf(goposOptions.UseBluetoothPrinter)
            rootView.findViewById<Button>(R.id.btnKembali).invisible()
            rootView.findViewById<Button>(R.id.btnRePrint).invisible()
        } else {
            rootView.findViewById<Button>(R.id.btnBayar).invisible()
            rootView.findViewById<Button>(R.id.btnSaveAndPrint).invisible()
            rootView.findViewById<Button>(R.id.btnKembali).visible()
            rootView.findViewById<Button>(R.id.btnRePrint).visible()
        }

        // Page 1 of the flipper is the sales report.
        rootView.findViewById<TextView>(R.id.tvSell).setOnClickListener {
            rootView.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        }

        // On the first page, Kembali leaves for the cashier screen; on a later page it steps back
        // one page, for example from 1 to 0.
        rootView.findViewById<Button>(R.id.btnKembali).setOnClickListener {
            if (rootView.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0) {
                onBackCashier()
            } else {
                rootView.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild--
            }
        }

        // Reapplies button visibility after every layout pass of the flipper, in either mode. Page
        // 0 gets the save buttons, and page 1 shows only Kembali.
        rootView.findViewById<ViewFlipper>(R.id.viewFlipper).addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            when (rootView.findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild) {
                0 -> {
                    rootView.findViewById<Button>(R.id.btnSaveAndPrint).visibleIf(goposOptions.UseBluetoothPrinter)

                    rootView.findViewById<Button>(R.id.btnKembali).invisible()
                    rootView.findViewById<Button>(R.id.btnRePrint).invisible()
                    rootView.findViewById<Button>(R.id.btnBayar).visible()
                }

                1 -> {
                    rootView.findViewById<Button>(R.id.btnSaveAndPrint).invisible()

                    rootView.findViewById<Button>(R.id.btnKembali).visible()
                    rootView.findViewById<Button>(R.id.btnRePrint).invisible()
                    rootView.findViewById<Button>(R.id.btnBayar).invisible()
                }
            }
        }
    }

    /**
     * Holds no view references; onBindViewHolder looks up the row's TextViews on each bind.
     */
    inner class ViewHolderSummaryPhone(view: View) : RecyclerView.ViewHolder(view)

    /**
     * sumList starts empty, so the list shows nothing until something fills it and notifies the
     * adapter.
     */
    inner class AdapterSummaryPhone : RecyclerView.Adapter<ViewHolderSummaryPhone>() {
        var sumList = ArrayList<RingkasanPenjualan>()

        override fun onCreateViewHolder(vg: ViewGroup, p1: Int): ViewHolderSummaryPhone {
            return ViewHolderSummaryPhone(
                LayoutInflater.from(vg.context).inflate(R.layout.item_report_sell, vg, false)
            )
        }

        override fun getItemCount(): Int {
            return sumList.size
        }

        /**
         * Shows the item name and qty text as given, and formats total as Rupiah after converting
         * it to Double.
         */
        override fun onBindViewHolder(vhs: ViewHolderSummaryPhone, p0: Int) {
            val data = sumList[p0]
            vhs.itemView.findViewById<TextView>(R.id.tvItemName).text = data.item
            vhs.itemView.findViewById<TextView>(R.id.tvQty).text = data.qty
            vhs.itemView.findViewById<TextView>(R.id.tvPrice).text = data.total.toDouble().toRp(vhs.itemView.context, true)
        }
    }

    /**
     * True only from a save-and-print click until the next setMessage or setError.
     */
    var isPrinting: Boolean = false

    /**
     * Acts only after save-and-print, so a message following a plain save does not re-show buttons
     * that were never hidden.
     */
    private fun restoreSaveButtons() {
        if (isPrinting) {
            isPrinting = false
            rootView.findViewById<Button>(R.id.btnSaveAndPrint).visibleIf(goposOptions.UseBluetoothPrinter)
            rootView.findViewById<Button>(R.id.btnBayar).visible()
        }
    }

    /**
     * Hides progress, restores the save buttons if a print was in progress, then shows the message
     * in a confirmation dialog.
     */
    override fun setMessage(message: String) {
        rootView.findViewById<ProgressBar>(R.id.progressBar).gone()
        restoreSaveButtons()
        util.Confirm(context, message)
    }

    /**
     * Connection failures are recognised by the substrings "Failed to connect" and "Unable to
     * resolve". They show a dialog whose OK button and cancel both return to the cashier screen,
     * and the save buttons stay hidden. Any other error restores the buttons and shows a plain
     * alert.
     */
    override fun setError(message: String) {
        rootView.findViewById<ProgressBar>(R.id.progressBar).gone()

        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            val dialog = context?.buildAlertDialog(
                getString(R.string.konfirmasi),
                getString(R.string.tutup_outlet_koneksi_mati),
                "OK",
                "",
                true,
                { onBackCashier() })
            dialog?.setOnCancelListener { onBackCashier() }
            dialog?.show()
        } else {
            restoreSaveButtons()
            util.Alert(context, message)
        }
    }

    // 17: Bluetooth printer discovery, 11: Epson printer discovery
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // For 17, a successful discovery lets the presenter finish printing to the saved address.
        // For 11, the returned ipaddress is joined with what useCutDrawer derives from the
        // previous address. The result is saved, the Epson USB first-print flag is cleared, and
        // printing starts with the returned devtype, which defaults to 0. Results other than OK
        // only reach super.
        when (requestCode) {
            17 -> if (resultCode == Activity.RESULT_OK) {
                closeOutletPresenter.onFinishPrintWithBluetooth(goposOptions.PrinterMacAddress)
            }

            11 -> if (resultCode == Activity.RESULT_OK) {
                goposOptions.PrinterMacAddress = data!!.getStringExtra("ipaddress") + useCutDrawer(goposOptions.PrinterMacAddress)
                goposOptions.Save(context)
                context?.let { context ->
                    BluetoothStatusChecker.getInstance(context).isEpsonUsbFirstPrint = false
                    closeOutletPresenter.printCashierEpson(
                        data.getIntExtra("devtype", 0),
                        goposOptions.PrinterMacAddress
                    )
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * launchWhenResumed postpones the dialog until the fragment is resumed, so it is not shown on
     * childFragmentManager while the fragment is paused. The retry callback reopens the same
     * dialog with the same bytes and address. A successful reprint completes through successSave,
     * and onError does nothing.
     */
    private fun showFailedPrintDialog(printBytes: ByteArray, macAddress: String) {
        lifecycleScope.launchWhenResumed {
            val printFailedEvent = EventPrintFailed(1, "", printBytes, macAddress)
            val printFailedDialog = PrintFailedDialogFrament(printFailedEvent) { showFailedPrintDialog(printBytes, macAddress) }
            printFailedDialog.setMessage("Gagal Mencetak")
            printFailedDialog.show(childFragmentManager, "printFailed")
            printFailedDialog.setInterface(object : RePrint {
                override fun onSuccessReprint() {
                    successSave()
                }

                override fun onError() {

                }
            })
        }
    }

    /**
     * Discovery opens with request code 17 only when there is no sticky connection and the address
     * does not contain "LAN". It always sends isAsync as true, whatever the parameter says.
     * Otherwise the failed-print dialog appears. A null macAddress throws on the first check, and
     * a null printBytes throws in the else branch.
     */
    override fun discoverBluetoothPrinter(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean) {
        val context = requireContext()
        if (!PrinterBTExecutor().isStickyConnection(context) && !macAddress!!.contains("LAN")) {
            startActivityForResult(Intent(context, BluetoothPrinterDiscoveryActivity::class.java).apply {
                putExtra("printBytes", printBytes)
                putExtra("PrinterMacAddress", macAddress)
                putExtra("isAsync", true)
            }, 17)
        } else {
            showFailedPrintDialog(printBytes!!, macAddress!!)
        }
    }

    /**
     * Starts Epson discovery with request code 11, passing the connection type and current
     * address. onActivityResult then saves the chosen address and prints.
     */
    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
        startActivityForResult(Intent(context, EpsonPrinterDiscoveryActivity::class.java).apply {
            putExtra("devtype", tipeKoneksiPrinterEpsonKasir)
            putExtra("ipaddress", macAddress)
        }, 11)
    }

}
