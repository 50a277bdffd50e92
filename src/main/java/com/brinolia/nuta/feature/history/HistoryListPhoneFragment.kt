/*
 * Shows a phone screen of sales history grouped by date, with a per-sale detail pane in the same
 * view. A ViewFlipper holds the grouped list as child 0 and the detail as child 1. A period chosen
 * in PeriodePickerDialog goes to historyListPresenter.loadSalesList, and the presenter answers
 * through the HistoryListPhoneInterface callbacks (setList, setSale, setFiltered, setError and
 * others). Search text filters pareantList through AdapterHeadList.filter and Model.filter, and
 * each Model keeps a temp copy so a cleared search can restore its rows. Tapping a sale ends in
 * setSale, which fills the detail pane and flips to child 1, while the back and home actions flip
 * back.
 */
package com.brinolia.nuta.feature.history

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.Contants
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.PeriodePickerDialog
import com.brinolia.nuta.dialog.PhotoPreviewDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashierphone.CashierPhoneInterface
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlin.math.absoluteValue

/**
 * The constructor's CashierPhoneInterface is kept as interfaceHistory, and only the reprint button
 * calls into it, through historyClickPrint.
 */
class HistoryListPhoneFragment(cashierInterface: CashierPhoneInterface) : BaseFragment(), HistoryListPhoneInterface {

    /**
     * Filled by activityComponent in initInjection, so it must not be touched before
     * initProperties has run.
     */
    @Inject
    lateinit var historyListPresenter: HistoryListPhonePresenter

    @Inject
    lateinit var rxBux : RxBus

    /**
     * Set only by applyRestriction.
     */
    private var user: User? = null

    lateinit var emptyLayout : EmptyLayout
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapterHeadList: AdapterHeadList
    /**
     * The full, unfiltered result of the last setList call, and the source every search filter
     * starts from, so typing a broader term can bring back rows.
     */
    var pareantList: MutableList<Model> = mutableListOf()
    /**
     * Holds the last list the presenter sent through setFiltered, which is then shown in place of
     * the full list.
     */
    var filterList: MutableList<Model> = mutableListOf()

    /**
     * With Locale("id") the month is written out in full as an Indonesian month name, and this
     * pattern has no year because it is only used for the first date of a period that stays inside
     * one year.
     */
    val halfSimpleDateFormat = SimpleDateFormat("dd MMMM", Locale("id"))
    val fullSimpleDateFormat = SimpleDateFormat("dd MMMM yyyy", Locale("id"))

    val interfaceHistory: CashierPhoneInterface = cashierInterface

    lateinit var session: SessionManager

    /**
     * The injection has to come before attachView, because the presenter field is lateinit and is
     * only filled by inject.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        historyListPresenter.attachView(this)
    }

    /**
     * The period used for every reload. Both stay null until the picker is applied or loadSaleList
     * fills them in with the current time.
     */
    var firstDate : Date? = null
    var secondDate : Date? = null
    lateinit var adapterSale : AdapterSale
    private var adapterTax : TaxAdapter? = null
    private var adapterTaxInclude : TaxAdapter? = null
    lateinit var adapterDiscount : AdapterDiscount
    /**
     * The sale shown in the detail pane, which the note-photo button reads.
     */
    var selectedSale : Sale? = null

    var searchVisible = false

