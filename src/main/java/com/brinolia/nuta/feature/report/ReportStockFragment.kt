/*
 * Shows a stock report for one chosen date as a searchable, sortable, paged list, leaving loading,
 * filtering, sorting and paging to ReportStockPresenter and reacting to its callbacks.
 * initProperties builds the views and ends by calling setPeriode. setPeriode stores the date in
 * the session, shows the progress bar and asks the presenter to load. The presenter then answers
 * through setData, refreshStockAdapter, updatePage, setMessage or setError. Search typing, the
 * sort spinner and the paging buttons each pass a flag telling the presenter whether a search is
 * active. The response field is written to the saved-state bundle as JSON and read back in
 * onCreate, so a recreated fragment redraws it before reloading.
 */
package com.brinolia.nuta.feature.report

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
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
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.base.InterfacePeriodeFragment
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.report.ReportStockPresenter.SortAttribute
import com.brinolia.nuta.feature.report.ReportStockPresenter.SortBy
import com.brinolia.nuta.model.JsonModel.ResponseStockByDate
import com.brinolia.nuta.utils.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Implements the presenter's view callbacks and the period interface, so the presenter and a
 * date-picking host can both drive this screen.
 */
class ReportStockFragment : BaseFragment(),
    ReportStockPresenter.Interface,
    InterfacePeriodeFragment {

    @Inject
    lateinit var reportStockPresenter: ReportStockPresenter

    @Inject
    lateinit var gson: Gson
    private var stockAdapter: ReportStockFragmentAdapter? = null
    /**
     * Assigned only in onCreate from the saved bundle; the setData parameter of the same name
     * shadows it, so setData leaves this field unchanged.
     */
    private var response: ResponseStockByDate? = null
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var session: SessionManager
    lateinit var emptyLayout: EmptyLayout

    /**
     * Formats the date shown in tvDate as two-digit day, abbreviated month name and four-digit
     * year, using Indonesian month names.
     */
    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))
    /**
     * The last sort chosen in setViewSort; the presenter receives these as arguments rather than
     * reading them from here.
     */
    var sortedAttribute: SortAttribute? = null
    var sortedBy: SortBy? = null
    var diffCallback = DiffCallback()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment has a bundle; Gson returns null for a null string, so response
        // then stays null.
        if (savedInstanceState != null) {
            val dataJson = savedInstanceState.getString("data")
            response = gson.fromJson(dataJson, ResponseStockByDate::class.java)
        }
    }

    override fun initInjection(activity: BaseActivity) {
        // Injection must run before attachView, because reportStockPresenter is lateinit until the
        // component fills it.
        activityComponent?.inject(this)
        reportStockPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        session = SessionManager(context)
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        stockAdapter = ReportStockFragmentAdapter()
        // Sets up the empty-state view with its default title and subtitle and registers it with
        // the adapter through listen.
        emptyLayout = EmptyLayout(activity, view, R.id.inc_empty)
            .apply {
            listen(stockAdapter!!)
            setTitle("Tidak ada Stok Barang")
            setSubtitle("Silahkan ubah filter tanggal di pojok kanan atas")
        }
        val includeSearch = rootView.findViewById<View>(R.id.include_search)
        val etSearch = includeSearch?.findViewById<AppCompatEditText>(R.id.etSearch)
        etSearch?.hint = "Cari Item"

        rootView.findViewById<View?>(R.id.include_search)?.let { searchIncludeView ->
            val clearSearchButton = searchIncludeView.findViewById<ImageView?>(R.id.btnClose)
            clearSearchButton?.let {
                // The clear button starts visible only if the search field already holds text.
                it.visibleIf(etSearch?.text?.isNotEmpty() == true)
                it.setOnClickListener { _ ->
                    etSearch?.setText("")
                    // Clearing the text also fires the watcher below, which refilters with an
                    // empty query and hides this button.
                    util.hideKeyboardFrom(
                        requireContext(),
                        it.rootView.findViewById<View?>(R.id.include_search)
                            ?.findViewById<AppCompatEditText>(R.id.etSearch)
                    )
                }
            }
        }

        // The four labels map in order to positions 0 to 3 in setViewSort.
        requireView().findViewById<Spinner>(R.id.spinnerSort).adapter = ArrayAdapter(
            requireContext(),
            R.layout.simple_spinner_dropdown_item,
            arrayOf("Nama dari a ke z", "Nama dari z ke a", "Jumlah terkecil", "Jumlah terbesar")
        )
        // Android normally reports the spinner's initial selection once it is laid out, so name
        // ascending is applied without any user action.
        requireView().findViewById<Spinner>(R.id.spinnerSort).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    setViewSort(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        // Kept outside the watcher so every keystroke can cancel the filter that the previous
        // keystroke scheduled.
        var job: Job? = null
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Debounce typing: cancel the pending filter and start a new delayed one
                job?.cancel()
                // Each new keystroke cancels the pending job during its 300 ms delay, so typing
                // "abc" quickly filters only once, for "abc". launchWhenResumed also holds the
                // work while the fragment is not resumed.
                job = lifecycleScope.launchWhenResumed {
                    if (s == null) {
                        return@launchWhenResumed
                    } else {
                        delay(300L)
                        // Applies the presenter's filter to the current text. The clear button's
                        // visibility then follows whether any text remains.
                        reportStockPresenter.filterStockDatas()
                            .filter
                            .filter(s)
                        rootView.findViewById<View?>(R.id.include_search)?.let { searchIncludeView ->
                            val btnClear = searchIncludeView.findViewById<ImageView?>(R.id.btnClose)
                            btnClear?.let {
                                it.visibleIf(s.toString().isNotEmpty())
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        requireView().findViewById<RecyclerView>(R.id.recyclerViewStock).let {
            it.adapter = stockAdapter
            it.layoutManager = linearLayoutManager
        }

        // The flag is true when the search field has at least one character; the elvis binds
        // before the comparison, so an absent field counts as 0.
        requireView().findViewById<View?>(R.id.include_paging)?.let { pageIncView ->
            pageIncView.findViewById<TextView?>(R.id.btnNext)?.setOnClickListener {
                val searchViewNeedPagination =
                    etSearch?.text?.length ?: 0 > 0
                reportStockPresenter.getNextPage(searchViewNeedPagination)
            }
            pageIncView.findViewById<TextView?>(R.id.btnPrev)?.setOnClickListener {
                val searchViewNeedPagination =
                    etSearch?.text?.length ?: 0 > 0
                reportStockPresenter.getPrevPage(searchViewNeedPagination)
            }
        }

        // On recreation the saved data is drawn at once, then reloaded for the session's stored
        // dates. The current date is used when either stored date is missing.
        if (response != null) {
            setData(response!!)
            var isInited = false
            // Uses the same session key that setPeriode writes, so the period chosen before
            // recreation is loaded again.
            session.getDateFrom(SessionManager.DATE_REPORT_SALES_TYPE)?.let { serialDateFrom ->
                session.getDateTo(SessionManager.DATE_REPORT_SALES_TYPE)?.let { serialDateTo ->
                    setPeriode(serialDateFrom, serialDateTo)
                    isInited = true
                }
            }
            if (!isInited) {
                val calNow = Calendar.getInstance().time
                setPeriode(calNow, calNow)
            }
        } else {
            val calNow = Calendar.getInstance().time
            setPeriode(calNow, calNow)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(TAG, "onSaveInstanceState: ")
        // A null response is written as the JSON text null, which onCreate reads back as null.
        val dataJsonArray = gson.toJson(response)
        outState.putString("data", dataJsonArray)
    }

    /**
     * Maps a spinner position to a sort field and direction and asks the presenter to re-sort; any
     * other position changes nothing. The !! on the text makes this require the search field to be
     * present.
     */
    fun setViewSort(position: Int) {
        val includeSearch = rootView.findViewById<View>(R.id.include_search)
        val etSearch = includeSearch?.findViewById<AppCompatEditText>(R.id.etSearch)
        val searchViewNeedPagination =
            etSearch?.text!!.isNotEmpty()

        when (position) {
            0 -> {
                sortedAttribute = SortAttribute.NAME
                sortedBy = SortBy.ASCENDING
                reportStockPresenter.sortData(
                    sortedAttribute!!,
                    sortedBy!!,
                    searchViewNeedPagination
                )
            }
            1 -> {
                sortedAttribute = SortAttribute.NAME
                sortedBy = SortBy.DESCENDING
                reportStockPresenter.sortData(
                    sortedAttribute!!,
                    sortedBy!!,
                    searchViewNeedPagination
                )
            }
            2 -> {
                sortedAttribute = SortAttribute.QTY
                sortedBy = SortBy.ASCENDING
                reportStockPresenter.sortData(
                    sortedAttribute!!,
                    sortedBy!!,
                    searchViewNeedPagination
                )
            }
            3 -> {
                sortedAttribute = SortAttribute.QTY
                sortedBy = SortBy.DESCENDING
                reportStockPresenter.sortData(
                    sortedAttribute!!,
                    sortedBy!!,
                    searchViewNeedPagination
                )
            }
        }
    }

    override fun initLayout(): Int = R.layout.fragment_report_stock

    override fun destroy() {
        emptyLayout.destroy()
    }

    /**
     * Only date1 is used: it is stored as both the start and the end of the period, shown in
     * tvDate and passed to the load, while date2 is ignored.
     */
    override fun setPeriode(
        date1: Date,
        date2: Date,
    ) {
        session.setDate(SessionManager.DATE_REPORT_SALES_TYPE, date1, date1)
        rootView.findViewById<ProgressBar>(R.id.progressBar).visible()
        rootView.findViewById<TextView>(R.id.tvDate).text = simpleDateFormat.format(date1)
        // The progress bar shown just above stays visible until setData, setMessage or setError
        // hides it.
        reportStockPresenter.loadData(getGoposOptions(), date1)
    }

    override fun setSingleDate(date1: Date) {
        TODO("not implemented")
    }

    /**
     * The page label update waits until the fragment is resumed, so a callback arriving in the
     * background cannot touch views too early.
     */
    override fun updatePage(str: String) {
        lifecycleScope.launchWhenResumed {
            val textView =
                requireView().findViewById<View?>(R.id.include_paging)
                    ?.findViewById<TextView?>(R.id.tvCurrPage)
            textView?.text = str
        }
    }

    /**
     * Ignores its argument and shows the presenter's current page of rows instead, then hides the
     * progress bar.
     */
    override fun setData(response: ResponseStockByDate) {
        stockAdapter?.datas = reportStockPresenter.getPaginatedDatas()
        stockAdapter?.notifyDataSetChanged()
        rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
    }

    /**
     * After the rows change the list returns to the top. The paging bar shows only when the full
     * data has more than 100 rows, or is forced visible while the presenter reports that a search
     * needs paging.
     */
    override fun refreshStockAdapter() {
        lifecycleScope.launchWhenResumed {
            stockAdapter?.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.recyclerViewStock)
                ?.scrollToPosition(0)
            rootView.findViewById<View?>(R.id.include_paging)?.let {
                it.visibleIf(reportStockPresenter.alldataSize > 100)
            }
            if(reportStockPresenter.isSearchingViewNeedPaginate) {
                rootView.findViewById<View?>(R.id.include_paging)?.let {
                    it.visible()
                }
            }
        }
    }

    /**
     * Only hides the progress bar; the message itself is not displayed.
     */
    override fun setMessage(message: String) {
        rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
    }

    /**
     * Connection failures are recognised by substrings in the message and switch the empty view to
     * a no-internet state. That view is shown only when no data is loaded; any other message
     * appears as an alert.
     */
    override fun setError(message: String) {
        rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
        when {
            message.contains("Failed to connect") || message.contains("Unable to resolve") -> {
                emptyLayout.apply {
                    setTitle("Tidak ada koneksi internet")
                    setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")
                    this@ReportStockFragment.context?.let { ctx ->
                        ContextCompat.getDrawable(ctx, R.drawable.no_internet)?.let {
                            setImage(it)
                        }
                    }
                    if (reportStockPresenter.alldataSize == 0) {
                        show()
                    }
                }
            }
            else -> {
                util.Alert(requireContext(), message)
            }
        }

    }
}
