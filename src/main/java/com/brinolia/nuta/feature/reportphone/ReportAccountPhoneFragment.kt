/*
 * Shows a cash-balance report for a chosen date period on the phone layout. initProperties sets up
 * the toolbar, adapter and empty layout, then starts a load through setPeriode, which saves the
 * period in SessionManager, shows the progress bar and asks ReportAccountPresenter for data. The
 * presenter answers through setData, setMessage or setError, and each of these hides the progress
 * bar again. The period picker dialog starts later loads with the same order of steps: update the
 * label, save the period, then load. The firstDate and secondDate fields hold the last period
 * shown, and the picker opens on that range.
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
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.home.MainActivity
import com.brinolia.nuta.feature.report.ReportAccountFragment.AdapterReportAccount
import com.brinolia.nuta.feature.report.ReportAccountPresenter
import com.brinolia.nuta.model.JsonModel.ResponseBalanceInquiry
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.fragment_report_account.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportAccountPhoneFragment : BaseFragment(), ReportAccountPresenter.Interface, InterfaceBackHandling {

    /**
     * Inject
     */

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var reportAccountPresenter: ReportAccountPresenter

    /**
     * Created in initProperties; setData replaces its datas and refreshes it.
     */
    lateinit var adapterReportAccount: AdapterReportAccount

    lateinit var emptyLayout: EmptyLayout

    /**
     * Latest presenter result, set by setData and written to the saved state by
     * onSaveInstanceState.
     */
    private var response: ResponseBalanceInquiry? = null
    var secondDate: Date? = null
    var firstDate: Date? = null
    /**
     * Both formats give the day and the month name in Indonesian; only the full format adds a
     * four-digit year.
     */
    val halfSimpleDateFormat = SimpleDateFormat("dd MMMM", Locale("id"))
    val fullSimpleDateFormat = SimpleDateFormat("dd MMMM yyyy", Locale("id"))

    lateinit var session: SessionManager

    /**
     * Injection must run before attachView because the presenter is a lateinit injected field;
     * attachView makes this fragment the receiver of the presenter's callbacks.
     */
    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        reportAccountPresenter.attachView(this)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_report_account
    }

    override fun initProperties(view: View) {
        (activity as AppCompatActivity).setSupportActionBar(rootView.toolbar)

        val mToolbar = rootView.toolbar
        val mNavigationIcon = mToolbar.getResources().getDrawable(R.drawable.ic_close)
        mToolbar.setNavigationIcon(mNavigationIcon)
        // The close icon does not pop this fragment; it switches the host's bottom navigation
        // instead.
        mToolbar.setNavigationOnClickListener {onBackCashier()}

        setHasOptionsMenu(true)

        session = SessionManager(context)
        adapterReportAccount = AdapterReportAccount()
        adapterReportAccount.cekTablet = false

        // Starts out showing the "no data" texts; setError may later replace them with the
        // no-internet texts and image.
        emptyLayout = EmptyLayout(activity , view, R.id.iv_retry_empty)
        with(emptyLayout){
            setTitle("Tidak ada data saldo kas")
            setSubtitle("Silahkan atur periode untuk menampilkan laporan saldo kas")
            show()
        }

        //Customize recycle view
        with(rootView.recyclerView) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = adapterReportAccount
        }

        // tampilkan data yang sudah ada; tanpa periode tersimpan, pakai tanggal hari ini
        var periodeSet = false
        // The stored period is reused only when a response already exists and both the start date
        // and the end date were saved; any other case falls through to today.
        if (response != null) {
            setData(response!!)

            val dateFrom = session.getDateFrom(SessionManager.DATE_REPORT_CASH_BALANCE)
            if (dateFrom != null) {
                val dateTo = session.getDateTo(SessionManager.DATE_REPORT_CASH_BALANCE)
                if (dateTo != null) {
                    setPeriode(dateFrom, dateTo)
                    periodeSet = true
                }
            }
        }
        // Both dates come from one Calendar instant, so the period runs from today to today;
        // setPeriode then stores it and triggers a load.
        if (!periodeSet) {
            val calendar = Calendar.getInstance()
            val firstDate = calendar.time
            val secondDate = calendar.time
            setPeriode(firstDate, secondDate)
        }

        //Button Calendar diclikk
        rootView.btnCalendar.setOnClickListener {
            datePicker()
        }

        rootView.tv_date_selected.setOnClickListener {
            datePicker()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (response != null) {
            // Saved under the key "data" as a Gson JSON string.
            outState.putString("data", gson.toJson(response!!))
        }
    }

    override fun destroy() {
        emptyLayout.destroy()
    }

    override fun setData(response: ResponseBalanceInquiry) {
        this.response = response
        rootView.progressBar.invisible()
        adapterReportAccount.datas = response.datas

        // A non-empty list shows the content and the period labels; an empty list shows the empty
        // include and the calendar button instead. For example, zero items hides layout_content
        // and shows inc_empty and btnCalendar.
        rootView.layout_content.visibleIf(response.datas.size != 0)
        rootView.tv_date_selected.visibleIf(response.datas.size != 0)
        rootView.text_periode.visibleIf(response.datas.size != 0)

        rootView.inc_empty.visibleIf(response.datas.size == 0)
        rootView.btnCalendar.visibleIf(response.datas.size == 0)

        adapterReportAccount.notifyDataSetChanged()
    }

    override fun setMessage(message: String) {
        rootView.progressBar.invisible()
    }

    override fun setError(message: String) {
        rootView.progressBar.invisible()

        // A connection failure is detected only by these substrings in the message and is shown in
        // the empty layout; any other message opens an alert.
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            emptyLayout.setTitle("Tidak ada koneksi internet")
            emptyLayout.setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")
            context?.let { ContextCompat.getDrawable(it, R.drawable.no_internet) }?.let {
                emptyLayout.setImage(it)
            }
            emptyLayout.show()
        }else{
            util.Alert(context, message)
        }
    }

    private fun datePicker(){
        // On apply, the dialog updates the label, stores the period in the session and loads data
        // for it.
        var dialog = PeriodePickerDialog(
            "Lijat Riwayat Penjualan", object : PeriodePickerDialog.PeriodePickerDialogInterface {
                override fun OnApplyDate(firstDate: Date, secondDate: Date) {
                    setDateText(firstDate, secondDate)
                    session.setDate(SessionManager.DATE_REPORT_CASH_BALANCE, firstDate, secondDate)
                    reportAccountPresenter.loadData(goposOptions, firstDate, secondDate)
                }
            }, isTablet)
        // Opens on the period last set by setDateText; the fragmentManager!! call throws if the
        // fragment has no manager.
        dialog.initDate(this.firstDate, this.secondDate)
        dialog.show(fragmentManager!!, "Periode Picker")
    }

    private fun onBackCashier(){
        val act: MainActivity? = activity as? MainActivity
        // The safe cast makes both calls do nothing when the host is not MainActivity.
        act?.switchBottomNavigation(3)
        act?.showBottomNavigation(true)
    }

    /**
     * Order matters: the label and the stored period are updated before the load starts, so the
     * stored period matches the request.
     */
    fun setPeriode(first: Date, second: Date) {
        setDateText(first, second)
        session.setDate(SessionManager.DATE_REPORT_CASH_BALANCE, first, second)
        rootView.progressBar.visible()
        reportAccountPresenter.loadData(goposOptions, first, second)
    }

    private fun setDateText(firstDate: Date, secondDate: Date) {
        val calFirst = Calendar.getInstance()
        val calSecond = Calendar.getInstance()

        calFirst.time = firstDate
        calSecond.time = secondDate

        this.firstDate = firstDate
        this.secondDate = secondDate

        // Both branches give the same text, with the full format on both ends joined by " - ".
        rootView.tvDate.text = if (calFirst.get(Calendar.YEAR) == calSecond.get(Calendar.YEAR)) {
            fullSimpleDateFormat.format(firstDate) + " - " + fullSimpleDateFormat.format(secondDate)
        } else {
            fullSimpleDateFormat.format(firstDate) + " - " + fullSimpleDateFormat.format(secondDate)
        }

        // Copies the label so both date views show the same text.
        rootView.tv_date_selected.text = rootView.tvDate.text.toString()
    }

    /**
     * Returns false after switching the bottom navigation.
     */
    override fun backPress(): Boolean {
        onBackCashier()
        return false
    }

}
