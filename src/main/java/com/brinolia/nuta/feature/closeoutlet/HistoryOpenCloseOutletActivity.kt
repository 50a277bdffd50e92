/*
 * Shows the history of outlet open/close shifts for a chosen date range as a fixed-size dialog,
 * and lets the user open one shift's cash breakdown, view its sales summary and reprint its
 * report. initProperties wires the views and asks the presenter for shifts between dateFrom and
 * dateTo, which come back through setDatas. Tapping a row stores adapter.selectedData and requests
 * that shift's details, which arrive in setCloseOutlet. The summary button and the reprint button
 * both read that stored selection, so a row must be tapped first; their results return through
 * setSummary and setSummaryForPrint. Printer discovery screens are started for a result and
 * handled in onActivityResult under request codes 17 and 11.
 */
package com.brinolia.nuta.feature.closeoutlet

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.dataclass.Detail
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.OpenCloseOutlet
import com.brinolia.nuta.dataclass.ResponseCloseOutlet2
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonPrinterDiscoveryActivity
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.model.JsonModel.RingkasanPenjualan
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.MyProgressDialog
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Serves as the presenter's callback target: the presenter calls the interface overrides below to
 * push data, errors and printer requests into this dialog.
 */
class HistoryOpenCloseOutletActivity : BaseDialogFragment(), HistoryOpenCloseOutletPresenter.Interface {
    override fun initLayout(): Int {
        return R.layout.activity_history_outlet
    }

