/*
 * Shows a sales report for a chosen period: total turnover, transaction count, average per
 * transaction and a list of sales summaries. initProperties sets up the toolbar, adapter and empty
 * layout. It then either redraws a report saved in the instance state or asks for today's report
 * through setPeriode. setPeriode and the date picker both store the period in SessionManager and
 * call ReportSellPresenter.loadData. The presenter answers through setData, setError or
 * setMessage, and the last response is kept as JSON in the saved Bundle so a recreated fragment
 * can redraw it.
 */
package com.brinolia.nuta.feature.reportphone

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.dialog.PeriodePickerDialog
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.report.ReportSellFragment
import com.brinolia.nuta.feature.report.ReportSellPresenter
import com.brinolia.nuta.model.JsonModel.ResponseSalesReport
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.fragment_report_sell.*
import kotlinx.android.synthetic.main.fragment_report_sell.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportSellPhoneFragment : BaseFragment(),
    ReportSellPresenter.ReportSellInterface,
    InterfaceBackHandling {

    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))

    val halfSimpleDateFormat = SimpleDateFormat("dd MMMM", Locale("id"))

    /**
     * Formats both ends of the period text as day, full month name and year, with Indonesian month
     * names from Locale("id").
     */
    val fullSimpleDateFormat = SimpleDateFormat("dd MMMM yyyy", Locale("id"))

    lateinit var adapterReportSell: ReportSellFragment.AdapterReportSell

    /**
     * Together with firstDate, this holds the period last written by setDateText; datePicker
     * passes both to the dialog as its starting selection.
     */
    var secondDate: Date? = null

    var firstDate: Date? = null

    lateinit var session: SessionManager

    @Inject
    lateinit var reportSellPresenter: ReportSellPresenter

    @Inject
    lateinit var gson: Gson

    /**
     * The last report received; it is written to the saved state and, when non-null at
     * initProperties, drawn again before a fresh load.
     */
    private var response: ResponseSalesReport? = null

    private lateinit var emptyLayout: EmptyLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the report comes back from the JSON stored under "data" by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            val res = savedInstanceState.getString("data")
            response = gson.fromJson(res, ResponseSalesReport::class.java)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Gson writes a null response as the JSON literal null, which fromJson in onCreate reads
        // back as null.
        val res = gson.toJson(response)
        outState.putString("data", res)
    }

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        // The presenter is only available after inject, so attachView has to come after it.
        reportSellPresenter.attachView(this)
    }

    override fun initProperties(view: View) {

        // action bar
        var act = activity as AppCompatActivity
        act.setSupportActionBar(act.reportToolbar)
        act.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        act.supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        reportToolbar.navigationIcon = resources.getDrawable(R.drawable.ic_close)
        reportToolbar.setNavigationOnClickListener {
            onBackCashier()
        }
        setHasOptionsMenu(true)
        session = SessionManager(context)

        adapterReportSell = ReportSellFragment.AdapterReportSell()

        // The empty layout listens to the adapter and is shown until a report arrives.
        emptyLayout = EmptyLayout(requireActivity(), view, R.id.inc_empty)
        emptyLayout.listen(adapterReportSell)
        emptyLayout.setTitle("Tidak ada penjualan")
        emptyLayout.setSubtitle(" Silahkan atur periode untuk menampilkan laporan penjualan")
        emptyLayout.show()

        rootView.recyclerViewReport.layoutManager = LinearLayoutManager(
            rootView.recyclerViewReport.context, LinearLayoutManager.VERTICAL, false
        )
        rootView.recyclerViewReport.adapter = adapterReportSell

        // restore the saved report and period, otherwise load today's report
        response?.let {
            setData(it)
            val dateFrom = session.getDateFrom(SessionManager.DATE_REPORT_SALES)
            dateFrom?.let {
                val dateTo = session.getDateTo(SessionManager.DATE_REPORT_SALES)
                dateTo?.let {
                    setPeriode(dateFrom, dateTo)
                }
            }
        } ?: run {
            // With no saved report, both ends of the period are the current moment, so the first
            // load covers today.
            val cal = Calendar.getInstance()
            setPeriode(cal.time, cal.time)
        }

        rootView.btnCalendar.setOnClickListener {
            datePicker()
        }

        rootView.tv_date_selected.setOnClickListener {
            datePicker()
        }

    }

    override fun destroy() {
        emptyLayout.destroy()
    }

    /**
     * Sales Report
     *
     */
    override fun setData(responseSalesReport: ResponseSalesReport) {
        response = responseSalesReport

        rootView.progressBarReport.invisible()

        context?.let {
            // The average is turnover divided by count, for example 300000 over 4 transactions
            // gives 75000; a count of zero gives 0.0 instead of dividing.
            val AvgTransaksi =
                if (responseSalesReport.CountTransaksi > 0) responseSalesReport.TotalOmset / responseSalesReport.CountTransaksi
                else 0.0
            rootView.tvTotalOmset.text = responseSalesReport.TotalOmset.toRp(it, true)
            rootView.tv_count_transaksi.text = responseSalesReport.CountTransaksi.toString()
            rootView.tv_transaksi_average.text = AvgTransaksi.toRp(it, true)

            // If the summary list is null, the views keep their current visibility. An empty list
            // hides the content, period label and date text, and shows the empty layout and the
            // calendar button.
            responseSalesReport.ringkasanPenjualan?.let {
                adapterReportSell.datas = it
                adapterReportSell.notifyDataSetChanged()
                rootView.view_content.visibleIf(!it.isEmpty())
                rootView.text_periode.visibleIf(!it.isEmpty())
                rootView.tv_date_selected.visibleIf(!it.isEmpty())
                rootView.inc_empty.visibleIf(it.isEmpty())
                rootView.btnCalendar.visibleIf(it.isEmpty())
            }
        }
    }

    override fun setError(message: String) {
        rootView.progressBarReport.visibility = View.INVISIBLE
        // Connection failures are recognised only by these substrings; they switch the empty
        // layout to a no-internet title, subtitle and image, and any other message goes to an
        // alert dialog.
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            emptyLayout.setTitle("Tidak ada koneksi internet")
            emptyLayout.setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")
            context?.let {
                ContextCompat.getDrawable(it, R.drawable.no_internet)?.let {
                    emptyLayout.setImage(it)
                }
            }
            emptyLayout.show()
        } else {
            util.Alert(requireContext(), message)
        }
    }

    /**
     * Shows and stores the report period, then loads the sales report for it.
     *
     */
    fun setPeriode(date1: Date, date2: Date) {
        // The text and stored period are updated before the load, so they reflect the request even
        // while the progress bar is showing.
        setDateText(date1, date2)

        session.setDate(SessionManager.DATE_REPORT_SALES, date1, date2)
        rootView.progressBarReport.visible()
        reportSellPresenter.loadData(getGoposOptions(), date1, date2)
    }

    /**
     * Only the progress bar is hidden here; the message text itself is not displayed.
     */
    override fun setMessage(message: String) {
        rootView.progressBarReport.invisible()
    }

    private fun datePicker() {

        val dialogDateSelected = PeriodePickerDialog(
            "Lijat Riwayat Penjualan",
            object : PeriodePickerDialog.PeriodePickerDialogInterface {
                // Applying a period in the picker updates the text, stores the period in the
                // session and reloads, without making the progress bar visible.
                override fun OnApplyDate(first: Date, second: Date) {
                    setDateText(first, second)

                    session.setDate(SessionManager.DATE_REPORT_SALES, first, second)
                    reportSellPresenter.loadData(getGoposOptions(), first, second)
                }
            },
            isTablet()
        ).initDate(
            firstDate,
            secondDate
        )

        dialogDateSelected.show(fragmentManager!!, "Periode Picker")
    }

    /**
     * Outside MainActivity this does nothing; inside it, it switches the bottom navigation to
     * index 3 and shows the bar.
     */
    private fun onBackCashier() {
        (activity as? MainActivity)?.let {
            it.switchBottomNavigation(3)
            it.showBottomNavigation(true)
        }
    }

    /**
     * Both Calendar instances only serve the year comparison. In either branch each end is
     * formatted with fullSimpleDateFormat as "first - last".
     */
    private fun setDateText(firstDate: Date?, lastSecondDate: Date?) {
        var c = Calendar.getInstance()
        var nextYear = Calendar.getInstance()
        c.time = firstDate
        nextYear.time = lastSecondDate

        this.firstDate = firstDate
        this.secondDate = lastSecondDate
        rootView.tv_date_selected.text = if (c.get(Calendar.YEAR) == nextYear.get(Calendar.YEAR)) {
            "${fullSimpleDateFormat.format(firstDate)} - ${fullSimpleDateFormat.format(
                lastSecondDate
            )}"
        } else {
            "${fullSimpleDateFormat.format(firstDate)} - ${fullSimpleDateFormat.format(
                lastSecondDate
            )}"
        }
    }

    /**
     * Back goes to the same tab switch as the toolbar close icon, and then false is returned.
     */
    override fun backPress(): Boolean {
        onBackCashier()
        return false
    }

    override fun initLayout(): Int {
        return R.layout.fragment_report_sell
    }
}
