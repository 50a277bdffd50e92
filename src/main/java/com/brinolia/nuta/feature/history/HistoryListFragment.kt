/*
 * Shows the sales of one period as day Models, with the full list kept in pareantList and the
 * adapter showing a copy or a filtered subset. HistoryListPresenter loads the period through
 * setList, reports single changes through setItem, addSaleToList and checkDeleteData, and reports
 * the picked sale through setSale. The period starts from the session and falls back to today. A
 * picked sale is stored in selectedSale, passed to the cashier through CashierInterface, and shows
 * the action bar; loadHistory clears it again. Edit and delete act only on selectedSale. A sale
 * requested from outside travels through ExternalSale's event once a list has loaded.
 */
package com.brinolia.nuta.feature.history

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.dataclass.Sale
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.PeriodePickerDialog
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.cashier.CashierInterface
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialog
import com.brinolia.nuta.feature.eskalasidialog.EskalasiDialogInterface
import com.brinolia.nuta.feature.eskalasidialog.EskalasiUserPresenter
import com.brinolia.nuta.utils.Event
import com.brinolia.nuta.utils.LoginHelper
import com.brinolia.nuta.utils.util
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Tablet sales history, beside the cashier's receipt: the sales of a period grouped by day, a
 * search, and for the chosen sale (shown in the receipt through the cashier) the edit, delete
 * and reprint buttons. Editing and deleting need the user's right or an approval (EskalasiDialog).
 */
class HistoryListFragment(cashierInterface: CashierInterface) : BaseFragment(), HistoryListInterface {

    @Inject
    lateinit var eskalsiUserPresenter: EskalasiUserPresenter

    @Inject
    lateinit var historyListPresenter: HistoryListPresenter

    /**
     * All actions on a sale (show, edit, delete, reprint) go to the cashier through this
     * interface.
     */
    val interfaceHistory: CashierInterface = cashierInterface

    /**
     * Full list of the loaded period. The adapter's models is a separate list, but it holds the
     * same Model objects. Changes made here to a Model's sales or temp therefore show after
     * notifyDataSetChanged.
     */
    var pareantList: MutableList<Model> = mutableListOf()
    var firstDate: Date? = null
    var secondDate: Date? = null
    var selectedSale: Sale? = null
    val halfSimpleDateFormat = SimpleDateFormat("dd MMMM", Locale("id"))
    val fullSimpleDateFormat = SimpleDateFormat("dd MMMM yyyy", Locale("id"))
    lateinit var session: SessionManager
    /**
     * Created once with the fragment and reused for each reload and search.
     */
    private val adapterHeadList = AdapterHeadList()


    override fun initLayout(): Int = R.layout.fragment_history_list_tablet