    /**
     * The presenter field is lateinit, so injection has to run before attachView. destroy later
     * calls detachView on the same presenter.
     */
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        presenter.attachView(this)
    }

    /**
     * Header row of the report list's ConcatAdapter. setSummary and refreshSaleSummaryAdapter fill
     * its sales total and date-range text.
     */
    private var headerItemSummarizedAdapter: HeaderItemSummarized? = null

    /**
     * Shift list adapter. Its selectedData is the shared selection that the reprint, summary and
     * print-summary paths read.
     */
    lateinit var adapter: AdapterOutlet
    lateinit var adapterHeaderNonTunai: AdapterHeaderNonTunai
    lateinit var adapterSummary: AdapterSummary
    lateinit var linearLayoutManagerHistory: LinearLayoutManager
    lateinit var linearLayoutManagerCloseOutlet: LinearLayoutManager
    lateinit var linearLayoutManagerSummary: LinearLayoutManager
    @Inject lateinit var presenter: HistoryOpenCloseOutletPresenter
    var myProgressDialog: MyProgressDialog? = null
    /**
     * Dialog size in pixels, computed once in onStart. A value of 0 means it has not been computed
     * yet.
     */
    var width: Int = 0
    var height: Int = 0

    /**
     * Both bounds start at the fragment's creation time, so the first load covers only today. The
     * date pickers change them.
     */
    var dateFrom: Date = Date()
    var dateTo: Date = Date()
    /**
     * Expected drawer cash for the shift shown in the detail page, computed in setCloseOutlet.
     */
    var laci: Double = 0.0
    /**
     * dateFormat produces display text such as "05 Mar 2024". sdf parses the "yyyy-MM-dd" date
     * strings of OpenCloseOutlet in the list rows.
     */
    val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))
    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale("id"))
    /**
     * Date-and-time range of the shift last opened in setCloseOutlet, shown in the summary header.
     * It stays empty until a shift's details have loaded.
     */
    var dates: String = ""

    override fun onStart() {
        super.onStart()
        // Integer math truncates. For example, a 1920x1080 display gives width 1920*72/100 = 1382
        // and height 1080*95/100 = 1026.
        if (width == 0 || height == 0) {
            val display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val percentWidth = 72
            val percentHeight = 95
            width = size.x * percentWidth / 100
            height = size.y * percentHeight / 100
        }
        // The window size is applied after super.onStart and again in onResume, so the cached size
        // is reapplied each time the dialog comes back.
        dialog!!.window!!.setLayout(width, height)
    }

    override fun onResume() {
        super.onResume()
        dialog!!.window!!.setLayout(width, height)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before content is set, so this runs right after super
        // creates the dialog. The window then gets a transparent background and no dimming behind
        // it.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        return dialog
    }


    override fun initProperties(view: View) {
        // The toolbar is shown only in portrait.
        view.findViewById<Toolbar>(R.id.toolbar).visibility = if (isLandscape()) View.GONE else View.VISIBLE

        linearLayoutManagerHistory = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        linearLayoutManagerCloseOutlet = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        linearLayoutManagerSummary = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = AdapterOutlet()
        adapterHeaderNonTunai = AdapterHeaderNonTunai()
        adapterSummary = AdapterSummary()
        // Configures the shared layout for history viewing: payment and save buttons and the
        // editable amount fields are hidden; reprint, back and the plain text amounts are shown.
        view.findViewById<Button>(R.id.btnBayar).visibility = View.GONE
        view.findViewById<Button>(R.id.btnSaveAndPrint).visibility = View.GONE
        view.findViewById<Button>(R.id.btnRePrint).visibility = View.VISIBLE
        view.findViewById<Button>(R.id.btnKembali).visibility = View.VISIBLE
        view.findViewById<EditText>(R.id.actvSisaAktual).visibility = View.GONE
        view.findViewById<EditText>(R.id.actvSetorModal).visibility = View.GONE
        view.findViewById<TextView>(R.id.txtSisaAktual).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.txtSetorModal).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.tvRp).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvRpActual).visibility = View.GONE

        view.findViewById<ConstraintLayout>(R.id.clContainer).visibility = View.GONE

        // Back works in two levels. If the summary page (viewFlipper child 1) is showing, it
        // returns to the detail page. Otherwise it returns from the detail page to the shift list,
        // clears the non-cash list and cancels the pending request.
        view.findViewById<Button>(R.id.btnKembali).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                if (view.findViewById<ViewFlipper>(R.id.viewFlipper).getDisplayedChild() == 1) {
                    view.findViewById<ViewFlipper>(R.id.viewFlipper).setDisplayedChild(0)
                } else {
                    view.findViewById<ViewFlipper>(R.id.vfHistoryCloseOutlet).setDisplayedChild(0)
                    presenter.clearDataListNonTunai()
                    presenter.cancelHttpRequest()
                }
            }
        })

        myProgressDialog = MyProgressDialog(requireContext())

        // Reprinting does nothing until a shift row has been tapped. The data for printing arrives
        // later in setSummaryForPrint.
        view.findViewById<Button>(R.id.btnRePrint).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                val oco = adapter.selectedData
                if (oco != null) {
                    presenter.loadSaleCloseOutlet(goposOptions, oco, GetSale.FOR_PRINT)
                }
            }
        })

        view.findViewById<RecyclerView>(R.id.recyclerViewHistory).layoutManager = linearLayoutManagerHistory
        view.findViewById<RecyclerView>(R.id.recyclerViewHistory).adapter = adapter
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManagerCloseOutlet
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterHeaderNonTunai
        view.findViewById<RecyclerView>(R.id.recyclerViewReport).layoutManager = linearLayoutManagerSummary
        headerItemSummarizedAdapter = HeaderItemSummarized()
        view.findViewById<RecyclerView>(R.id.recyclerViewReport).adapter = ConcatAdapter(headerItemSummarizedAdapter!!, adapterSummary)
        view.findViewById<RecyclerView>(R.id.recyclerViewReport).addOnScrollListener(rvScrollListener)

        // Initial load for the default range. Changing a date only updates the label; btnProses
        // triggers the reload.
        presenter.loadData(goposOptions, dateFrom, dateTo)

        view.findViewById<Button>(R.id.btnProses).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(view: View?) {
                presenter.loadData(goposOptions, dateFrom, dateTo)
            }
        })

        view.findViewById<TextView>(R.id.tvDate1).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(view: View?) {
                showDatePicker(dateFrom, true)
            }
        })

        view.findViewById<TextView>(R.id.tvDate2).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(view: View?) {
                showDatePicker(dateTo, false)
            }
        })

        // Opens the sales summary of the selected shift. The presenter answers through setSummary,
        // or through setError on failure.
        view.findViewById<TextView>(R.id.tvSell).setOnClickListener {
            view.findViewById<ProgressBar>(R.id.progressBar).visible()
            val oco1 = adapter.selectedData
            if (oco1 != null) {
                presenter.loadSaleCloseOutlet(goposOptions, oco1, GetSale.FOR_SUMMARY)
            }
        }

        view.findViewById<TextView>(R.id.tvDate1).text = dateFormat.format(dateFrom)
        view.findViewById<TextView>(R.id.tvDate2).text = dateFormat.format(dateTo)

        // Puts the device number into the four label texts of the detail page.
        setDevice(goposOptions.DeviceNo)
    }

    /**
     * Seeds the picker with the given date and writes the pick into dateFrom or dateTo.
     * Calendar.getInstance() keeps the current time of day, so picking 5 March at 14:30 yields 5
     * March 14:30. monthOfYear is zero-based, which matches Calendar.set.
     */
    fun showDatePicker(date: Date, isFrom: Boolean) {
        val myCalendar = Calendar.getInstance()
        myCalendar.time = date
        try {
            val currentYear = myCalendar.get(Calendar.YEAR)
            val currentMonth = myCalendar.get(Calendar.MONTH)
            val currentDay = myCalendar.get(Calendar.DAY_OF_MONTH)
            val dpTanggalProduksi = DatePickerDialog(ContextThemeWrapper(context, R.style.AppTheme_AlertDialog), { _, year, monthOfYear, dayOfMonth ->
                val calendar = Calendar.getInstance()
                calendar.set(year, monthOfYear, dayOfMonth)
                if (isFrom) {
                    dateFrom = calendar.time
                    requireView().findViewById<TextView>(R.id.tvDate1).text = dateFormat.format(dateFrom)
                } else {
                    dateTo = calendar.time
                    requireView().findViewById<TextView>(R.id.tvDate2).text = dateFormat.format(dateTo)
                }
            }, currentYear, currentMonth, currentDay)
            // Hides the calendar view so the picker shows only its spinners.
            if (Build.VERSION.SDK_INT >= 11) {
                dpTanggalProduksi.datePicker.calendarViewShown = false
            }
            dpTanggalProduksi.show()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the whole list and redraws every row. selectedData is left as it was.
     */
    override fun setDatas(l: ArrayList<OpenCloseOutlet>) {
        adapter.datas = l
        adapter.notifyDataSetChanged()
    }

    fun setDevice(deviceNumber: Int) {
        requireView().findViewById<TextView>(R.id.tvLabel1).setText(String.format(getString(R.string.modal_awal_perangkat_ke), deviceNumber))
        requireView().findViewById<TextView>(R.id.tvLabel2).setText(String.format(getString(R.string._2_total_penjualan_perangkat_ke), deviceNumber))
        requireView().findViewById<TextView>(R.id.tvLabel3).setText(String.format(getString(R.string._3_pemasukan_lain_perangkat_ke), deviceNumber))
        requireView().findViewById<TextView>(R.id.tvLabel4).setText(String.format(getString(R.string._4_total_pengeluaran_perangkat_ke), deviceNumber))
    }

    /**
     * Runs only while the fragment has a context. It switches to the detail page and fills the
     * non-cash list before checking oco, so that list is filled even when oco is null.
     */
    override fun setCloseOutlet(oco: OpenCloseOutlet?, response: ResponseCloseOutlet2) {
        context?.let { context ->
            requireView().findViewById<ProgressBar>(R.id.progressBar).gone()
            requireView().findViewById<ViewFlipper>(R.id.vfHistoryCloseOutlet).setDisplayedChild(1)
            setNonTunaiListToRv(response)
            if (oco != null) {
                requireView().findViewById<TextView>(R.id.tvOpenDate).text = util.getStrLongDate(oco.OpenDate) + ", " + oco.OpenTime
                // Example result: open date 2024-03-05 at 08:00 and close date 2024-03-05 at 22:00
                // become the two Indonesian dates joined by " - ", each followed by its time.
                dates = util.TanggalToIndo(oco.OpenDate) + " " + oco.OpenTime + " - " + util.TanggalToIndo(oco.CloseDate) + " " + oco.CloseTime
                requireView().findViewById<TextView>(R.id.tvWho).text = oco.OpenedBy
                requireView().findViewById<TextView>(R.id.tvModal).text = oco.StartingCash.toRp(context, true)
                // -1 marks a starting cash that was never changed afterwards
                if (oco.StartingCashOri != oco.StartingCash && oco.StartingCashOri != -1.0) {
                    requireView().findViewById<LinearLayout>(R.id.llPerubahanModal).visible()
                    requireView().findViewById<View>(R.id.vPerubahanModal).visible()
                    // Example: StartingCash 150000 and StartingCashOri 100000 make tvModal show
                    // 100000 and the change line show 50000.
                    requireView().findViewById<TextView>(R.id.tvModal).text = oco.StartingCashOri.toRp(context, true)
                    requireView().findViewById<TextView>(R.id.tvPerubahanModal).text = (oco.StartingCash - oco.StartingCashOri).toRp(context, true) + " akibat edit/hapus data pada shift/tanggal sebelumnya"
                }
                requireView().findViewById<TextView>(R.id.tvSell).text = oco.TotalSales.toRp(context, true)
                requireView().findViewById<TextView>(R.id.tvCash).text = oco.TotalCashSales.toRp(context, true)
                var nonTunaiTotal = 0.0
                requireView().findViewById<TextView>(R.id.tvCard).text = nonTunaiTotal.toRp(context, true)
                // Sums the amounts of every non-cash detail. An empty list leaves the total at 0.
                for (item in oco.DetailCloseOutlet) {
                    nonTunaiTotal += item.Amount
                }
                requireView().findViewById<TextView>(R.id.tvCard).text = nonTunaiTotal.toRp(context, true)
                requireView().findViewById<TextView>(R.id.tvOther).text = oco.OtherIncome.toRp(context, true)
                requireView().findViewById<TextView>(R.id.tvExpense).text = oco.Expense.toRp(context, true)
                // Drawer total excludes non-cash sales. For example, 100000 start + 500000 cash
                // sales + 20000 other income - 50000 expense = 570000.
                laci = oco.StartingCash + oco.TotalCashSales + oco.OtherIncome - oco.Expense
                requireView().findViewById<TextView>(R.id.tvLaci).text = laci.toRp(context, true)
                requireView().findViewById<TextView>(R.id.txtSetorModal).text = oco.Withdrawal.toRp(context, true)
                requireView().findViewById<TextView>(R.id.txtSisaAktual).text = oco.ActualBalance.toRp(context, true)
                requireView().findViewById<TextView>(R.id.tvSelisih).text = oco.Difference.toRp(context, true)
            }
        }
    }

    /**
     * Filters out payments named "tunai" in any letter case, using the device's default locale for
     * lowercasing.
     */
    private fun setNonTunaiListToRv(response: ResponseCloseOutlet2) {
        // Uses only the first totalPenjualan entry; without one the list is empty.
        val nonTunaiList = response.totalPenjualan.firstOrNull()?.detail.orEmpty().filter {
            it.paymentName.toLowerCase() != "tunai"
        }
        // The list is hidden when nothing is left after filtering, but the adapter still receives
        // the list, possibly empty.
        if (nonTunaiList.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }
        adapterHeaderNonTunai.setDatas(ArrayList(nonTunaiList))
    }

    override fun setSummary(summary: ArrayList<RingkasanPenjualan>) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).gone()
        var omzet: String
        try {
            var totalOmzet = 0.0
            for (item in summary) {
                totalOmzet += item.total.toDouble()
            }
            omzet = totalOmzet.toRp(requireContext(), true)
        } catch (e: Exception) {
            omzet = 0.0.toRp(requireContext(), true)
        }
        headerItemSummarizedAdapter?.omzet = omzet
        // Swaps the empty-state view for the scrollable content inside the report container.
        if (context != null) {
            requireView().findViewById<View>(R.id.clSaleReport)
                    .findViewById<View>(R.id.inc_empty)
                    ?.let(View::gone)
            requireView().findViewById<View>(R.id.clSaleReport)
                    .findViewById<NestedScrollView>(R.id.view_content)
                    ?.let(View::visible)
        }
        // This cast throws if the presenter's paged data is not an ArrayList.
        adapterSummary.sumList = presenter.getPaginatedDatas() as ArrayList<RingkasanPenjualan>
        headerItemSummarizedAdapter?.date = dates
        adapterSummary.notifyDataSetChanged()
        // Shows the summary page. The back button returns from it to the detail page.
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).setDisplayedChild(1)
    }

    override fun destroy() {
        presenter.detachView()
    }

    override fun setMessage(message: String) {}
    /**
     * Redraws the summary rows and header date without reassigning sumList, so it shows whatever
     * that list now holds.
     */
    override fun refreshSaleSummaryAdapter() {
        headerItemSummarizedAdapter?.date = dates
        adapterSummary.notifyDataSetChanged()
    }
    /**
     * Connection and DNS failures, recognized by their message text, get a fixed localized
     * message. Any other message is shown as is.
     */
    override fun setError(message: String) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).gone()
        if (message.contains("Failed to connect") || message.contains("Unable to resolve"))
            util.Alert(context, getString(R.string.message_failed_see_summary))
        else
            util.Alert(context, message)
    }

    /**
     * With a sticky connection and an address containing "LAN", a failed-print dialog is shown
     * instead of discovery. In that case a null macAddress or printBytes throws. Otherwise
     * discovery starts under request code 17.
     */
    override fun discoverBluetoothPrinter(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean) {
        if (PrinterBTExecutor().isStickyConnection(requireContext())) {
            if (macAddress!!.contains("LAN")) {
                showFailedPrintDialog(printBytes!!, macAddress)
                return
            }
        }
        val i = Intent(context, BluetoothPrinterDiscoveryActivity::class.java)
        i.putExtra("printBytes", printBytes)
        i.putExtra("PrinterMacAddress", macAddress)
        i.putExtra("isAsync", true)
        startActivityForResult(i, 17)
    }

    /**
     * launchWhenResumed holds the dialog until the fragment is resumed. The retry callback reopens
     * the same dialog with the same bytes and address.
     */
    private fun showFailedPrintDialog(printBytes: ByteArray, macAddress: String) {
        lifecycleScope.launchWhenResumed {
            PrintFailedDialogFrament(
                EventPrintFailed(1, "", printBytes, macAddress)
            ) {
                showFailedPrintDialog(printBytes, macAddress)
            }
                .show(childFragmentManager, "printFailed")
        }
    }

    /**
     * Starts Epson printer discovery with the connection type and address. The result is handled
     * under request code 11.
     */
    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
        val intent = Intent(context, EpsonPrinterDiscoveryActivity::class.java)
        intent.putExtra("devtype", tipeKoneksiPrinterEpsonKasir)
        intent.putExtra("ipaddress", macAddress)
        startActivityForResult(intent, 11)
    }

    /**
     * Reloads the options from storage instead of using the goposOptions property, then reprints
     * the selected shift with its summary and non-cash details. Nothing happens if no shift is
     * selected.
     */
    override fun setSummaryForPrint(summary: ArrayList<RingkasanPenjualan>, listNontunai: ArrayList<Detail>) {
        val oco = adapter.selectedData
        if (oco != null) {
            val goposOptions = GoposOptions().getOptions(context)
            presenter.reprint(goposOptions, oco, summary, listNontunai)
        }
    }

    /**
     * Same message mapping as setError, but with the print-specific text for connection and DNS
     * failures.
     */
    override fun setErrorSummaryForPrint(message: String) {
        if (message.contains("Failed to connect") || message.contains("Unable to resolve"))
            util.Alert(context, getString(R.string.message_failed_print_summary))
        else
            util.Alert(context, message)
    }

    /**
     * Code 17 passes the part of the stored address before the first "#" to the presenter, so
     * "AA:BB:CC#x" becomes "AA:BB:CC". Code 11 stores the newly discovered address plus the suffix
     * that useCutDrawer derives from the old one, saves the options, then prints with the returned
     * device type.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            17 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val macAddress = goposOptions.PrinterMacAddress
                    presenter.onFinishPrintWithBluetooth(macAddress.split("#")[0])
                }
            }
            11 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val goposOptions = goposOptions
                    val macAddressNew = data!!.getStringExtra("ipaddress")
                    val macAddressOld = goposOptions.PrinterMacAddress
                    goposOptions.PrinterMacAddress = macAddressNew + useCutDrawer(macAddressOld)
                    goposOptions.Save(context)
                    context?.let { ctx ->
                        BluetoothStatusChecker.getInstance(ctx).isEpsonUsbFirstPrint = false
                        presenter.printCashierEpson(data.getIntExtra("devtype", 0), this.goposOptions.PrinterMacAddress)
                    }
                }
            }
        }
        // Every request code, handled or not, is also passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun applyRestriction(user: User?) {}

    /**
     * Posts to the main thread, so callers on any thread can use it. It shows the dialog only if
     * it is hidden and dismisses it only if it is showing.
     */
    override fun showLoader(show: Boolean) {
        CoroutineScope(Dispatchers.Main).launch {
            myProgressDialog?.apply {
                if (show) {
                    if (!isShowing()) show()
                } else {
                    if (isShowing()) dismiss()
                }
            }
        }
    }

    /**
     * Set when the user starts dragging and cleared when a next-page check fires, so each drag
     * triggers at most one page request.
     */
    private var isScrolling = false

    // Loads the next summary page once the user scrolls near the end of the list
    val rvScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolling = true
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Loads ahead when within 5 items of the end. For example, with 40 items and
                // position 35 last visible, 35+5 >= 40 requests the next page if currentPage is
                // below totalPage. This count includes the ConcatAdapter's header rows.
                val totalItemCount: Int = linearLayoutManagerSummary.itemCount
                val pastVisiblesItems: Int = linearLayoutManagerSummary.findLastVisibleItemPosition()
                if (isScrolling) {
                    if (pastVisiblesItems + 5 >= totalItemCount) {
                        isScrolling = false
                        val currentPage = presenter.currentPage
                        val totalPage = presenter.totalPage
                        if (currentPage < totalPage) {
                            presenter.getSummaryNextPage()
                        }
                    }
                }
            }
        }


    /**
     * Rows of the shift list. A tap records the shift as selectedData before requesting its
     * details, so later callbacks see the chosen shift.
     */
    inner class AdapterOutlet : RecyclerView.Adapter<ViewHolderOutlet>() {
        var datas = ArrayList<OpenCloseOutlet>()
        var selectedData: OpenCloseOutlet? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderOutlet {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history_outlet, parent, false)
            return ViewHolderOutlet(view)
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderOutlet, position: Int) {
            val context = holder.itemView.context
            val oco = datas[position]
            // Dates are parsed with sdf and reformatted with dateFormat; a date string not in
            // "yyyy-MM-dd" makes parse throw.
            holder.itemView.findViewById<TextView>(R.id.tvOpenDateHistory).text = String.format("${dateFormat.format(sdf.parse(oco.OpenDate))}, ${oco.OpenTime}")
            holder.itemView.findViewById<TextView>(R.id.tvModalHistory).text = oco.StartingCash.toRp(context, true)
            holder.itemView.findViewById<TextView>(R.id.tvCashHistory).text = oco.TotalCashSales.toRp(context, true)
            // The row's drawer figure is starting cash plus cash sales only. The detail page's
            // laci also adds other income and subtracts expenses.
            holder.itemView.findViewById<TextView>(R.id.tvLaciHistory).text = (oco.StartingCash + oco.TotalCashSales).toRp(context, true)
            holder.itemView.findViewById<TextView>(R.id.tvCloseDateHistory).text = String.format("${dateFormat.format(sdf.parse(oco.CloseDate))}, ${oco.CloseTime}")

            holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visible()
                    selectedData = oco
                    presenter.loadHistoryCloseOutlet(goposOptions, oco)
                }
            })
        }

    }

    inner class ViewHolderOutlet(view: View) : RecyclerView.ViewHolder(view) {

    }

    /**
     * Rows of the sales summary list. sumList is replaced in setSummary from the presenter's paged
     * data.
     */
    inner class AdapterSummary : RecyclerView.Adapter<ViewHolderSummary>() {

        var sumList : ArrayList<RingkasanPenjualan> = arrayListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSummary {
            return ViewHolderSummary(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_report_sell, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return sumList.size
        }

        override fun onBindViewHolder(holder: ViewHolderSummary, position: Int) {
            val item = sumList[position]
            holder.itemView.findViewById<TextView>(R.id.tvItemName).text = item.item
            holder.itemView.findViewById<TextView>(R.id.tvQty).text = item.qty
            // qty is shown as stored. total is parsed to a number for currency formatting and
            // throws if it is not numeric.
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = item.total.toDouble().toRp(holder.itemView.context, true)
        }

    }

    inner class ViewHolderSummary(itemView: View) : RecyclerView.ViewHolder(itemView)

}
