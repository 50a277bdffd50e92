/*
 * Shows a phone-sized report of sales per category for a chosen period, reusing
 * ReportCategoryFragment's adapter for the list. Setup wires the toolbar, list, empty layout and
 * date triggers, then redraws a cached response with its stored period or starts a load for today.
 * Choosing a period saves it to the session and asks the injected presenter to load data. The
 * presenter answers through setData, setMessage or setError, each of which hides the progress bar;
 * setData switches between the content views and the empty views. Back and the toolbar close icon
 * both hand control to MainActivity's bottom navigation instead of popping this screen.
 */
package com.brinolia.nuta.feature.reportphone

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.dialog.PeriodePickerDialog
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.report.ReportCategoryFragment
import com.brinolia.nuta.feature.report.ReportCategoryPresenter
import com.brinolia.nuta.model.JsonModel.ResponseSalesPerKategory
import com.brinolia.nuta.utils.util
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportCategoryPhoneFragment : BaseFragment(), ReportCategoryPresenter.Interface,
    InterfaceBackHandling {

    lateinit var session : SessionManager
    lateinit var adapterReportCategory : ReportCategoryFragment.AdapterReportCategory
    lateinit var emptyLayout: EmptyLayout
    @Inject lateinit var gson: Gson
    @Inject lateinit var reportCategoryPresenter: ReportCategoryPresenter

    /**
     * Last presenter result, kept on the fragment so a later initProperties call can redraw it
     * instead of starting again from today.
     */
    private var response : ResponseSalesPerKategory? = null

    /**
     * Bounds of the period last shown; both stay null until setDateText runs, and the picker
     * receives them as its starting selection.
     */
    var firstDate: Date? = null
    var secondDate: Date? = null

    val halfSimpleDateFormat = SimpleDateFormat("dd MMMM", Locale("id"))
    /**
     * Formats both ends of the period label with Indonesian month names.
     */
    val fullSimpleDateFormat = SimpleDateFormat("dd MMMM yyyy", Locale("id"))

    override fun initLayout(): Int {
        return R.layout.fragment_report_category
    }

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        // attachView must follow inject, because reportCategoryPresenter is lateinit and is only
        // assigned by the injection call above.
        reportCategoryPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
            (activity as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
            requireView().findViewById<Toolbar>(R.id.toolbar).apply {
                navigationIcon = resources.getDrawable(R.drawable.ic_close)
                setNavigationOnClickListener {
                    onBackCashier()
                }
            }
            setHasOptionsMenu(true)

            session = SessionManager(context)
            adapterReportCategory = ReportCategoryFragment.AdapterReportCategory()
            adapterReportCategory.cekTablet = false
            rootView.findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                adapter = adapterReportCategory
            }
            // The empty state is shown straight away so the screen is not blank while the first
            // load is pending; setData or setError then decides what stays visible.
            emptyLayout = EmptyLayout(activity, view, R.id.inc_empty)
            emptyLayout.run {
                setTitle("Tidak ada penjualan kategori")
                setSubtitle("Silahkan atur periode untuk mmenampilkan laporan penjualan per Kategori")
                show()
            }

            rootView.findViewById<Button>(R.id.btnCalendar).setOnClickListener {
                datePicker()
            }
            rootView.findViewById<TextView>(R.id.tv_date_selected).setOnClickListener {
                datePicker()
            }

            // Falls back to today when there is no cached response or no stored period
            response?.let {
                setData(it)
                val startDate = session.getDateFrom(SessionManager.DATE_REPORT_CATEGORY_SALES)
                if (startDate != null) {
                    // If the stored end date is null, this inner let yields null, which also sends
                    // control to the today fallback below.
                    session.getDateTo(SessionManager.DATE_REPORT_CATEGORY_SALES)?.let { endDate ->
                        setPeriode(startDate, endDate)
                    }
                } else {
                    // Returning null makes the elvis branch run even though setData has already
                    // drawn the cached list, so a load for today follows.
                    null
                }

            } ?: Calendar.getInstance().apply {
                // Both ends are the same current instant, and setPeriode also writes this period
                // into the session.
                setPeriode(time, time)
            }
        }

    override fun destroy() {
        emptyLayout.destroy()
    }

    /**
     * Exactly one group is visible after this call. With zero items only the empty layout and
     * calendar button show; with at least one item the list, date label and period text show
     * instead.
     */
    override fun setData(response: ResponseSalesPerKategory) {
        this.response = response
        rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
        adapterReportCategory.datas = response.datas
        rootView.findViewById<LinearLayout>(R.id.layout_content).visibleIf(response.datas.isNotEmpty())
        rootView.findViewById<TextView>(R.id.tv_date_selected).visibleIf(
            response.datas.isNotEmpty())
        rootView.findViewById<TextView>(R.id.text_periode).visibleIf(
            response.datas.isNotEmpty())

        rootView.findViewById<View>(R.id.inc_empty).visibleIf(response.datas.isEmpty())
        rootView.findViewById<Button>(R.id.btnCalendar).visibleIf(response.datas.isEmpty())

        adapterReportCategory.notifyDataSetChanged()
    }

    /**
     * Only ends the loading state; the message text itself is not displayed.
     */
    override fun setMessage(message: String) {
        rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
    }

    override fun setError(message: String) {
        rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
        // Connection failures are recognised by substrings of the error text. They turn the empty
        // layout into a no-internet notice, and the return skips the alert. Any other error is
        // shown in an alert, and the empty layout keeps its current text.
        if(message.contains("Failed to connect") || message.contains("Unable to resolve")){
            emptyLayout.setTitle("Tidak ada koneksi internet")
            emptyLayout.setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")
            context?.let {
                ContextCompat.getDrawable(it, R.drawable.no_internet)?.let {
                    emptyLayout.setImage(it)
                }
            }
            emptyLayout.show()
            return
        }else{
            util.Alert(requireContext(), message)
        }
    }

    private fun onBackCashier(){
        (activity as? MainActivity)?.let {
            // Switches MainActivity's bottom navigation to index 3 and makes the bar visible.
            // Nothing happens if the host is a different activity.
            it.switchBottomNavigation(3)
            it.showBottomNavigation(true)
        }
    }

    /**
     * Applying a period updates the label, stores the period and starts a load. Unlike setPeriode,
     * this path does not make the progress bar visible.
     */
    private fun datePicker(){
        PeriodePickerDialog("Lijat Riwayat Penjualan",
            object : PeriodePickerDialog.PeriodePickerDialogInterface{
                override fun OnApplyDate(first: Date, second: Date) {
                    setDateText(first, second)
                    session.setDate(SessionManager.DATE_REPORT_CATEGORY_SALES, first, second)
                    reportCategoryPresenter.loadData(goposOptions, first, second)
                }

            }, isTablet).run {
                initDate(firstDate, secondDate)
        }.show(fragmentManager!!, "Periode Picker")
    }

    /**
     * The progress bar is shown before loadData, so whichever callback the presenter triggers can
     * hide it again.
     */
    private fun setPeriode(first: Date, second: Date){
        session.setDate(SessionManager.DATE_REPORT_CATEGORY_SALES, first, second)
        rootView.findViewById<ProgressBar>(R.id.progressBar).visible()
        setDateText(first, second)
        reportCategoryPresenter.loadData(goposOptions, first, second)
    }

    /**
     * Also records the period for the next picker. Both branches of the year check build the same
     * full day-month-year text for each end.
     */
    private fun setDateText(first: Date, second: Date){
        val firstCalendar = Calendar.getInstance()
        val secondCalendar = Calendar.getInstance()
        firstCalendar.time = first
        secondCalendar.time = second

        firstDate = first
        secondDate = second

        rootView.findViewById<TextView>(R.id.tvDate).text = if(firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)){
            "${fullSimpleDateFormat.format(first)} - ${fullSimpleDateFormat.format(second)}"
        }else{
            "${fullSimpleDateFormat.format(first)} - ${fullSimpleDateFormat.format(second)}"
        }
        // Copies the label so the tappable date text always matches tvDate.
        rootView.findViewById<TextView>(R.id.tv_date_selected).text =
            rootView.findViewById<TextView>(R.id.tvDate).text.toString()
    }

    /**
     * Back uses the same tab switch as the toolbar close icon.
     */
    override fun backPress(): Boolean {
        onBackCashier()
        return false
    }

}
