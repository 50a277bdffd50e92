/*
 * Shows the closing summary for an outlet session and records how much money is taken out and how
 * much is left, or, when it is created with a nonzero ID, shows an earlier closing read-only. The
 * injected presenter loads the data and reports back through the interface callbacks. setData
 * keeps the response, fills the summary and computes laci, then attaches watchers that recompute
 * the selisih whenever either amount field changes. Both save buttons check those fields and pass
 * the parsed amounts with the stored response to closeOutlet. The presenter replies through
 * successSave, setError or the printer-discovery callbacks, and the discovery activity results are
 * passed back into the presenter. A ViewFlipper moves between the entry form on page 0 and a paged
 * sales-summary list on page 1, whose next pages load as the list is scrolled.
 */
package com.brinolia.nuta.feature.closeoutlet

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.ResponseCloseOutlet2
import com.brinolia.nuta.dataclass.SalesSummary
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.extension.buildAlertDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.inVisibleIf
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.watch
import com.brinolia.nuta.extension.deleteComaInEndOfText
import com.brinolia.nuta.feature.cashier.reprint.PrintFailedDialogFrament
import com.brinolia.nuta.feature.cashier.reprint.RePrint
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.printer.BluetoothPrinterDiscoveryActivity
import com.brinolia.nuta.feature.printer.EpsonPrinterDiscoveryActivity
import com.brinolia.nuta.model.EventModel.EventCloseOutlet
import com.brinolia.nuta.model.EventModel.EventPrintFailed
import com.brinolia.nuta.utils.BluetoothStatusChecker
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrinterBTExecutor
import com.brinolia.nuta.utils.util
import javax.inject.Inject

/**
 * A DialogFragment that implements CloseOutletInterface so the presenter can call back into it.
 * Views are looked up through requireView() on every use, so each callback has to arrive while the
 * fragment's view exists, or requireView throws IllegalStateException.
 */
class CloseOutletActivity : BaseDialogFragment(), CloseOutletInterface {

    /**
     * NEW lets the user enter amounts and save; VIEW is chosen in initProperties when
     * openCloseOutletID is nonzero, and shows the Kembali and RePrint buttons instead of the save
     * buttons.
     */
    enum class MODE {
        VIEW,
        NEW
    }

    /**
     * Receives this fragment as its view in initInjection and is detached again in destroy; every
     * load, save and print request goes through it.
     */
    @Inject
    lateinit var closeOutletPresenter: CloseOutletPresenter

    /**
     * Carries EventCloseOutlet(false) to other screens after a successful save or when the outlet
     * turns out to be closed already.
     */
    @Inject
    lateinit var rxBus: RxBus

    /**
     * Layout manager for the non-cash payment list on the entry form.
     */
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Layout manager for the summary list; the scroll listener also reads its item count and last
     * visible position to decide when to load the next page.
     */
    lateinit var linearLayoutManagerSet: LinearLayoutManager
    lateinit var adapterHeaderNonTunai: AdapterHeaderNonTunai
    lateinit var adapterSummary: AdapterSummary

    lateinit var ringkasanPenjualan: ArrayList<SalesSummary>

    /**
     * Filled once in onStart while still zero, so later onStart and onResume calls reuse the same
     * width.
     */
    var height: Int = 0
    var width: Int = 0
    /**
     * Set in setData to modal awal + tunai + pemasukan lain - pengeluaran; both amount watchers
     * read it to compute the selisih.
     */
    var laci: Double = 0.0
    /**
     * Latest data from the presenter; while it is null, the save buttons pass validation but send
     * nothing to closeOutlet.
     */
    var response: ResponseCloseOutlet2? = null
    /**
     * Value reported by setStartingCashOri; setData shows a modal change only when this differs
     * from the response's modal awal and is not -1.0.
     */
    var startingCashOri = 0.0

    /**
     * Zero means a new closing; any other value is the record that loadData fetches in VIEW mode.
     */
    var openCloseOutletID = 0

    var mode = MODE.NEW

    var dates = ""

    /**
     * Default kept until setStartingCashOri replaces it with the value from the presenter.
     */
    var createdVersionCode: Int = 191

    /**
     * Set when save-and-print is tapped so that repeated taps are ignored; a failed field check or
     * setError clears it again.
     */
    var isPrinting = false
    /**
     * Keeps the bytes from the last discoverBluetoothPrinter call.
     */
    var lastBytesGenerated: ByteArray? = null