    override fun initInjection(activity: BaseActivity) {
        activity.activityComponent?.inject(this)
        historyListPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        session = SessionManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = adapterHeadList
        }
        view.findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty or cleared search passes null, which brings back each day's full sales.
                adapterHeadList.filter(if (s.isNullOrEmpty()) null else s.toString())
            }
        })
        view.findViewById<View>(R.id.btnCalendar).setOnClickListener {
            // The picker opens on the current period. The chosen period comes back through
            // PeriodPickerApplyListener.
            PeriodePickerDialog("Lihat Riwayat Penjualan", PeriodPickerApplyListener(this), isTablet)
                .initDate(firstDate, secondDate).show(childFragmentManager, "PeriodePickerDialog")
        }
        view.findViewById<Button>(R.id.btnEdit).setOnClickListener { checkEditDelete(EskalasiDialog.EDIT_PENJUALAN) }
        view.findViewById<Button>(R.id.btnHapus).setOnClickListener { checkEditDelete(EskalasiDialog.HAPUS_PENJUALAN) }
        view.findViewById<Button>(R.id.btnCetakUlang).setOnClickListener { interfaceHistory.historyClickPrint() }
        // The saved period under HISTORY_TRANSACTION is the start point. If either end is null,
        // showDate shows nothing and loadSaleList falls back to today.
        firstDate = session.getDateFrom(SessionManager.HISTORY_TRANSACTION)
        secondDate = session.getDateTo(SessionManager.HISTORY_TRANSACTION)
        showDate()
        historyListPresenter.listen()
        cekSettingPrinter(LoginHelper.getInstance().user)
        hideFab()
        // This fires on every new value during this view's life. peekContent does not consume the
        // event, and setList posts the request again with finishLoadAllSale set, so the request
        // reaches ExternalSaleLoader a second time.
        ExternalSale.loadSaleFromExternalSaleEvent.observe(viewLifecycleOwner) { event ->
            event.peekContent().let { ExternalSaleLoader(it, this).load() }
        }
        // Loading is switched on before the request; setError is where this file switches it off.
        setLoading(true)
        loadSaleList()
    }

    private fun showDate() {
        val from = firstDate ?: return
        val to = secondDate ?: return
        val c1 = Calendar.getInstance().apply { time = from }
        val c2 = Calendar.getInstance().apply { time = to }
        // The start date omits its year only when both ends fall in the same year; the end date
        // always shows the year.
        val start = if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) halfSimpleDateFormat.format(from) else fullSimpleDateFormat.format(from)
        requireView().findViewById<TextView>(R.id.tvDate).text = "$start - ${fullSimpleDateFormat.format(to)}"
    }

    /** Reloads the period (today when none was chosen); saleRefresh is shown again afterwards. */
    fun loadSaleList(saleRefresh: Sale? = null) {
        // Both ends become the current moment when either one is missing, so one missing end also
        // replaces the other.
        if (firstDate == null || secondDate == null) {
            val today = Calendar.getInstance().time
            firstDate = today
            secondDate = today
        }
        // Without injection the presenter call is skipped, and only the fallback dates are kept.
        if (::historyListPresenter.isInitialized) {
            historyListPresenter.loadSalesList(getGoposOptions(), firstDate!!, secondDate!!, saleRefresh)
        }
    }

    /** Back to the list with nothing chosen. */
    fun loadHistory() {
        // Clears the choice on this side only; the cashier's receipt is not told here.
        selectedSale = null
        hideFab()
    }

    fun hideFab() {
        view?.findViewById<LinearLayout>(R.id.llAction)?.visibility = View.GONE
    }

    fun showFab() {
        view?.findViewById<LinearLayout>(R.id.llAction)?.visibility = View.VISIBLE
    }

    /**
     * EDIT_PENJUALAN or HAPUS_PENJUALAN: done at once when the user holds the right, otherwise
     * after an approval.
     */
    override fun checkEditDelete(mode: String) {
        // With no sale chosen, both buttons do nothing. The sale is captured now, so a later
        // choice does not change this request.
        val sale = selectedSale ?: return
        val user = LoginHelper.getInstance().user
        val listener = object : EskalasiDialogInterface {
            override fun onDismiss(justDismissNotGranted: Boolean) {}
            override fun onEditPenjualan(AccessCode: String, AccessName: String, ReferenceTable: String, GivenByUsername: String, Reason: String) {
                // Editing first flags the sale through the presenter, then asks the cashier to
                // open it.
                historyListPresenter.setFlagForHistorySale(sale)
                interfaceHistory.historyClickEdit()
            }

            override fun onHapusPenjualan(AccessCode: String, AccessName: String, ReferenceTable: String, GivenByUsername: String, Reason: String) {
                // Deleting passes the approval fields and the sale's RealTransactionID and
                // DeviceNo to the cashier.
                interfaceHistory.historyClickDelete(AccessCode, AccessName, ReferenceTable, GivenByUsername, Reason, sale.RealTransactionID, sale.DeviceNo)
            }
        }
        // A user who holds the right gets the same listener calls an approval would make. The call
        // passes the ALLOW_ code, the mode as AccessName, "Sale" as ReferenceTable, and an empty
        // giver and reason.
        if (mode == EskalasiDialog.EDIT_PENJUALAN && user?.AllowEditPenjualan == 1) {
            listener.onEditPenjualan(EskalasiDialog.ALLOW_EDIT_PENJUALAN, mode, "Sale", "", "")
        } else if (mode == EskalasiDialog.HAPUS_PENJUALAN && user?.AllowHapusPenjualan == 1) {
            listener.onHapusPenjualan(EskalasiDialog.ALLOW_HAPUS_PENJUALAN, mode, "Sale", "", "")
        } else {
            // Any other case, including a mode that is neither edit nor delete, opens the approval
            // dialog.
            EskalasiDialog(null, listener, mode).show("eskalasi", childFragmentManager)
        }
    }

    /** The reprint button shows when the user may reprint or any order printing is on. */
    override fun cekSettingPrinter(usr: User) {
        // Example: a user without AllowCetakUlangStruk still sees the button when CetakPesanan,
        // PrintToKitchen or PrintToBar is on.
        val options = getGoposOptions()
        view?.findViewById<Button>(R.id.btnCetakUlang)?.visibleIf(
            usr.AllowCetakUlangStruk == 1 || options.CetakPesanan || options.PrintToKitchen || options.PrintToBar
        )
    }

    override fun setSale(sale: Sale) {
        // Stored before the cashier is told, so the edit and delete buttons act on this sale as
        // soon as the action bar shows.
        selectedSale = sale
        interfaceHistory.setSale(sale)
        showFab()
    }

    override fun setLoading(isShow: Boolean) {
        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibleIf(isShow)
    }

    override fun setList(list: MutableList<Model>) {
        pareantList = list
        // The adapter gets its own list, so a search can drop days without shrinking pareantList.
        // An empty list shows tvEmpty.
        adapterHeadList.models = list.toMutableList()
        adapterHeadList.notifyDataSetChanged()
        view?.findViewById<TextView>(R.id.tvEmpty)?.visibleIf(list.isEmpty())
        // A sale asked for from outside (a notification) is looked up once the list is loaded.
        val external = ExternalSale.loadSaleFromExternalSaleEvent.value?.peekContent()
        // This runs only when a pending request has a non-empty transactionID. The copy is marked
        // as loaded, and assigning value sends it to the observers.
        if (!external?.transactionID.isNullOrEmpty()) {
            ExternalSale.loadSaleFromExternalSaleEvent.value = Event(external!!.copy(finishLoadAllSale = true))
        }
    }

    override fun setFiltered(list: MutableList<Model>) {
        // The presenter's list is used as given, without a copy.
        adapterHeadList.models = list
        adapterHeadList.notifyDataSetChanged()
    }

    override fun setItem(sale: Sale, modelIndex: Int, saleIndex: Int) {
        // saleIndex counts within the day's current sales, which may be filtered. The old sale is
        // found in temp by equality, so the search copy is updated too. If it is not found in temp
        // (-1), temp is left alone.
        val sales = pareantList[modelIndex].sales.toMutableList()
        val tempIndex = pareantList[modelIndex].temp.indexOf(sales[saleIndex])
        sales[saleIndex] = sale
        pareantList[modelIndex].sales = sales
        if (tempIndex >= 0) pareantList[modelIndex].temp[tempIndex] = sale
        adapterHeadList.notifyDataSetChanged()
    }

    /** A new sale of a day on the list joins that day. */
    override fun addSaleToList(sale: Sale) {
        // A sale is matched to a day by comparing that day's date string with SaleDate. A sale
        // whose day is not in the list is not added.
        pareantList.firstOrNull { it.date == sale.SaleDate }?.let {
            // The sale is added to both sales and temp, so it is still there after the next
            // search.
            it.sales = it.sales + sale
            it.temp.add(sale)
            adapterHeadList.notifyDataSetChanged()
        }
    }

    override fun checkDeleteData(transactionID: Int, devNo: Int) {
        // A transactionID of 0 is ignored.
        if (transactionID == 0) return
        // The sale is removed from every day, in both sales and temp, matching RealTransactionID
        // and DeviceNo. A day stays in the list even if it becomes empty.
        pareantList.forEach { model ->
            model.sales = model.sales.filterNot { it.RealTransactionID == transactionID && it.DeviceNo == devNo }
            model.temp.removeAll { it.RealTransactionID == transactionID && it.DeviceNo == devNo }
        }
        adapterHeadList.notifyDataSetChanged()
    }

    override fun setMessage(message: String) {
        util.Alert(context, message)
    }

    override fun setError(message: String) {
        // Hides the loading bar before the alert, since a failed load never reaches setList.
        setLoading(false)
        util.Alert(context, message)
    }

    override fun destroy() {
        // Guarded because destroy can run when initInjection never completed.
        if (::historyListPresenter.isInitialized) historyListPresenter.detachView()
    }

    inner class AdapterHeadList : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var models: MutableList<Model> = mutableListOf()

        /**
         * Rebuilds the shown days from pareantList. Each Model.filter call also narrows that day's
         * sales as a side effect, and days with no match are left out.
         */
        fun filter(s: String?) {
            models = pareantList.filter { it.filter(s) }.toMutableList()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_head, parent, false)) {}

        override fun getItemCount(): Int = models.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val model = models[position]
            holder.itemView.findViewById<TextView>(R.id.tvLabel).text = util.getStrLongDate(model.date)
            holder.itemView.findViewById<TextView>(R.id.tvSubLabel).text = model.saldo.toRp(holder.itemView.context, true)
            val child = holder.itemView.findViewById<LinearLayout>(R.id.llSales)
            // Old rows are cleared first, because a recycled holder still holds the previous day's
            // rows.
            child.removeAllViews()
            model.sales.forEach { sale ->
                val row = LayoutInflater.from(child.context).inflate(R.layout.item_history_list, child, false)
                row.findViewById<TextView>(R.id.tvTime).text = sale.SaleTime
                row.findViewById<TextView>(R.id.tvItemName).text = sale.SaleNumber
                // The amount shown is Total plus Rounding.
                row.findViewById<TextView>(R.id.tvPrice).text = (sale.Total + sale.Rounding).toRp(row.context, true)
                row.findViewById<TextView>(R.id.tvPaymentType).text = sale.CustomerName
                // Each row carries its own sale, so a tap reports that sale and not a position
                // that a later filter could shift.
                row.setOnClickListener(SaleItemClickListener(this@HistoryListFragment, sale))
                child.addView(row)
            }
        }
    }

    /** One day of the list: its date, its total and its sales; temp keeps the sales for search. */
    data class Model(var date: String, var saldo: Double, var sales: List<Sale>) {
        /**
         * temp is copied once from the constructor's sales. Later assignments to sales do not
         * touch it, so setItem, addSaleToList and checkDeleteData update both lists.
         */
        var temp = sales.toMutableList()

        fun filter(b: String?): Boolean {
            // The customer name is matched ignoring case (lowercased with the default locale), and
            // the sale number also ignoring case. The dining table must match case exactly.
            // Example: "a1" matches sale number A12 but not table A1.
            sales = if (b == null) temp.toMutableList() else temp.filter {
                it.CustomerName.lowercase(Locale.getDefault()).contains(b.lowercase(Locale.getDefault()))
                        || it.DiningTable.contains(b)
                        || it.SaleNumber.contains(b, true)
            }
            // false drops the whole day from the filtered adapter list.
            return sales.isNotEmpty()
        }
    }
}
