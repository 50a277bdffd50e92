/*
 * Shows a stock mutation report for a chosen date period as a searchable, sortable list that can
 * be split into pages. The fragment passes period changes, search text, sort choices and page taps
 * to the injected presenter. The presenter answers through setData, refreshAdapter, updatePage,
 * setMessage and setError, and the adapter always shows the presenter's current page. The last
 * response is saved as JSON in the instance-state bundle and restored in onCreate. The period is
 * kept in the session under DATE_REPORT_STOCK_MUTATION, so gson must be injected before onCreate
 * runs with a saved bundle.
 */
package com.brinolia.nuta.feature.report

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfacePeriodeFragment
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.model.JsonModel.ResponseMutasiStok
import com.brinolia.nuta.utils.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class ReportStockMutationFragment : BaseFragment(),InterfacePeriodeFragment, ReportStockMutationPresenter.Interface {
    override fun initLayout(): Int = R.layout.fragment_report_stock_mutation
    @Inject
    lateinit var reportStockMutationPresenter: ReportStockMutationPresenter

    lateinit var session : SessionManager
    lateinit var emptyLayout: EmptyLayout
    /**
     * Last result delivered through setData, or restored from the bundle, and null until then. It
     * is only read to save state and to redraw the list once the fragment is recreated.
     */
    private var response: ResponseMutasiStok? = null

    @Inject
    lateinit var gson: Gson
    lateinit var linearLayoutManager : LinearLayoutManager
    lateinit var adapter : AdapterReportStockMutation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // A missing key gives null, and Gson.fromJson returns null for a null string, so
            // response stays null. A saved null response is written as the JSON text "null", which
            // also reads back as null.
            val data = savedInstanceState.getString("data")
            response = gson.fromJson(data, ResponseMutasiStok::class.java)
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("data", gson.toJson(response))
    }
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        // The presenter field is filled by the injection call above, so attachView has to come
        // after it.
        reportStockMutationPresenter.attachView(this)
    }
    /**
     * Last sort picked in the spinner; both stay null until setViewSort handles one of positions 0
     * to 3.
     */
    var sortedAttribute: ReportStockMutationPresenter.SortMutationAttribute? = null
    var sortedBy: ReportStockMutationPresenter.SortMutationBy? = null
    override fun initProperties(view: View) {
        session = SessionManager(context)
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter is created only when a context exists, yet the lines below use it
        // unconditionally, so this method needs the fragment to be attached.
        context?.let {
            adapter = AdapterReportStockMutation(it)
        }

        emptyLayout = EmptyLayout(activity as Activity, view, 2131362862)
        emptyLayout.listen(adapter)
        emptyLayout.setTitle("Tidak ada rekap mutasi stok")
        emptyLayout.setSubtitle("Silahkan ubah filter tanggal di pojok kanan atas")

        rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = linearLayoutManager
        rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.notifyDataSetChanged()

        val includeSearch: View? = rootView.findViewById(R.id.include_search)
        val etSearch : AppCompatEditText? = includeSearch?.findViewById(R.id.etSearch)
        etSearch?.hint = "Cari Item"


        // The order of these labels must match positions 0 to 3 in setViewSort; reordering them
        // means changing that when block too.
        val sortOptions = arrayOf("Nama dari a ke z", "Nama dari z ke a", "Saldo akhir terkecil", "Saldo akhir terbesar")

        val adapterSort = ArrayAdapter(requireContext(), R.layout.simple_spinner_dropdown_item, sortOptions)
        requireView().findViewById<Spinner>(R.id.spinnerSortMutataion).adapter = adapterSort
        // A Spinner reports its first selection once it is laid out, so a name a-to-z sort is
        // requested without any user action.
        requireView().findViewById<Spinner>(R.id.spinnerSortMutataion).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                setViewSort(position)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        // falls back to today when there is no saved response or no saved period
        var periodeSet = false
        // A restored response is drawn at once, and then its saved period is loaded again. With no
        // response, or with no saved start or end date, the period becomes today to today.
        if (response != null) {
            setData(response!!)
            val ds = session.getDateFrom(SessionManager.DATE_REPORT_STOCK_MUTATION)
            if (ds != null) {
                val de = session.getDateTo(SessionManager.DATE_REPORT_STOCK_MUTATION)
                if (de != null) {
                    setPeriode(ds, de)
                    periodeSet = true
                }
            }
        }
        if (!periodeSet) {
            // Both dates come from the same instant, so start and end carry the current time of
            // day rather than day boundaries.
            val cal = Calendar.getInstance()
            val ds = cal.time
            val de = cal.time
            setPeriode(ds, de)
        }

        rootView.findViewById<View>(R.id.include_search)?.let { iclude ->
            iclude.findViewById<ImageView>(R.id.btnClose)?.let { btn ->
                visibleIf(btn, (etSearch?.text?.length ?: 0) > 0)
                btn.setOnClickListener {
                    etSearch?.setText("")
                    util.hideKeyboardFrom(requireContext(), etSearch)
                }
            }
        }

        requireView().findViewById<View>(R.id.include_paging)?.let {
            it.findViewById<TextView>(R.id.btnNext)?.setOnClickListener {
                // Whether a search is active is read when the button is tapped, so paging follows
                // the box's current text.
                val isSearching = (etSearch?.text?.length ?: 0) > 0
                reportStockMutationPresenter.getNextPage(isSearching)
            }
            it.findViewById<TextView>(R.id.btnPrev)?.setOnClickListener {
                val isSearching = (etSearch?.text?.length ?: 0) > 0
                reportStockMutationPresenter.getPrevPage(isSearching)
            }
        }


        // Shared by every text change to debounce the search. Each change cancels the pending job,
        // so typing "abc" quickly filters only "abc", 300 ms after the last key, and only while
        // the fragment is resumed.
        var job: Job? = null
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                job?.cancel()
                job = lifecycleScope.launchWhenResumed {
                    // A null Editable ends the coroutine without filtering.
                    val c = s ?: return@launchWhenResumed
                    delay(300)
                    reportStockMutationPresenter.filterStockDatas().filter.filter(c)
                    rootView.findViewById<View>(R.id.include_search)?.let {
                        it.findViewById<ImageView>(R.id.btnClose)?.let { b ->
                            visibleIf(b, c.toString().length > 0)
                        }
                    }
                }
            }
        })
    }

    fun setViewSort(i: Int) {
        // Needs include_search with etSearch in the layout; the non-null assertion throws
        // otherwise.
        val searchValue = rootView.findViewById<View>(R.id.include_search)?.findViewById<AppCompatEditText>(R.id.etSearch)?.text!!
        val isSearch = searchValue.length > 0

        // Each case stores the chosen attribute and direction before asking the presenter to sort.
        // Any other position changes nothing.
        when (i) {
            0 -> {
                sortedAttribute = ReportStockMutationPresenter.SortMutationAttribute.NAME
                sortedBy = ReportStockMutationPresenter.SortMutationBy.ASCENDING
                reportStockMutationPresenter.sortData(sortedAttribute!!, sortedBy!!, isSearch)
            }
            1 -> {
                sortedAttribute = ReportStockMutationPresenter.SortMutationAttribute.NAME
                sortedBy = ReportStockMutationPresenter.SortMutationBy.DESCENDING
                reportStockMutationPresenter.sortData(sortedAttribute!!, sortedBy!!, isSearch)
            }
            2 -> {
                sortedAttribute = ReportStockMutationPresenter.SortMutationAttribute.BALANCE
                sortedBy = ReportStockMutationPresenter.SortMutationBy.ASCENDING
                reportStockMutationPresenter.sortData(sortedAttribute!!, sortedBy!!, isSearch)

            }
            3 -> {
                sortedAttribute = ReportStockMutationPresenter.SortMutationAttribute.BALANCE
                sortedBy = ReportStockMutationPresenter.SortMutationBy.DESCENDING
                reportStockMutationPresenter.sortData(sortedAttribute!!, sortedBy!!, isSearch)
            }

        }
    }

    /**
     * Releases the empty layout when the fragment's view is torn down.
     */
    override fun destroy() {
        emptyLayout.destroy()
    }

    /**
     * Formats with a two-digit day, a short Indonesian month name and a four-digit year.
     */
    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))

    /**
     * The period is stored in the session first, so that a later restore in initProperties finds
     * it. The progress bar stays up until setData, setMessage or setError hides it.
     */
    override fun setPeriode(date1: Date, date2: Date) {
        session.setDate(SessionManager.DATE_REPORT_STOCK_MUTATION,date1, date2)
        visible(rootView.findViewById<ProgressBar>(R.id.progressBar))
        rootView.findViewById<TextView>(R.id.tvDate).text = "${simpleDateFormat.format(date1)} - ${simpleDateFormat.format(date2)}"
        reportStockMutationPresenter.loadData(getGoposOptions(), date1, date2)
    }

    override fun setSingleDate(date1: Date) = Unit

    /**
     * The adapter gets the presenter's current page instead of the raw response, which is kept
     * here only for state saving.
     */
    override fun setData(response: ResponseMutasiStok) {
        this.response = response
        rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        adapter.datas = reportStockMutationPresenter.getPaginatedDatas()
        adapter.notifyDataSetChanged()
    }

    override fun refreshAdapter() {
        // The update waits until the fragment is resumed. The list jumps back to the top so a new
        // page or sort starts at its first row.
        lifecycleScope.launchWhenResumed {
            adapter.notifyDataSetChanged()
            rootView.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
            rootView.findViewById<View>(R.id.include_paging)?.let {
                // paging controls only when there are more than 100 items
                visibleIf(it, reportStockMutationPresenter.getAlldataSize() > 100)
            }
            // This check runs after the size check, so a search that needs paging shows the
            // controls even when the full list has 100 items or fewer.
            if (reportStockMutationPresenter.isSearchingViewNeedPaginate()) {
                rootView.findViewById<View>(R.id.include_paging)?.let {
                    visible(it)
                }
            }
        }
    }

    override fun updatePage(str: String) {
        lifecycleScope.launchWhenResumed {
            val incluePaging: View? = requireView().findViewById(R.id.include_paging)
            val tvCurrPage : TextView? = incluePaging?.findViewById(R.id.tvCurrPage)
            tvCurrPage?.text = str
        }
    }

    override fun setMessage(message: String) {
        rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
    }
    override fun setError(message: String) {
        rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE

        // Only messages with these connection phrases switch the empty layout to the no-internet
        // text and image. It is shown only when the presenter holds no items, so rows already
        // loaded stay visible. Any other message opens an alert dialog.
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            emptyLayout.setTitle("Tidak ada koneksi internet")
            emptyLayout.setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")
            context?.let {
                ContextCompat.getDrawable(it, R.drawable.no_internet)?.let { icon ->
                    emptyLayout.setImage(icon)
                }
            }
            if (reportStockMutationPresenter.getAlldataSize() == 0) emptyLayout.show()
        } else {
            util.Alert(requireContext(), message)
        }
    }

    class ViewHolderReportStockMutation(itemView: View): RecyclerView.ViewHolder(itemView)
    class AdapterReportStockMutation(val context: Context) : RecyclerView.Adapter<ViewHolderReportStockMutation>() {
        /**
         * Replaced as a whole by setData; each row is bound straight from this list.
         */
        var datas : ArrayList<ResponseMutasiStok.Data> = arrayListOf()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderReportStockMutation {
            return LayoutInflater.from(parent.context).inflate(R.layout.item_report_stock_mutation, parent, false).run {
                ViewHolderReportStockMutation(this)
            }
        }
        override fun getItemCount(): Int = datas.size
        override fun onBindViewHolder(holder: ViewHolderReportStockMutation, position: Int) {
            val data = datas[position]

            holder.itemView.findViewById<TextView>(R.id.tvItem).text = data.item
            holder.itemView.findViewById<TextView>(R.id.tvBeginningBalance).text = util.formatDecimalToPrice(context, data.beginningBalance)
            holder.itemView.findViewById<TextView>(R.id.tvPurchase).text = util.formatDecimalToPrice(context, data.purchase)
            holder.itemView.findViewById<TextView>(R.id.tvSale).text = util.formatDecimalToPrice(context, data.sale)
            // The correction column combines three fields: correction plus stock in minus stock
            // out, for example 2 + 5 - 3 = 4.
            holder.itemView.findViewById<TextView>(R.id.tvCorrection).text = util.formatDecimalToPrice(context, (data.correction + data.stockIn) - data.stockOut)
            holder.itemView.findViewById<TextView>(R.id.tvFinalBalance).text = util.formatDecimalToPrice(context, data.finalBalance)
            holder.itemView.findViewById<TextView>(R.id.tvUnit).text = data.unit

        }
    }
}