    companion object {
        /**
         * Passing 0 opens the fragment in NEW mode for the current session; any other id makes
         * initProperties load that record in VIEW mode.
         */
        fun newInstance(id: Int): CloseOutletActivity {
            return CloseOutletActivity().apply {
                openCloseOutletID = id

            }
        }
    }

    /**
     * The presenter gets this fragment as its view right after injection, before any loadData
     * request is made through it.
     */
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        closeOutletPresenter.attachView(this)
    }


    /**
     * The width is worked out from the display size the first time: a phone uses the full width,
     * and a tablet uses 72 percent with integer math, so 1080 px becomes 1080 * 72 / 100 = 777.
     * The window is then stretched to MATCH_PARENT in height.
     */
    override fun onStart() {
        super.onStart()

        if (width == 0 || height == 0) {
            val display: Display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            width = if (isTablet()) size.x * 72 / 100 else size.x
            height = RecyclerView.LayoutParams.WRAP_CONTENT
        }

        (dialog)!!.getWindow()!!.setLayout(width, RecyclerView.LayoutParams.MATCH_PARENT)
    }

    /**
     * Sets the same cached width again each time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        (dialog)!!.getWindow()!!.setLayout(width, RecyclerView.LayoutParams.MATCH_PARENT)
    }

    /**
     * Window.requestFeature must be called before content is added, which is why the title is
     * removed here while the dialog is being created. The window gets a transparent background and
     * no dimming behind it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        return dialog
    }

    /**
     * Sets up the toolbars, the adapters and the button handlers, chooses the mode, and starts
     * loading data from the presenter.
     */
    override fun initProperties(view: View) {
        requireView().findViewById<Toolbar>(R.id.toolbar).inVisibleIf(isLandscape())
        requireView().findViewById<TextView>(R.id.tvTitle).visibleIf(isLandscape())
        requireView().findViewById<TextView>(R.id.tvTitle).text = "Tutup Outlet"

        // On phones the fragment's toolbar becomes the host's support action bar, and its back
        // arrow goes to onBackCashier. The report toolbar and its border inside clSaleReport are
        // hidden.
        if (!isTablet()) {
            (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
            val x = requireView().findViewById<Toolbar>(R.id.toolbar)
            requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon = x.resources.getDrawable(R.drawable.ic_arrow_back_black)
            x.setNavigationOnClickListener {
                onBackCashier()
            }

            //hide appbar laporan jika tidak di tablet
            val reportBar = requireView().findViewById<View>(R.id.clSaleReport).findViewById<Toolbar>(R.id.reportToolbar)
            reportBar.gone()
            val reportBarBorder = requireView().findViewById<View>(R.id.clSaleReport).findViewById<View>(R.id.reportToolbarBorder)
            reportBarBorder.gone()
        }

        adapterHeaderNonTunai = AdapterHeaderNonTunai()
        adapterSummary = AdapterSummary()

        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        linearLayoutManagerSet = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterHeaderNonTunai

        // The report list chains the header adapter in front of the summary rows through
        // ConcatAdapter, so the header scrolls together with the rows and is counted in the layout
        // manager's item count.
        headerItemSummarizedAdapter = HeaderItemSummarized()
        requireView().findViewById<RecyclerView>(R.id.recyclerViewReport).layoutManager = linearLayoutManagerSet
        requireView().findViewById<RecyclerView>(R.id.recyclerViewReport).adapter = ConcatAdapter(headerItemSummarizedAdapter, adapterSummary)

        Log.d("logd", "getGoposOptions().UseBluetoothPrinter: " + getGoposOptions().UseBluetoothPrinter)

        // Save-and-print is offered only when UseBluetoothPrinter is on. The progress bar stays
        // visible until setData, setMessage or setError hides it.
        requireView().findViewById<Button>(R.id.btnSaveAndPrint).visibleIf(getGoposOptions().UseBluetoothPrinter)
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btnSaveAndPrint).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // The flag is set before the fields are checked so that a second tap made during a
                // request is ignored; each early return clears it, because nothing else would.
                if (isPrinting) return
                isPrinting = true

                if (requireView().findViewById<EditText>(R.id.actvSetorModal).text.isNullOrEmpty()) {
                    util.Alert(context, "Uang yang ditarik tidak boleh kosong.")
                    isPrinting = false
                    return
                }
                if (requireView().findViewById<EditText>(R.id.actvSisaAktual).text.isNullOrEmpty()) {
                    util.Alert(context, "Sisa uang di laci kasir tidak boleh kosong.")
                    isPrinting = false
                    return
                }
                // Both save buttons are hidden while the request runs; setError shows them again,
                // but only for a request made through this button.
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btnSaveAndPrint).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btnBayar).visibility = View.GONE
                if (response != null) {
                    // Each field's text goes through deleteComaInEndOfText and
                    // util.FormattedStringToDouble. The final true is the only difference from the
                    // btnBayar path, which passes false.
                    val setorModal: Double = util.FormattedStringToDouble(context, deleteComaInEndOfText(requireView().findViewById<EditText>(R.id.actvSetorModal).text.toString()))
                    val sisaAktual: Double = util.FormattedStringToDouble(context, deleteComaInEndOfText(requireView().findViewById<EditText>(R.id.actvSisaAktual).text.toString()))
                    closeOutletPresenter.closeOutlet(getGoposOptions(), setorModal, sisaAktual, response!!, true)
                }
            }
        })

        // Runs the same field checks and the same closeOutlet call with false as the last
        // argument, without the isPrinting guard and without hiding the buttons.
        requireView().findViewById<Button>(R.id.btnBayar).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                if (requireView().findViewById<EditText>(R.id.actvSetorModal).text.isNullOrEmpty()) {
                    util.Alert(context, "Uang yang ditarik tidak boleh kosong.")
                    return
                }
                if (requireView().findViewById<EditText>(R.id.actvSisaAktual).text.isNullOrEmpty()) {
                    util.Alert(context, "Sisa uang di laci kasir tidak boleh kosong.")
                    return
                }
                if (response != null) {
                    val setorModal: Double = util.FormattedStringToDouble(context, deleteComaInEndOfText(requireView().findViewById<EditText>(R.id.actvSetorModal).text.toString()))
                    val sisaAktual: Double = util.FormattedStringToDouble(context, deleteComaInEndOfText(requireView().findViewById<EditText>(R.id.actvSisaAktual).text.toString()))
                    closeOutletPresenter.closeOutlet(getGoposOptions(), setorModal, sisaAktual, response!!, false)
                }
            }
        })

        // On page 0 this closes the dialog; on any later page it moves back one page.
        requireView().findViewById<Button>(R.id.btnKembali).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0) {
                    dismiss()
                } else {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild - 1
                }
            }

        })

        requireView().findViewById<Button>(R.id.btnRePrint).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {

            }

        })

        // A nonzero ID switches to VIEW and loads that record, and it has to happen before the
        // mode check below so that NEW's loadData is skipped.
        if (openCloseOutletID != 0) {
            mode = MODE.VIEW
            closeOutletPresenter.loadData(getGoposOptions(), openCloseOutletID)
        }

        // NEW loads the current session with no ID and shows the save buttons; VIEW hides them and
        // shows Kembali and RePrint.
        if (mode == MODE.NEW) {
            closeOutletPresenter.loadData(getGoposOptions())
            requireView().findViewById<Button>(R.id.btnBayar).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnSaveAndPrint).visibleIf(getGoposOptions().UseBluetoothPrinter)
            requireView().findViewById<Button>(R.id.btnKembali).visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.btnRePrint).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<Button>(R.id.btnBayar).visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.btnSaveAndPrint).visibility = View.INVISIBLE
            requireView().findViewById<Button>(R.id.btnKembali).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnRePrint).visibility = View.VISIBLE
        }

        // Tapping the sales total opens the summary page.
        requireView().findViewById<TextView>(R.id.tvSell).setOnClickListener {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = 1
        }

        // Button visibility follows the flipper page on every layout pass. Page 0 is the entry
        // form and page 1 is the summary list; a read-only view keeps the mode block's buttons on
        // page 0, so it offers no save.
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper)
            .addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                when (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild) {
                    // A VIEW closing has no branch here, so its page-0 buttons stay as the mode
                    // block set them.
                    0 -> if (mode == MODE.NEW) {
                        requireView().findViewById<Button>(R.id.btnSaveAndPrint).visibleIf(getGoposOptions().UseBluetoothPrinter)
                        requireView().findViewById<Button>(R.id.btnKembali).visibility = View.INVISIBLE
                        requireView().findViewById<Button>(R.id.btnRePrint).visibility = View.INVISIBLE
                        requireView().findViewById<Button>(R.id.btnBayar).visibility = View.VISIBLE
                    }

                    1 -> {
                        requireView().findViewById<Button>(R.id.btnSaveAndPrint).visibility = View.INVISIBLE
                        requireView().findViewById<Button>(R.id.btnKembali).visibility = View.VISIBLE
                        requireView().findViewById<Button>(R.id.btnRePrint).visibility = View.INVISIBLE
                        requireView().findViewById<Button>(R.id.btnBayar).visibility = View.INVISIBLE
                    }
                }
            }


        // Pages the summary list in. A touch drag sets isScrolling; a scroll then asks for the
        // next page once the last visible position plus 5 reaches the item count. For example,
        // with 30 rows and row 25 last visible, 25 + 5 >= 30 fires. isScrolling is cleared so each
        // drag requests at most one page, and only while currentPage < totalPage.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewReport).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState);
                // AbsListView's SCROLL_STATE_TOUCH_SCROLL has the same value, 1, as RecyclerView's
                // dragging state, so this catches finger drags.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) isScrolling = true
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstVisibleItem = 5
                val totalItemCount = linearLayoutManagerSet.itemCount
                val firstVisibleItemPosition = linearLayoutManagerSet.findLastVisibleItemPosition()
                if (isScrolling && firstVisibleItemPosition + firstVisibleItem >= totalItemCount) {
                    isScrolling = false
                    if (closeOutletPresenter.currentPage < closeOutletPresenter.totalPage) {
                        closeOutletPresenter.getSummaryNextPage();
                    }
                }
            }
        })
    }

    /**
     * From the form page it clears both amount fields, marks nav_kasir as checked in
     * MainActivity's drawer, runs that item's selection handler and then dismisses the dialog.
     * From the summary page it only goes back to the form.
     */
    private fun onBackCashier() {
        if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0) {
            requireView().findViewById<EditText>(R.id.actvSetorModal)?.setText("")
            requireView().findViewById<EditText>(R.id.actvSisaAktual)?.setText("")
            val activity = activity as? MainActivity
            activity?.let {
                it.findViewById<NavigationView>(R.id.nav_view).setCheckedItem(R.id.nav_kasir)
                it.findViewById<NavigationView>(R.id.nav_view).checkedItem?.let { item ->
                    it.onNavigationItemSelected(item)
                }
            }

            this.dismiss()
        } else if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
            requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild = requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild - 1
        }
    }

    /**
     * dates becomes the date followed by " - Sekarang". It is written to the report header view
     * and the header adapter here, and setData and refreshSaleSummaryAdapter pass it to the
     * adapter again.
     */
    override fun setDate(v: String) {
        requireView().findViewById<TextView>(R.id.tvOpenDate).text = v
        dates = "$v - Sekarang"
        requireView().findViewById<View?>(R.id.clSaleReport)?.findViewById<TextView>(R.id.tvDate)?.text = dates.toString()
        headerItemSummarizedAdapter?.date = dates
    }

    override fun setOpenedBy(v: String) {
        requireView().findViewById<TextView>(R.id.tvWho).text = v
    }

    /**
     * Stores the original starting cash for the modal comparison in setData, together with the
     * version code that the presenter reports.
     */
    override fun setStartingCashOri(v: Double, createdVC: Int) {
        startingCashOri = v
        createdVersionCode = createdVC
    }

    /**
     * Stores the response for the save buttons, then shows or hides every summary row and divider
     * according to isAllowLaporan, which applyRestriction set earlier.
     */
    override fun setData(response: ResponseCloseOutlet2) {
        this.response = response
        requireView().findViewById<LinearLayout>(R.id.llModalAwal).visibleIf(isAllowLaporan)
        requireView().findViewById<LinearLayout>(R.id.llTotalPenjualan).visibleIf(isAllowLaporan)
        requireView().findViewById<LinearLayout>(R.id.llPembayaranTunai).visibleIf(isAllowLaporan)
        requireView().findViewById<LinearLayout>(R.id.llPembayaranNonTunai).visibleIf(isAllowLaporan)
        requireView().findViewById<LinearLayout>(R.id.llPemasukanLain).visibleIf(isAllowLaporan)
        requireView().findViewById<LinearLayout>(R.id.llTotalPengeluaran).visibleIf(isAllowLaporan)
        requireView().findViewById<LinearLayout>(R.id.llUangLaci).visibleIf(isAllowLaporan)
        requireView().findViewById<LinearLayout>(R.id.llSelisih).visibleIf(isAllowLaporan)
        requireView().findViewById<View>(R.id.viewClose3).visibleIf(isAllowLaporan)
        requireView().findViewById<View>(R.id.viewClose4).visibleIf(isAllowLaporan)
        requireView().findViewById<View>(R.id.viewClose5).visibleIf(isAllowLaporan)
        requireView().findViewById<View>(R.id.viewClose6).visibleIf(isAllowLaporan)
        requireView().findViewById<ImageView>(R.id.viewClose7)?.visibleIf(isAllowLaporan)
        requireView().findViewById<View>(R.id.viewClose8).visibleIf(isAllowLaporan)
        requireView().findViewById<View>(R.id.viewClose9).visibleIf(isAllowLaporan)
        requireView().findViewById<View>(R.id.viewClose12).visibleIf(isAllowLaporan)
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        setNonTunaiListToRv(response)
        context?.let {
            // tunai is the total of the first detail row under the first total-penjualan entry
            // whose payment name, lowercased, equals "tunai". If there is no such row, or any step
            // throws, tunai stays 0.0.
            var tunai = 0.0

            try {
                tunai = response.getTotalPenjualan()[0].getDetail()
                    .filter {
                        it.getPaymentName().toLowerCase().equals("tunai")
                    }[0].getTotal()
            } catch (e: Exception) {
            }

            // As with tunai, a getter that throws leaves its value at 0.0 rather than stopping
            // setData.
            var pemasukanLain = 0.0
            try {
                pemasukanLain = response.getPemasukanLain()
            } catch (e: Exception) {
            }
            var pengeluaran = 0.0
            try {
                pengeluaran = response.getTotalPengeluaran()
            } catch (e: Exception) {
            }
            // When startingCashOri is known and differs, the original is shown with the
            // difference. For example, modal awal 150000 against an original of 100000 shows
            // 100000 in tvModal and 50000 in tvPerubahanModal, followed by the explanation text.
            requireView().findViewById<TextView>(R.id.tvModal).text = response.getModalAwal().toRp(it, true)
            if (startingCashOri != response.getModalAwal() && startingCashOri != -1.0) {
                requireView().findViewById<LinearLayout>(R.id.llPerubahanModal).visibleIf(isAllowLaporan)
                requireView().findViewById<View>(R.id.vPerubahanModal).visibleIf(isAllowLaporan)
                requireView().findViewById<TextView>(R.id.tvModal).text = startingCashOri.toRp(it, true)
                requireView().findViewById<TextView>(R.id.tvPerubahanModal).text = (response.getModalAwal() - startingCashOri).toRp(it, true) + " akibat edit/hapus data pada shift/tanggal sebelumnya"
            }
            // The sales line shows the first total-penjualan entry's total with a link text;
            // tapping it opens page 1.
            requireView().findViewById<TextView>(R.id.tvSell).text = response.getTotalPenjualan()[0].getTotal().toRp(it, true) + " Lihat Ringkasan"
            requireView().findViewById<View>(R.id.clSaleReport).findViewById<View>(R.id.inc_empty).gone()
            requireView().findViewById<View>(R.id.clSaleReport).findViewById<NestedScrollView>(R.id.view_content).visible()
            requireView().findViewById<TextView>(R.id.txtSisaAktual).gone()
            // Phones hide the report's calendar button; tablets hide the header's pembulatan view
            // and border2 instead.
            if (!isTablet()) {
                requireView().findViewById<View>(R.id.clSaleReport)?.findViewById<Button>(R.id.btnCalendar)?.gone()
            } else {
                headerItemSummarizedAdapter?.showPembulatanView(false)
                requireView().findViewById<View>(R.id.clSaleReport).findViewById<View>(R.id.border2).gone()
            }
            requireView().findViewById<TextView>(R.id.tvCash).text = tunai.toRp(it, true)
            requireView().findViewById<TextView>(R.id.tvCard).text = 0.0.toRp(it, true)
            requireView().findViewById<TextView>(R.id.tvOther).text = pemasukanLain.toRp(it, true)
            requireView().findViewById<TextView>(R.id.tvExpense).text = pengeluaran.toRp(it, true)
            // Example: modal 100000 + tunai 500000 + pemasukan lain 20000 - pengeluaran 50000
            // gives laci = 570000.
            laci = (response.getModalAwal() + tunai + pemasukanLain - pengeluaran)
            requireView().findViewById<TextView>(R.id.tvLaci).text = laci.toRp(it, true)

            // Each edit recomputes selisih = sisaAktual - (laci - setorModal). With laci 570000
            // and setorModal 500000, a sisaAktual of 70000 gives 0 and 65000 gives -5000. The
            // label beside the field turns gray_dark while the field is empty and nuta_black
            // otherwise.
            requireView().findViewById<EditText>(R.id.actvSetorModal).watch(it, object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val setorModal: Double = util.FormattedStringToDouble(it, deleteComaInEndOfText(requireView().findViewById<EditText>(R.id.actvSetorModal).text.toString()))
                    val sisaAktual: Double = util.FormattedStringToDouble(it, deleteComaInEndOfText(requireView().findViewById<EditText>(R.id.actvSisaAktual).text.toString()))
                    val sisaSelisih: Double = sisaAktual - (laci - setorModal)
                    requireView().findViewById<TextView>(R.id.tvSelisih).text = sisaSelisih.toRp(it, true)
                    if (requireView().findViewById<EditText>(R.id.actvSetorModal).text.toString().isEmpty()) {
                        requireView().findViewById<TextView>(R.id.tvRp)?.setTextColor(ContextCompat.getColor(it, R.color.gray_dark))
                    } else {
                        requireView().findViewById<TextView>(R.id.tvRp)?.setTextColor(ContextCompat.getColor(it, R.color.nuta_black))
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            }, withRp = false, allowMinus = false)

            // Uses the same formula as the setorModal watcher, so editing either field updates
            // tvSelisih; only the label it colours differs.
            requireView().findViewById<EditText>(R.id.actvSisaAktual).watch(it, object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val setorModal: Double = util.FormattedStringToDouble(it, deleteComaInEndOfText(requireView().findViewById<EditText>(R.id.actvSetorModal).text.toString()))
                    val sisaAktual: Double = util.FormattedStringToDouble(it, deleteComaInEndOfText(requireView().findViewById<EditText>(R.id.actvSisaAktual).text.toString()))
                    val sisaSelisih: Double = sisaAktual - (laci - setorModal)
                    requireView().findViewById<TextView>(R.id.tvSelisih).text = sisaSelisih.toRp(it, true)
                    if (requireView().findViewById<EditText>(R.id.actvSisaAktual).text.toString().isEmpty()) {
                        requireView().findViewById<TextView>(R.id.tvRpActual)?.setTextColor(ContextCompat.getColor(it, R.color.gray_dark))
                    } else {
                        requireView().findViewById<TextView>(R.id.tvRpActual)?.setTextColor(ContextCompat.getColor(it, R.color.nuta_black))
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            }, withRp = false, allowMinus = false)


        }
        // omzet is the sum of every sales-summary total; if reading the summary throws, it shows
        // 0.
        val omzet = try {
            response.getSalesSummary().sumOf { it.getTotal() }.toRp(requireContext(), true)
        } catch (e: Exception) {
            0.0.toRp(requireContext(), true)
        }
        headerItemSummarizedAdapter?.omzet = omzet
        headerItemSummarizedAdapter?.date = dates
        // The adapter takes the presenter's paginated list by reference. refreshSaleSummaryAdapter
        // only calls notify and does not reassign it, so later pages appear only if they are added
        // to this same list object.
        adapterSummary.sumList = closeOutletPresenter.getPaginatedDatas() as ArrayList<SalesSummary>
        adapterSummary.notifyDataSetChanged()

    }

    /**
     * Every detail row whose payment name is not "tunai" in any letter case goes to the non-cash
     * list. The list is hidden when empty and otherwise follows isAllowLaporan.
     */
    private fun setNonTunaiListToRv(response: ResponseCloseOutlet2) {
        val nonTunai = response.getTotalPenjualan()[0].getDetail()
            .filter {
                !it.getPaymentName().toLowerCase().equals("tunai")
            }
        adapterHeaderNonTunai.setDatas(ArrayList(nonTunai))
        if (nonTunai.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibleIf(isAllowLaporan)
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        }
    }

    /**
     * Puts the device number i into the four summary labels; tablets use the numbered string
     * resources and phones use the unnumbered ones.
     */
    override fun setDevice(i: Int) {
        if (isTablet()) {
            requireView().findViewById<TextView>(R.id.tvLabel1).text = String.format(getString(R.string._1_modal_awal_perangkat_ke), i)
            requireView().findViewById<TextView>(R.id.tvLabel2).text = String.format(getString(R.string._2_total_penjualan_perangkat_ke), i)
            requireView().findViewById<TextView>(R.id.tvLabel3).text = String.format(getString(R.string._3_pemasukan_lain_perangkat_ke), i)
            requireView().findViewById<TextView>(R.id.tvLabel4).text = String.format(getString(R.string._4_total_pengeluaran_perangkat_ke), i)
        } else {
            requireView().findViewById<TextView>(R.id.tvLabel1).text = String.format(getString(R.string.modal_awal_perangkat_ke), i)
            requireView().findViewById<TextView>(R.id.tvLabel2).text = String.format(getString(R.string.total_penjualan_perangkat_ke), i)
            requireView().findViewById<TextView>(R.id.tvLabel3).text = String.format(getString(R.string.pemasukan_lain_perangkat_ke), i)
            requireView().findViewById<TextView>(R.id.tvLabel4).text = String.format(getString(R.string.total_pengeluaran_perangkat_ke), i)
        }
    }

    /**
     * Publishes the close event before dismissing. This also runs after a successful reprint from
     * showFailedPrintDialog.
     */
    override fun successSave() {
        rxBus.publish(EventCloseOutlet(false))
        dismiss()
    }

    /**
     * The dialog is dismissed first; the close event is published only when the user taps OK on
     * the confirmation.
     */
    override fun alreadyCloseOutlet() {
        dismiss()
        var dialog: AlertDialog? = null
        dialog = context?.buildAlertDialog(getString(R.string.konfirmasi),
            getString(R.string.sudah_tutup_outlet), "OK", "", positiveAction = {
                rxBus.publish(EventCloseOutlet(false))
            })
        dialog?.show()
    }

    /**
     * Removes any fragment tagged CloseOutletDialog from the host's fragment manager. Any
     * exception from the transaction is swallowed, for example the IllegalStateException that
     * commit throws after the host has saved its state.
     */
    override fun onDismiss(dialog: DialogInterface) {
        activity?.run {
            try {
                val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
                val fragment = supportFragmentManager.findFragmentByTag("CloseOutletDialog")
                if (fragment != null) {
                    ft.remove(fragment)
                }
                ft.commit()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Detaches this view from the presenter, so presenter callbacks no longer reach this fragment.
     */
    override fun destroy() {
        closeOutletPresenter.detachView()
    }

    override fun setMessage(message: String) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        util.Confirm(context, message)
    }

    /**
     * The save buttons are restored only for a save-and-print request, which is tracked by
     * isPrinting. Messages containing "Failed to connect" or "Unable to resolve" show a connection
     * dialog that dismisses this fragment on OK or cancel; any other message shows a plain alert.
     */
    override fun setError(message: String) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        if (isPrinting) {
            isPrinting = false
            requireView().findViewById<Button>(R.id.btnSaveAndPrint).visibleIf(getGoposOptions().UseBluetoothPrinter)
            requireView().findViewById<Button>(R.id.btnBayar).visibility = View.VISIBLE
        }
        var dialog: AlertDialog? = null
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            context?.let {
                dialog = it.buildAlertDialog(getString(R.string.konfirmasi),
                    getString(R.string.tutup_outlet_koneksi_mati), "OK", "", positiveAction = {
                        dismiss()
                    })
            }
            dialog?.setOnCancelListener { dismiss() }
            dialog?.show()
        } else {
            util.Alert(context, message)
        }
    }

    /**
     * Starts true and becomes true again only when the user's AllowLaporanTutupOutlet equals 1; a
     * null user or any other value hides the summary rows in setData.
     */
    private var isAllowLaporan: Boolean = true
    override fun applyRestriction(user: User?) {
        isAllowLaporan = user?.AllowLaporanTutupOutlet == 1
    }

    /**
     * Waits until the fragment is resumed before showing the failure dialog. The dialog's retry
     * lambda calls this method again with the same bytes and address, and a successful reprint is
     * treated as a finished save through successSave.
     */
    fun showFailedPrintDialog(printBytes: ByteArray, macAddress: String) {
        lifecycleScope.launchWhenResumed {
            val failed = EventPrintFailed(1, "", printBytes, macAddress)
            val frament = PrintFailedDialogFrament(failed) {
                showFailedPrintDialog(printBytes, macAddress)
            }
            frament.setMessage("Gagal Mencetak");
            frament.show(childFragmentManager, "printFailed")
            frament.setInterface(object : RePrint {
                override fun onSuccessReprint() {
                    successSave()
                }

                override fun onError() {
                }
            })
        }

    }

    /**
     * Created in initProperties; until then every access goes through a safe call, so date and
     * omzet updates before that point are dropped.
     */
    private var headerItemSummarizedAdapter: HeaderItemSummarized? = null


    /**
     * The bytes are kept in lastBytesGenerated. With a sticky connection, or an address containing
     * "LAN", the failed-print dialog is shown straight away; otherwise the Bluetooth discovery
     * screen is launched with request code 17, and its result reaches onActivityResult.
     */
    override fun discoverBluetoothPrinter(printBytes: ByteArray?, macAddress: String?, isAsync: Boolean) {
        lastBytesGenerated = printBytes
        val printerBTExecutor = PrinterBTExecutor()
        if (printerBTExecutor.isStickyConnection(requireContext())
            || macAddress!!.contains("LAN")
        ) {
            showFailedPrintDialog(printBytes!!, macAddress!!)
        } else {
            startActivityForResult(Intent(context, BluetoothPrinterDiscoveryActivity::class.java).apply {
                putExtra("printBytes", printBytes)
                putExtra("PrinterMacAddress", macAddress)
                putExtra("isAsync", true)
            }, 17)
        }
    }

    /**
     * Launches Epson discovery with the connection type and the current address under request code
     * 11, which onActivityResult handles.
     */
    override fun discoverEpsonPrinter(tipeKoneksiPrinterEpsonKasir: Int, macAddress: String?) {
        val intent = Intent(context, EpsonPrinterDiscoveryActivity::class.java)
        intent.putExtra("devtype", tipeKoneksiPrinterEpsonKasir)
        intent.putExtra("ipaddress", macAddress)
        startActivityForResult(intent, 11)
    }

    /**
     * Gives the header the current dates again and redraws the summary rows without replacing
     * sumList.
     */
    override fun refreshSaleSummaryAdapter() {
        headerItemSummarizedAdapter?.date = dates
        adapterSummary.notifyDataSetChanged()
    }

    /**
     * For code 11 with RESULT_OK, the new address is saved with useCutDrawer applied to the old
     * address appended, Epson's first-print flag is cleared, and the presenter prints to the saved
     * address. For code 17 with RESULT_OK, the presenter finishes the Bluetooth print using the
     * stored address. Cancelled results and other codes change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            11 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val updatedOption = getGoposOptions()
                    val newOption = data!!.getStringExtra("ipaddress")
                    val oldOption = updatedOption.PrinterMacAddress
                    updatedOption.PrinterMacAddress = "$newOption${useCutDrawer(oldOption)}"
                    updatedOption.Save(context)
                    context?.let {
                        BluetoothStatusChecker.getInstance(it).isEpsonUsbFirstPrint = false
                        closeOutletPresenter.printCashierEpson(data.getIntExtra("devtype", 0),
                            getGoposOptions().PrinterMacAddress)
                    }
                }
            }
            17 -> {
                if (resultCode == Activity.RESULT_OK) {
                    closeOutletPresenter.onFinishPrintWithBluetooth(getGoposOptions().PrinterMacAddress)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun initLayout() = R.layout.activity_close_outlet

    inner class ViewHolderSummary(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Binds each sales summary row's item name, quantity and total; the rows come from sumList,
     * which setData assigns.
     */
    inner class AdapterSummary : RecyclerView.Adapter<ViewHolderSummary>() {
        var sumList = ArrayList<SalesSummary>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSummary {
            return ViewHolderSummary(LayoutInflater.from(parent.context).inflate(R.layout.item_report_sell, parent, false))
        }

        override fun getItemCount(): Int {
            return sumList.size
        }

        override fun onBindViewHolder(holder: ViewHolderSummary, position: Int) {
            val data = sumList[position]
            holder.itemView.findViewById<TextView>(R.id.tvItemName).text = data.getItem()
            holder.itemView.findViewById<TextView>(R.id.tvQty).text = data.getQty()
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = data.getTotal().toRp(holder.itemView.context, true)
        }
    }

    /**
     * Set by a touch drag on the summary list and cleared once the near-end check fires, so one
     * drag triggers at most one page request.
     */
    private var isScrolling: Boolean = false
}