    /**
     * Wires the toolbar, the four RecyclerViews, the empty state, search and the buttons in one
     * pass. Until a list arrives the ViewFlipper is hidden and the empty layout shows a prompt to
     * choose a period.
     */
    override fun initProperties(view: View) {
        (activity as AppCompatActivity).setSupportActionBar(view.findViewById(R.id.toolbar))
        // Without this, onCreateOptionsMenu is never called and the calendar action_menu item
        // never appears.
        setHasOptionsMenu(true)
        view.findViewById<Toolbar>(R.id.toolbar).title = null

        // Registered first so that every later flip between list and detail updates the up arrow
        // and the calendar menu item.
        viewFlipperLayoutChangeListener()
        adapterSale = AdapterSale()
        with(view.findViewById<RecyclerView>(R.id.rvSale)) {
            layoutManager = LinearLayoutManager(this@HistoryListPhoneFragment.context, LinearLayoutManager.VERTICAL, false)
            adapter = adapterSale
        }
        adapterTax = TaxAdapter()
        adapterDiscount = AdapterDiscount()
        view.findViewById<RecyclerView>(R.id.rvTaxes).apply {
            adapter = adapterTax
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        }
        view.findViewById<RecyclerView>(R.id.rvDiscount).apply {
            adapter = adapterDiscount
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        }
        adapterTaxInclude = TaxAdapter()
        view.findViewById<RecyclerView>(R.id.rvIncludeTaxes).apply {
            adapter = adapterTaxInclude
            layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        }

        session = SessionManager(context)
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        with(view) {
            adapterHeadList = AdapterHeadList(diffCallback)
            emptyLayout = EmptyLayout(activity, this, R.id.inc_empty)

            // emptyLayout listens to adapterHeadList, so its visibility presumably follows the
            // adapter's contents once data comes in.
            emptyLayout.listen(adapterHeadList)
            emptyLayout.setTitle("Belum ada Riwayat Penjualan yang terlihat")
            emptyLayout.setSubtitle("Silahkan atur periode untuk \nmenampilkan riwayat penjualan")
            view.findViewById<ViewFlipper>(R.id.vfHistory).gone()
            emptyLayout.show()

            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterHeadList
        }

        // Clearing the text fires onTextChanged with empty text, and that already reloads the
        // period, so the filter(null) call that follows only restores rows in place.
        view.findViewById<View>(R.id.btnClose).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                requireView().findViewById<AppCompatEditText>(R.id.etSearch).setText(null)
                adapterHeadList.filter(null)

                requireView().findViewById<View>(R.id.btnClose).gone()
            }
        })

        view.findViewById<AppCompatEditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

            // When the text is non-empty it filters rows in memory. When it becomes empty it asks
            // the presenter to reload the saved period and also restores the rows it already has.
            // The close button is shown only while there is text.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<View>(R.id.btnClose).visibleIf(!TextUtils.isEmpty(charSequence))

                if (charSequence != null) {
                    if (charSequence.isNotEmpty()) {
                        adapterHeadList.filter(charSequence.toString())
                    }else {
                        // These are local copies so the null check smart-casts. The mutable
                        // properties cannot be smart-cast.
                        val firstDate = firstDate
                        val secondDate = secondDate

                        if (firstDate != null && secondDate != null) {
                            historyListPresenter.loadSalesList(goposOptions, firstDate, secondDate)
                        }

                        adapterHeadList.filter(null)
                    }
                }else{
                    adapterHeadList.filter(null)
                }
            }
        })

        // Starts the presenter's own subscriptions, whose behaviour lives in the presenter.
        historyListPresenter.listen()

            // The reprint button is hidden whenever no Bluetooth printer is in use. Otherwise it
            // is shown if the logged-in user may reprint receipts, or if order, kitchen or bar
            // printing is on. For example, with no Bluetooth printer it stays hidden even when
            // AllowCetakUlangStruk is 1.
            requireView().findViewById<Button>(R.id.btnCetakUlang).visibleIf(
                when {
                    !GoposOptions().getOptions(requireContext()).UseBluetoothPrinter -> false
                    LoginHelper.getInstance().user.AllowCetakUlangStruk == 1 -> true
                    goposOptions.CetakPesanan -> true
                    goposOptions.PrintToKitchen -> true
                    goposOptions.PrintToBar -> true
                    else -> false
                }
            )
            requireView().findViewById<Button>(R.id.btnCetakUlang).setOnClickListener(object : NutaOnClickListener(){
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    interfaceHistory.historyClickPrint()
                }
            })

        requireView().findViewById<View>(R.id.btnCalendar).setOnClickListener {
            periodePicker()
        }

        // Hides the search bar until setList gets a non-empty list.
        initDate()

        observeExternalSaleEvent()

        // The safe call means the listener is only attached when the layout has this view.
        view.findViewById<TextView>(R.id.btnShowNotePhoto)?.setOnClickListener {
            selectedSale?.let {
                val notePhotoPath = it.notesPhotoPath
                PhotoPreviewDialog(notePhotoPath, it.CardNumber).show(childFragmentManager, "showPreview")
            }
        }
    }

    /**
     * Ties the observer to viewLifecycleOwner so it stops when the view is destroyed.
     * getContentIfNotHandled makes sure a given event triggers only one reload.
     */
    private fun observeExternalSaleEvent() {
        ExternalSale.loadSaleFromExternalSaleEvent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let {
                // reload the list once an unhandled external sale arrives
                viewLifecycleOwner.lifecycleScope.launchWhenResumed {
                    loadSaleList()
                }
            }
        }
    }

    /**
     * The dialog starts from the current period. On apply it stores both dates, writes the header
     * label, saves the period to SessionManager under HISTORY_TRANSACTION, shows the spinner and
     * asks the presenter for the sales.
     */
    private fun periodePicker() {
        PeriodePickerDialog("Lihat Riwayat Penjualan", object : PeriodePickerDialog.PeriodePickerDialogInterface {
            override fun OnApplyDate(firstD: Date, secondD: Date) {
                val c1 = Calendar.getInstance()
                val c2 = Calendar.getInstance()
                c1.time = firstD
                c2.time = secondD

                firstDate = firstD
                secondDate = secondD

                // When both dates fall in the same calendar year, only the second date shows the
                // year. When the years differ, both dates show the full pattern.
                if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
                    requireView().findViewById<TextView>(R.id.tvDate).text = halfSimpleDateFormat.format(firstD)+" - "+ fullSimpleDateFormat.format(secondD)
                } else {
                    requireView().findViewById<TextView>(R.id.tvDate).text = fullSimpleDateFormat.format(firstD)+" - "+ fullSimpleDateFormat.format(secondD)
                }

                session.setDate(SessionManager.HISTORY_TRANSACTION, firstD, secondD)
                setLoading(true)


                historyListPresenter.loadSalesList(goposOptions, firstD, secondD)
            }
        },isTablet()).initDate(firstDate, secondDate).show(requireFragmentManager(), "PeriodePickerDialog")
    }

    override fun afterResetOption(goposOptions: GoposOptions) {
        super.afterResetOption(goposOptions)
    }

    override fun applyRestriction(user: User?) {
        super.applyRestriction(user)
        this.user = user
    }

    /**
     * If no period has been set yet, both ends are set to the current moment and the method calls
     * itself once. The second call finds non-null dates and loads. Nothing loads while the
     * presenter has not been injected, which can happen when the external-sale event arrives
     * early. saleRefresh is passed through to the presenter.
     */
    fun loadSaleList(saleRefresh: Sale? = null) {
        val firstDate = firstDate
        val secondDate = secondDate

        if (firstDate != null && secondDate != null) {
            if (::historyListPresenter.isInitialized) {
                historyListPresenter.loadSalesList(goposOptions, firstDate, secondDate, saleRefresh)
            }
        }else{
            val c = Calendar.getInstance()
            this.firstDate = c.time
            this.secondDate = c.time

            loadSaleList(saleRefresh)
        }
    }

    /**
     * The variable is named tvDate, but it holds the search RelativeLayout rlSearch, which is what
     * gets hidden here.
     */
    fun initDate(){
        val tvDate = requireView().findViewById<RelativeLayout>(R.id.rlSearch)
        tvDate.gone()
    }

    /**
     * The presenter calls this, and periodePicker turns the spinner on before each load.
     */
    override fun setLoading(load: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibleIf(load)
    }

    private val diffCallback = DiffCallback()

    /**
     * An adapter for the outer, date-grouped list. models is what is shown and can be swapped in
     * four ways: filter, setData (diffed), setFilter (a copy) or direct assignment from the
     * fragment followed by notifyDataSetChanged.
     */
    inner class AdapterHeadList(private val diffCallback: DiffCallback) :  RecyclerView.Adapter<ViewHolderHeadList>() {

        var models: List<Model> = mutableListOf()
        var filteredModels: MutableList<Model> = mutableListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderHeadList {
            return ViewHolderHeadList(
                LayoutInflater.from(parent.context).inflate(R.layout.item_head, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return models.size
        }

        // A non-null term filters the full pareantList, so a broader term brings back rows that an
        // earlier, narrower term removed. Clearing with null rebuilds from pareantList after
        // first resetting each row's sales through Model.filter.
        fun filter(s: String?) {
            if (s != null) {
                models = pareantList.filter { model -> model.filter(s) }.toMutableList()
                notifyDataSetChanged()
            }else {
                models = pareantList.filter { model -> model.filter(s) }.toMutableList()
                models = pareantList.toMutableList()
                notifyDataSetChanged()
            }
        }

        fun setData(data: MutableList<Model>) {
            calculateDiff(data)
        }

        // models must be replaced before dispatchUpdatesTo, because the updates it dispatches
        // trigger binds that read models at the new positions.
        private fun calculateDiff(newDatas: MutableList<Model>) {
            diffCallback.setList(models, newDatas)
            val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(diffCallback)
            models = newDatas
            diffResult.dispatchUpdatesTo(this)
        }


        // Copies the given list, so later changes to the caller's list do not change what the
        // adapter shows.
        fun setFilter(listItem: MutableList<Model>) {
            val list = mutableListOf<Model>()
            list.addAll(listItem)
            models = list
            notifyDataSetChanged()
        }

        // Each date row hands its current sales, which may be filtered, to its own nested child
        // adapter and redraws it fully. The header shows the long form of the date and the row's
        // saldo as rupiah.
        override fun onBindViewHolder(holder: ViewHolderHeadList, position: Int) {
            val model = models[position]

            holder.adapterChildList.lists = model.sales
            holder.adapterChildList.isLastList = position == models.size -1
            holder.adapterChildList.notifyDataSetChanged()

            holder.itemView.findViewById<TextView>(R.id.tvLabel).text = util.getStrLongDate(model.date)
            holder.itemView.findViewById<TextView>(R.id.tvSubLabel).text = model.saldo.toRp(holder.itemView.context, true)
        }

    }

    /**
     * Each head row owns one child adapter and one layout manager, created once and reused when
     * the holder is rebound.
     */
    inner class ViewHolderHeadList(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var linearLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
        var adapterChildList = AdapterChildList()

        init {
            itemView.findViewById<RecyclerView>(R.id.recyclerViewChild).layoutManager = linearLayoutManager
            itemView.findViewById<RecyclerView>(R.id.recyclerViewChild).adapter = adapterChildList
        }
    }

    /**
     * Lists the sales of one date. Each row shows the time, the total with rounding, a payment
     * label and the sale number.
     */
    inner class AdapterChildList() :  RecyclerView.Adapter<ViewHolderChildList>(){

        var lists: List<Sale> = mutableListOf()
        var isLastList = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderChildList {
            return ViewHolderChildList(LayoutInflater.from(parent.context).inflate(R.layout.item_history_list, parent, false))
        }

        override fun getItemCount(): Int {
            return lists.size
        }

        override fun onBindViewHolder(holder: ViewHolderChildList, position: Int) {
            if (position < lists.size) {
                holder.itemView.findViewById<TextView>(R.id.tvPrice).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE

                var model = lists[position]
                holder.itemView.findViewById<TextView>(R.id.tvTime).text = model.SaleTime

                // The shown amount is Total plus Rounding. For example, a Total of 15.250 with
                // Rounding -250 shows 15.000.
                holder.itemView.findViewById<TextView>(R.id.tvPrice).text = (model.Total + model.Rounding).toRp(holder.itemView.context, true)
                // Fixed modes map to fixed labels, any other mode whose text contains 21 is
                // labelled as a digital wallet, and anything left over is labelled Campuran.
                holder.itemView.findViewById<TextView>(R.id.tvPaymentType).text = when {
                    model.PaymentMode == Contants.BAYAR_NON_TUNAI -> "Kartu"
                    model.PaymentMode == Contants.BAYAR_TUNAI -> "Tunai"
                    model.PaymentMode == Contants.BAYAR_EDC -> "EDC"
                    model.PaymentMode == Contants.BAYAR_QR_STATIS -> "QR Statis"
                    model.PaymentMode == Contants.BAYAR_TRANSFER -> "Transfer"
                    model.PaymentMode.toString().contains("21") -> "Dompet Digital"
                    else -> "Campuran"
                }

                var itemName = ""
                model.Details_Item.forEachIndexed { index, item ->
                    itemName += item.ItemName
                    if (index != model.Details_Item.lastIndex) {
                        itemName += ", "
                    }
                }
                holder.itemView.findViewById<TextView>(R.id.tvItemName).text = model.SaleNumber

                // the sale is loaded from the cloud (with its items, kept for reprinting) before it is shown
                holder.itemView.findViewById<LinearLayout>(R.id.container).setOnClickListener(SalePhoneItemClickListener(this@HistoryListPhoneFragment, model))
            }else{
                holder.itemView.findViewById<TextView>(R.id.tvPrice).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tvTime).visibility = View.GONE
            }
        }

    }

    inner class ViewHolderChildList(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    /**
     * Builds the discount section. Per-item discounts from Detail_Discount each become a row, with
     * the percentage added to the name when the discount text has a '%'. A "Total Sebelum Diskon"
     * row equal to the sum of item SubTotals is put first.
     */
    private fun setDiscount(sale: Sale) {
        val finalDiscounts = ArrayList<FinalDiscount>()

        sale.Detail_Discount.forEach {
            val finalDiscount = FinalDiscount()
            finalDiscount.DiscountName = "${it.DiscountName}${if (it.Discount.contains("%")) " ${it.getFormattedDiscount(context)}" else " "}"
            finalDiscount.DiscountCurrency = " Rp"
            finalDiscount.DiscountValue = util.formatDecimalToPrice(context, it.DiscountValue)

            finalDiscounts.add(finalDiscount)
        }

        // Uses SubTotal summed over items, so for items of 10.000 and 5.000 the row shows 15.000
        // whatever the discounts are.
        val totalBeforeDiscountString = util.formatDecimalToPrice(context, sale.Details_Item.sumOf { it.SubTotal })

        if (sale.Detail_Discount.isNotEmpty()) {
            // jika discount item ada - tambahkan total sebelum diskon
            val totalBeforeDiscount = FinalDiscount()
            totalBeforeDiscount.DiscountName = "Total Sebelum Diskon"
            totalBeforeDiscount.DiscountCurrency = " Rp"
            totalBeforeDiscount.DiscountValue = totalBeforeDiscountString
            finalDiscounts.add(0, totalBeforeDiscount)

        }else {
            val finalDiscountString = sale.FinalDiscount
            val discountValue = util.HitungNilaiDiskon(context, sale.Details_Item.sumOf { it.SubTotal }, finalDiscountString)

            if (discountValue != 0.0) {
                // jika discountnya ada di input diskon akhir - tambahkan detail akhir total, diskon, dan subtotal

                val totalBeforeDiscount = FinalDiscount()
                totalBeforeDiscount.DiscountName = "Total Sebelum Diskon"
                totalBeforeDiscount.DiscountCurrency = " Rp"
                totalBeforeDiscount.DiscountValue = totalBeforeDiscountString
                finalDiscounts.add(0, totalBeforeDiscount)

                val finalDiscount = FinalDiscount()
                finalDiscount.DiscountName = if (finalDiscountString.contains("%")) "Diskon Final $finalDiscountString" else "Diskon Final"
                finalDiscount.DiscountCurrency = " Rp"
                finalDiscount.DiscountValue = util.formatDecimalToPrice(context, discountValue)
                // This is appended last, so the order is the total before discount, then the final
                // discount.
                finalDiscounts.add(finalDiscount)


            }
        }

        adapterDiscount.setDatas(finalDiscounts)
    }

    /**
     * Fills the detail pane for one sale and flips to child 1. All payment rows are hidden first
     * because the helpers below only make rows visible, so a sale with fewer payment parts would
     * otherwise keep rows from the sale shown before it.
     */
    override fun setSale(sale: Sale) {
        selectedSale = sale

        setDiscount(sale)

        // Called before the flip, but btnMenuCalendarVisibility(false) hides the item whichever
        // child is showing.
        btnMenuCalendarVisibility(false)

        requireView().findViewById<LinearLayout>(R.id.llCashDownPayment).gone()
        requireView().findViewById<LinearLayout>(R.id.llBankDownPayment).gone()
        requireView().findViewById<LinearLayout>(R.id.llCash).gone()
        requireView().findViewById<LinearLayout>(R.id.llChange).gone()
        requireView().findViewById<LinearLayout>(R.id.llBank).gone()
        requireView().findViewById<LinearLayout>(R.id.llCharge).gone()

        requireView().findViewById<TextView>(R.id.btnShowNotePhoto).visibleIf(sale.notesPhotoPath.isNotEmpty())

        // Returns before the flip when the fragment has no context. The rows hidden above then
        // stay hidden.
        val context = context ?: return
        requireView().findViewById<ViewFlipper>(R.id.vfHistory).displayedChild = 1
        requireView().findViewById<TextView>(R.id.tvPaymentMode).text = when {
            sale.PaymentMode == Contants.BAYAR_NON_TUNAI -> "Kartu"
            sale.PaymentMode == Contants.BAYAR_TUNAI -> getString(R.string.tunai)
            sale.PaymentMode == Contants.BAYAR_EDC -> getString(R.string.edc)
            sale.PaymentMode == Contants.BAYAR_QR_STATIS -> getString(R.string.qr_static)
            sale.PaymentMode == Contants.BAYAR_TRANSFER -> getString(R.string.transfer)
            sale.PaymentMode.toString().contains("21") -> getString(R.string.digital_wallet)
            else -> getString(R.string.mix)
        }
        val driverName = sale.DriverName
        requireView().findViewById<LinearLayout>(R.id.llDriver).visibleIf(driverName.isNotEmpty())
        requireView().findViewById<TextView>(R.id.tvDriverName).text = driverName

        val custName = sale.CustomerName
        requireView().findViewById<LinearLayout>(R.id.llCustomer).visibleIf(custName.isNotEmpty())
        requireView().findViewById<TextView>(R.id.tvCustName).text = custName
        val meja = sale.DiningTable
        requireView().findViewById<LinearLayout>(R.id.llMeja).visibleIf(meja.isNotEmpty())
        requireView().findViewById<TextView>(R.id.tvDinningTable).text = meja
        val waitressName = sale.WaitressName
        requireView().findViewById<LinearLayout>(R.id.llWaitress).visibleIf(waitressName.isNotEmpty())
        requireView().findViewById<TextView>(R.id.tvWaitressName).text = waitressName
        val saleNote = sale.saleNotes ?: ""
        requireView().findViewById<TextView>(R.id.tvSaleNote).run {
            visibleIf(saleNote.isNotEmpty())
            text = saleNote
        }
        // A NamaOpsiMakan of "-" is shown as blank.
        requireView().findViewById<TextView>(R.id.tvSaleType).text = if (sale.NamaOpsiMakan != "-") sale.NamaOpsiMakan else ""

        requireView().findViewById<TextView>(R.id.tvTotal).text = (sale.Total + sale.Rounding).toRp(context, true)

        // The rounding row appears only for a non-zero rounding, which can be negative.
        if (sale.Rounding != 0.0) {
            requireView().findViewById<LinearLayout>(R.id.llPembulatan).visible()
            requireView().findViewById<TextView>(R.id.tvRounding).text = util.formatDecimalToPriceWithRp(requireContext(), sale.Rounding)
        }else{
            requireView().findViewById<LinearLayout>(R.id.llPembulatan).gone()
        }

        requireView().findViewById<TextView>(R.id.tvNumber).text = sale.SaleNumber
        requireView().findViewById<TextView>(R.id.tvDate).text = util.getStrLongDate(sale.SaleDate)+", "+ sale.SaleTime

        // The message names the payment as Kartu/Lainnya for card or mixed payments, and by
        // PaymentName otherwise. Each '#' in the account name is replaced by a space.
        requireView().findViewById<LinearLayout>(R.id.llBank).setOnClickListener(object  : NutaOnClickListener(){
            override fun onSingleClick(v: View?) {
                util.AlertWithTitle(
                    this@HistoryListPhoneFragment.context,
                    "Bayar Non Tunai",
                    requireContext().getString(R.string.pembayaran_non_tunai_menggunakan, if (sale.PaymentMode == Contants.BAYAR_NON_TUNAI || sale.PaymentMode == Contants.BAYAR_CAMPURAN) "Kartu/Lainnya" else sale.PaymentName, sale.CashBankAccountName.replace("#", " "))
                )
            }
        })

        // The payment breakdown is filled only for sales flagged IsReadOnly. For any other sale
        // the cash, bank, change and charge rows stay hidden as reset above.
        if (sale.IsReadOnly) {
            setPaymentTitleToView(sale, context)
            // Cash-only sales show the cash given and, when positive, the change.
            if (sale.PaymentMode == Contants.BAYAR_TUNAI) {
                setTvCash(sale, context)
                setTvChange(sale, context)

            }else if (sale.PaymentMode == Contants.BAYAR_NON_TUNAI || sale.PaymentMode == Contants.BAYAR_EDC || sale.PaymentMode == Contants.BAYAR_QR_STATIS || sale.PaymentMode == Contants.BAYAR_TRANSFER || sale.PaymentMode.toString().contains("21")) {
                // Single non-cash modes show the bank amount with a mode-specific title. Card and
                // EDC also compute a surcharge percentage.
                setTvBank(sale, context)
                when {
                    sale.PaymentMode == Contants.BAYAR_NON_TUNAI -> {
                        requireView().findViewById<TextView>(R.id.tvTitleBank).text = "Bayar Kartu"
                        setTvChargeLunas(sale, context)
                    }
                    sale.PaymentMode == Contants.BAYAR_EDC -> {
                        requireView().findViewById<TextView>(R.id.tvTitleBank).text = getString(R.string.payment_edc)
                        setTvChargeLunas(sale, context)
                    }
                    sale.PaymentMode == Contants.BAYAR_QR_STATIS -> {
                        requireView().findViewById<TextView>(R.id.tvTitleBank).text = getString(R.string.payment_qr_static)
                    }
                    sale.PaymentMode == Contants.BAYAR_TRANSFER -> {
                        requireView().findViewById<TextView>(R.id.tvTitleBank).text = getString(R.string.payment_transfer)
                    }
                    else -> {
                        requireView().findViewById<TextView>(R.id.tvTitleBank).text = getString(R.string.payment_digital_wallet)
                    }
                }

            }else if (sale.PaymentMode == Contants.BAYAR_TUNAI_TRANSFER || sale.PaymentMode == Contants.BAYAR_TUNAI_EDC || sale.PaymentMode == Contants.BAYAR_TUNAI_QR_STATIS || sale.PaymentMode == Contants.BAYAR_CAMPURAN || sale.PaymentMode.toString().contains("31")) {
                // Combined payments show both the cash and bank rows. Mixed and cash-plus-EDC
                // compute their surcharge against what was left after cash.
                setTvCash(sale, context)
                setTvBank(sale, context)
                when {
                    sale.PaymentMode == Contants.BAYAR_CAMPURAN -> {
                        requireView().findViewById<TextView>(R.id.tvTitleBank).text = "Bayar Kartu"
                        setTvChargeLunasCampuran(sale, context)
                    }
                    sale.PaymentMode == Contants.BAYAR_TUNAI_EDC -> {
                        requireView().findViewById<TextView>(R.id.tvTitleBank).text = getString(R.string.payment_edc)
                        setTvChargeLunasCampuran(sale, context)
                    }
                    sale.PaymentMode == Contants.BAYAR_TUNAI_QR_STATIS -> {
                        requireView().findViewById<TextView>(R.id.tvTitleBank).text = getString(R.string.payment_qr_static)
                    }
                    sale.PaymentMode == Contants.BAYAR_TUNAI_TRANSFER -> {
                        requireView().findViewById<TextView>(R.id.tvTitleBank).text = getString(R.string.payment_transfer)
                    }
                    else -> {
                        requireView().findViewById<TextView>(R.id.tvTitleBank).text = getString(R.string.payment_digital_wallet)
                    }
                }
            }
        }

        // Marks group headers by RepeatOrderNumber. The first named item with a given positive
        // number becomes the header and later items with that number do not. For numbers 1, 1, 2,
        // 0 the flags come out true, false, true, false. The map is only used to remember which
        // numbers already have a header.
        var mealsMap = mutableMapOf<Int, SaleItemDetail>()

        for (i in sale.Details_Item.indices) {
            if (sale.Details_Item[i].ItemName.isNotEmpty() && sale.Details_Item[i].RepeatOrderNumber > 0) {
                if (mealsMap.containsKey(sale.Details_Item[i].RepeatOrderNumber).not()) {
                    mealsMap[sale.Details_Item[i].RepeatOrderNumber] = sale.Details_Item[i].also {
                        it.IsGroupHeader = true
                    }
                } else {
                    val saleItemDetail = sale.Details_Item[i]
                    saleItemDetail.IsGroupHeader = false
                }

            } else {
                sale.Details_Item[i].IsGroupHeader = false
            }
        }
        // IsGroupHeader is set on the sale's own item objects before they are handed to the
        // adapter.
        setItems(sale.Details_Item)
        setTaxViews(sale)
    }

    /**
     * Merges tax rows that share a name by adding their amounts. Each amount comes from removing
     * every '.' in TaxValue and taking the second space-separated token. For example, "Rp 1.000"
     * and "Rp 500" both named A become one A row of 1500 formatted as rupiah. For [A, A, B] the
     * result is [A merged, B].
     */
    private fun filteredTax(l: List<Tax>): MutableList<Tax> {
        val uniqueTax = mutableListOf<Tax>()
        val taxExistNames = mutableListOf<String>()
        l.forEachIndexed { index, data ->
            if (index != l.size-1) {
                // Each element is compared with every later element; once a name is in
                // taxExistNames, later comparisons for it are skipped, so a pair is merged only
                // once. The else branch adds an unmatched row only at the last comparison, once no
                // later element has shared its name.
                for (i in index + 1 until l.size) {
                    if (taxExistNames.contains(data.TaxName).not()) {
                        if (data.TaxName == l[i].TaxName) {
                            if (data.TaxName.contains("Total Sebelum Pajak").not()) {
                                val strData = data.TaxValue.split(".")
                                var dataPrice = if (strData.size > 1) {
                                    var taxValue = ""
                                    strData.forEach {
                                        taxValue += it
                                    }
                                    taxValue
                                } else {
                                    "" + strData[0]
                                }
                                val strTax = l[i].TaxValue.split(".")
                                val taxPrice = if (strTax.size > 1) {
                                    var taxValue = ""
                                    strTax.forEach {
                                        taxValue += it
                                    }
                                    taxValue
                                } else {
                                    "" + strTax[0]
                                }
                                // A TaxValue with no space, or with a non-integer second token,
                                // throws here.
                                val formatted = (dataPrice.split(" ")[1].toInt() + taxPrice.split(" ")[1].toInt()).toDouble().toRp(requireContext(), false)
                                val filter = Tax().apply {
                                    TaxName = data.TaxName
                                    TaxValue = formatted
                                    TaxCurrency = data.TaxCurrency
                                }
                                uniqueTax.add(filter)
                                taxExistNames.add(data.TaxName)
                            }
                        }else if (i == l.size - 1) {
                            uniqueTax.add(data)
                            taxExistNames.add(data.TaxName)
                            if (data.TaxName.contains("Total Sebelum Pajak")) {
                                taxExistNames.add(data.TaxName)
                            }
                        }
                    }
                }
            }else{
                if (taxExistNames.contains(data.TaxName).not()) {
                    uniqueTax.add(data)
                }
            }
        }
        return uniqueTax
    }

    /**
     * The presenter builds the exclusive-tax rows from DetailExcludeTaxValues, using Total minus
     * TaxValueExclude as the base, and builds the inclusive rows from DetailIncludeTaxValues. Each
     * section is hidden when its list is empty, and both lists go through filteredTax before they
     * are shown.
     */
    private fun setTaxViews(sale: Sale) {
        val taxList = historyListPresenter.populateExcludeTax(sale.DetailExcludeTaxValues, sale.Total - sale.TaxValueExclude) as MutableList<Tax>
        requireView().findViewById<LinearLayout>(R.id.llTaxes).visibleIf(taxList.isNotEmpty())
        adapterTax?.setDatas(filteredTax(taxList))

        val includeTaxList = historyListPresenter.populateIncludeTax(sale.DetailIncludeTaxValues) as MutableList<Tax>
        requireView().findViewById<LinearLayout>(R.id.llTaxInclude).visibleIf(includeTaxList.isNotEmpty())
        adapterTaxInclude?.setDatas(filteredTax(includeTaxList))
    }

    /**
     * Shows the cash and bank down-payment rows only when they are non-zero. The bank title is
     * chosen by DownPaymentMode, and any mode not listed gets the digital-wallet title. The
     * customer deposit row and its divider show only when the deposit is non-zero.
     */
    private fun setPaymentTitleToView(sale: Sale, context: Context) {
        if (sale.CashDownPayment != 0.0) {
            requireView().findViewById<TextView>(R.id.tvCashDownPayment).text = sale.CashDownPayment.toRp(context, true)
            requireView().findViewById<LinearLayout>(R.id.llCashDownPayment).visible()
        }
        if (sale.BankDownPayment != 0.0) {
            requireView().findViewById<TextView>(R.id.tvBankDownPayment).text = sale.BankDownPayment.toRp(context, true)

            when {
                sale.DownPaymentMode == Contants.BAYAR_NON_TUNAI -> {
                    requireView().findViewById<TextView>(R.id.tvTitleBankDownPayment).text = "Uang Muka Kartu"
                }
                sale.DownPaymentMode == Contants.BAYAR_EDC -> {
                    requireView().findViewById<TextView>(R.id.tvTitleBankDownPayment).text = getString(R.string.down_payment_edc)
                }
                sale.DownPaymentMode == Contants.BAYAR_QR_STATIS -> {
                    requireView().findViewById<TextView>(R.id.tvTitleBankDownPayment).text = getString(R.string.down_payment_qr_statis)
                }
                sale.DownPaymentMode == Contants.BAYAR_TRANSFER -> {
                    requireView().findViewById<TextView>(R.id.tvTitleBankDownPayment).text = getString(R.string.down_payment_transfer)
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.tvTitleBankDownPayment).text = getString(R.string.down_payment_digital_wallet)
                }
            }

            requireView().findViewById<LinearLayout>(R.id.llBankDownPayment).visible()
        }
        requireView().findViewById<LinearLayout>(R.id.llCustDeposit).visibleIf(sale.customerDeposit != 0.0)
        requireView().findViewById<View>(R.id.viewKurangBayar).visibleIf(sale.customerDeposit != 0.0)
        requireView().findViewById<TextView>(R.id.tvCustDeposit).text = sale.customerDeposit.toRp(requireContext(), true)
    }

    /**
     * The surcharge is computed against what remained after cash and down payments. With a total
     * of 100.000, cash of 40.000 and no down payment, 60.000 remained. A bank amount of 61.200
     * then gives (1.200×100)/60.000 = 2, shown as 2%. Nothing is shown when the result is 0.
     */
    private fun setTvChargeLunasCampuran(s: Sale, context: Context) {
        val kurangBayar = (s.Total + s.Rounding) - s.CashPaymentAmount - (s.CashDownPayment + s.BankDownPayment)
        val persentase = if (s.BankPaymentAmount != 0.0 && kurangBayar != 0.0)
            ((s.BankPaymentAmount - kurangBayar)*100)/kurangBayar else 0.0

        if (persentase != 0.0) {
            requireView().findViewById<LinearLayout>(R.id.llCharge).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvCharge).text = "${persentase.toRp(context, true)}%"
        }
    }

    /**
     * The branches are checked in order. With no down payment the surcharge is taken against the
     * whole total. Otherwise it is taken against the total minus the bank down payment, and
     * failing that minus the cash down payment. If both down payments exist, only the bank one is
     * subtracted. For example, a total of 100.000 with a bank amount of 102.000 gives 2%.
     */
    private fun setTvChargeLunas(s: Sale, context: Context) {
        val total = (s.Total + s.Rounding)
        val persentase = when {
            (s.CashDownPayment+s.BankDownPayment) == 0.0 && total != 0.0 -> {
                ((s.BankPaymentAmount - total)*100)/total
            }
            s.BankDownPayment != 0.0 -> {
                val kurangBayar = total - s.BankDownPayment
                ((s.BankPaymentAmount - kurangBayar)*100)/kurangBayar
            }
            s.CashDownPayment != 0.0 -> {
                val kurangBayar = total - s.CashDownPayment
                ((s.BankPaymentAmount - kurangBayar)*100)/kurangBayar
            }
            else -> 0.0
        }

        if (persentase != 0.0) {
            requireView().findViewById<LinearLayout>(R.id.llCharge).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvCharge).text = "${persentase.toRp(context, true)}%"
        }
    }

    private fun setTvBank(sale: Sale, context: Context) {
        requireView().findViewById<LinearLayout>(R.id.llBank).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvBank).text = sale.BankPaymentAmount.toRp(context, true)
    }

    /**
     * The change is the cash given minus what was still owed after down payments. Cash of 50.000
     * against 45.000 owed gives 5.000. The row stays hidden when the result is zero or negative.
     */
    private fun setTvChange(sale: Sale, context: Context) {
        val kembalian = sale.CashPaymentAmount - ((sale.Total + sale.Rounding) - (sale.CashDownPayment+sale.BankDownPayment))
        if (kembalian > 0) {
            requireView().findViewById<LinearLayout>(R.id.llChange).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvChange).text = kembalian.toRp(context, true)
        }
    }

    private fun setTvCash(sale: Sale, context: Context) {
        requireView().findViewById<LinearLayout>(R.id.llCash).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvCash).text = sale.CashPaymentAmount.toRp(context, true)
    }

    /**
     * Assigning datas already calls notifyDataSetChanged through the setter.
     */
    fun setItems(saleItemDetails: ArrayList<SaleItemDetail>) {
        adapterSale.datas = saleItemDetails
        adapterSale.notifyDataSetChanged()
    }

    inner class AdapterSale() : RecyclerView.Adapter<ViewHolderSale>() {
        /**
         * The setter ignores null and keeps the previous list, so getItemCount only returns 0 when
         * the list itself is empty.
         */
        var datas: ArrayList<SaleItemDetail>? = arrayListOf()
            set(value) {
                value?.let {
                    field = it
                    notifyDataSetChanged()
                }
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderSale {
            return ViewHolderSale(LayoutInflater.from(parent.context).inflate(R.layout.item_sale, parent, false))
        }

        override fun getItemCount(): Int {
            return datas?.size ?: 0
        }

        /**
         * Binds one line item: the name with " - variant" when there is a variant, "x qty" unless
         * the quantity is 0, the SubTotal and any note. Binding is skipped when the fragment has
         * no context.
         */
        override fun onBindViewHolder(holder: ViewHolderSale, position: Int) {
            val data = datas?.get(position)
            context?.let { context ->
                data?.let { data ->

                    val variantName = data.VarianName
                    holder.itemView.findViewById<TextView>(R.id.tvItem).text = data.ItemName + if (variantName.isNotEmpty()) " - $variantName" else ""
                    holder.itemView.findViewById<TextView>(R.id.tvQuantity).text = if (data.Quantity != 0.0) "x "+util.formatDecimalToPrice(this@HistoryListPhoneFragment.context, data.Quantity) else ""
                    holder.itemView.findViewById<TextView>(R.id.tvPrice).text = data.SubTotal.toRp(context, true)

                    holder.itemView.findViewById<TextView>(R.id.tvNotes).run {
                        val notes = data.Note
                        visibleIf(notes.isNotEmpty())
                        text = notes
                    }

                    // Builds the package and modifier text. Each product appears as |Quantity ×
                    // qtyUsed| followed by the name and any variant, and the final ", " is
                    // replaced by ".". With Quantity 2 and qtyUsed 1.5 the amount is formatted
                    // from 3. Modifiers go on a new line as "Name : [qty ]Choice", and the
                    // quantity appears only when QtyChoice is above 1.
                    if (data.Details_Product.isNotEmpty() || data.Details_Modifier.isNotEmpty()) {

                        var detailPaket = ""
                        if (data.Details_Product.isNotEmpty()) {
                            data.Details_Product.forEach {
                                detailPaket += if (it.variantName == "") {
                                    "${util.formatDecimalToPrice(this@HistoryListPhoneFragment.context, (data.Quantity * it.qtyUsed).absoluteValue)} ${it.productName}, "
                                } else {
                                    "${util.formatDecimalToPrice(this@HistoryListPhoneFragment.context, (data.Quantity * it.qtyUsed).absoluteValue)} ${it.productName} - ${it.variantName}, "
                                }
                            }
                        }

                        if (detailPaket.isNotEmpty()) {
                            // dropLast(2) removes the trailing ", " that every product entry ends
                            // with.
                            detailPaket = detailPaket.dropLast(2).plus(".")
                        }

                        var adds = ""

                        if (data.Details_Modifier.isNotEmpty()) {
                            if (detailPaket.isNotEmpty()) detailPaket += "\n"

                            data.Details_Modifier.forEach {
                                var tmp = "${it.ModifierName} : "
                                if (it.QtyChoice > 1) {
                                    tmp += "${it.QtyChoice.toRp(context, false)} "
                                }
                                tmp += "${it.ChoiceName}, "
                                adds += tmp
                            }
                            detailPaket += adds
                            if (adds.isNotEmpty()) detailPaket = detailPaket.dropLast(2).plus(".")
                        }

                        holder.itemView.findViewById<TextView>(R.id.tvDetailPaket).text = detailPaket
                        holder.itemView.findViewById<LinearLayout>(R.id.linearDetailPaket).visible()
                    } else {
                        holder.itemView.findViewById<LinearLayout>(R.id.linearDetailPaket).gone()
                    }

                }
            }
        }

    }

    inner class ViewHolderSale(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    /**
     * Both FAB hooks have empty bodies, so calling them has no effect.
     */
    fun hideFab() {
    }
    fun showFab() {
    }
    /**
     * In the detail pane it goes back to the list and shows the calendar item again. On the list
     * it moves MainActivity to bottom tab 0 and re-dispatches the checked drawer item to
     * onNavigationItemSelected. Both calls use safe casts, so an activity of another type does
     * nothing.
     */
    fun onBackPressed(){
        if(requireView().findViewById<ViewFlipper>(R.id.vfHistory).displayedChild == 1){
            requireView().findViewById<ViewFlipper>(R.id.vfHistory).displayedChild = 0
            requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_menu).isVisible = true
        }else{
            (activity as? MainActivity)?.switchBottomNavigation(0)
            (activity as? MainActivity)?.findViewById<NavigationView>(R.id.nav_view)?.checkedItem?.let {
                (activity as? com.brinolia.nuta.feature.home.MainActivity)?.onNavigationItemSelected(
                    it
                )
            }
        }
    }

    /**
     * Every layout pass of the flipper syncs the toolbar with the child being shown: on the list
     * there is no up arrow and the calendar item is visible, and on the detail the up arrow is
     * shown and the calendar item is hidden.
     */
    private fun viewFlipperLayoutChangeListener() {

        requireView().findViewById<ViewFlipper>(R.id.vfHistory).addOnLayoutChangeListener { _, i, i2, i3, i4, i5, i6, i7, i8 ->

            when(requireView().findViewById<ViewFlipper>(R.id.vfHistory).displayedChild) {
                0 -> {
                    (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    btnMenuCalendarVisibility(true)
                }
                1 -> {
                    (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    btnMenuCalendarVisibility(false)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_sale_history, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Home returns from the detail to the list and consumes the event. From the list it checks
     * nav_kasir in the drawer and dispatches it to MainActivity. action_menu opens the period
     * picker, and every path other than the detail return falls through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {

                if (requireView().findViewById<ViewFlipper>(R.id.vfHistory).displayedChild == 1) {
                    requireView().findViewById<ViewFlipper>(R.id.vfHistory).displayedChild = 0
                    return true
                } else {
                    (activity as? MainActivity)?.findViewById<NavigationView>(R.id.nav_view)?.setCheckedItem(R.id.nav_kasir)

                    (activity as? MainActivity)?.findViewById<NavigationView>(R.id.nav_view)?.checkedItem?.let {
                        (activity as? com.brinolia.nuta.feature.home.MainActivity)?.onNavigationItemSelected(
                            it
                        )
                    }
                }
            }
            R.id.action_menu -> {
                periodePicker()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps the full list in pareantList as the search source and shows it as it is. When the list
     * is non-empty it shows the flipper, the search bar and the toolbar calendar item and hides
     * the inline calendar button. When the list is empty it does the reverse.
     */
    override fun setList(listItem: List<Model>) {
        pareantList = listItem.toMutableList()
        adapterHeadList.models = listItem
        adapterHeadList.notifyDataSetChanged()

        if (listItem.isNotEmpty()){
            requireView().findViewById<ViewFlipper>(R.id.vfHistory).visible()
            requireView().findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.VISIBLE
            btnMenuCalendarVisibility(true)
            requireView().findViewById<View>(R.id.btnCalendar).gone()
        }else{
            requireView().findViewById<ViewFlipper>(R.id.vfHistory).gone()
            requireView().findViewById<RelativeLayout>(R.id.rlSearch).visibility = View.GONE
            btnMenuCalendarVisibility(false)
            requireView().findViewById<View>(R.id.btnCalendar).visible()
        }

        requireView().findViewById<AppCompatEditText>(R.id.etSearch).isEnabled = true

        // reset event after load sale from external sale
        val externalSale = ExternalSale.loadSaleFromExternalSaleEvent.value?.peekContent()?.transactionID ?: ""
        // When an external-sale event with a transaction ID is pending, it is posted again as a
        // new Event with finishLoadAllSale set to true, so observers can tell that the full list
        // has loaded.
        if (externalSale.isNotEmpty()) {
            ExternalSale.loadSaleFromExternalSaleEvent.value = Event(ExternalSale.loadSaleFromExternalSaleEvent.value!!.peekContent().copy(finishLoadAllSale = true))
        }
    }

    /**
     * The item is visible only when it is requested and the list child is showing, so a call made
     * while the detail is displayed always hides it.
     */
    private fun btnMenuCalendarVisibility(visible: Boolean) {
        requireView().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_menu)
            .isVisible = requireView().findViewById<ViewFlipper>(R.id.vfHistory).displayedChild == 0 && visible
    }

    override fun setItem(sale: Sale, parentIndex: Int, childIndex : Int) {
        pareantList[parentIndex].sales.toMutableList()[childIndex] = sale
        pareantList[parentIndex].sales.toMutableList()[childIndex].Details_Item = sale.Details_Item

        adapterHeadList.models[parentIndex].sales.toMutableList()[childIndex] = sale
        adapterHeadList.models[parentIndex].sales.toMutableList()[childIndex].Details_Item = sale.Details_Item
        adapterHeadList.notifyDataSetChanged()
    }

    /**
     * Waits until the view is resumed before touching it. The printer check uses the goposOptions
     * passed in, and the three print flags are read from this fragment's own goposOptions.
     */
    override fun refreshView(goposOptions: GoposOptions, user: User) {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<Button>(R.id.btnCetakUlang).visibleIf(
                when {
                    !goposOptions.UseBluetoothPrinter -> false
                    user.AllowCetakUlangStruk.toBoolean() -> true
                    this@HistoryListPhoneFragment.goposOptions.CetakPesanan -> true
                    this@HistoryListPhoneFragment.goposOptions.PrintToKitchen -> true
                    this@HistoryListPhoneFragment.goposOptions.PrintToBar -> true
                    else -> false
                }
            )
        }
    }

    /**
     * Shows the presenter's filtered rows without touching pareantList, so a later filter(null)
     * still restores the full list.
     */
    override fun setFiltered(listItem: List<Model>) {
        filterList = listItem.toMutableList()
        adapterHeadList.models = filterList
        adapterHeadList.notifyDataSetChanged()

        requireView().findViewById<TextView>(R.id.tvDate).visible()
        requireView().findViewById<RelativeLayout>(R.id.rlSearch).visible()
    }

    /**
     * Appends the sale to the first row whose date string equals SaleDate, in both sales and temp
     * so a later search keeps it, and redraws only that row. If no row has that date, nothing is
     * added.
     */
    override fun addSaleToList(sale: Sale) {
        adapterHeadList.models.forEachIndexed { index, model ->
            if (model.date == sale.SaleDate) {
                val saleList = model.sales.toMutableList()
                saleList.add(sale)
                model.sales = saleList
                model.temp.add(sale)
                adapterHeadList.notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * A transactionID of 0 is ignored. In every row, the first sale matching both
     * RealTransactionID and DeviceNo is removed from sales and temp, and that row is redrawn.
     */
    override fun checkDeleteData(transactionID: Int, devNo: Int) {
        if (transactionID != 0) {
            adapterHeadList.models.forEachIndexed { index, model ->
                var tempSales = ArrayList<Sale>(model.sales)

                val find = tempSales.firstOrNull { s -> s.RealTransactionID == transactionID && s.DeviceNo == devNo }
                if (find != null) {
                    tempSales.remove(find)

                    model.sales = tempSales
                    model.temp.remove(find)

                    adapterHeadList.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Detaches the presenter and releases the empty layout's listener.
     */
    override fun destroy() {
        historyListPresenter.detachView()
        emptyLayout.destroy()
    }

    override fun initLayout(): Int {
        return R.layout.fragment_history_list
    }

    /**
     * Connection failures, recognised by their message text, switch the empty layout to a
     * no-internet state with its image. An index-out-of-bounds message shows a not-found alert,
     * and any other message is shown as it is.
     */
    override fun setError(message: String) {
        when {
            message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains(
                "Use JsonReader.setLenient(true)") -> {
                emptyLayout.setTitle("Tidak ada koneksi internet")
                emptyLayout.setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")

                context?.let {
                    ContextCompat.getDrawable(it, R.drawable.no_internet)?.let {
                        emptyLayout.setImage(it)
                    }
                }
                emptyLayout.show()
            }
            message.contains("java.lang.IndexOutOfBounds") -> {
                util.Alert(context, "Data Tidak Ditemukan")
            }
            else -> {
                util.Alert(context, message)
            }
        }
    }

    override fun setMessage(message: String) {
        util.Alert(context, message)
    }

    /**
     * One date row of the history: the date string that addSaleToList matches against, its saldo,
     * and the sales currently shown for that date.
     */
    data class Model(
        var date: String,
        var saldo: Double,
        var sales: List<Sale>
    ) {
        /**
         * Snapshot taken at construction; sales added to or removed from a row are applied to
         * temp as well, so clearing a search restores the row's current sales.
         */
        var temp = sales.toMutableList()

        /**
         * A non-null term first restores sales from temp, so terms never stack. It then keeps
         * sales whose customer or driver name contains the term ignoring case, whose dining table
         * or Total string contains it exactly, or whose SaleNumber contains it ignoring case. For
         * example, "ani" matches the customer "Rani", and "500" matches a Total of 15000.0. It
         * returns whether any sales remain. Null restores all sales and returns true.
         */
        fun filter(b: String?): Boolean {
            if (b != null) {
                sales = temp.toMutableList()
                sales = sales.filter {
                    it.CustomerName.lowercase(Locale.getDefault()).contains(b.lowercase(Locale.getDefault()))
                            || it.DiningTable.contains(b)
                            || it.DriverName.lowercase(Locale.getDefault()).contains(b.lowercase(Locale.getDefault()))
                            || it.Total.toString().contains(b)
                            || it.SaleNumber.toString().contains(b, true)
                }
                return sales.isNotEmpty()
            }else{
                sales = temp.toMutableList()
                return true
            }
        }

        /**
         * Two rows with the same date compare equal even when their saldo or sales differ.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is Model) {
                other?.date == date
            }else{
                false
            }
        }

    }
}
