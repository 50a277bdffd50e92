/*
 * Shows a recap of sales per payment method over a chosen date range. Setting a period stores it
 * in SessionManager, shows the progress bar and asks ReportPaymentPresenter to load data. The
 * presenter answers through setData, setError or setMessage, and each of these hides the progress
 * bar again. The last response is serialized with Gson into the saved state. After recreation it
 * is redrawn and then reloaded for the period stored in the session.
 */
package com.brinolia.nuta.feature.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfacePeriodeFragment
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.model.JsonModel.ResponseSalesPerPayment
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.fragment_report_payment.view.*
import kotlinx.android.synthetic.main.item_report_payment.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportPaymentFragment: BaseFragment(), InterfacePeriodeFragment, ReportPaymentPresenter.Interface {
    @Inject lateinit var reportPaymentPresenter: ReportPaymentPresenter
    @Inject lateinit var gson:Gson
    lateinit var session: SessionManager
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapter: AdapterReportPayment
    lateinit var emptyLayout: EmptyLayout
    /**
     * Last response from the presenter, or null before the first load. It is the only data written
     * to the saved state.
     */
    private var response: ResponseSalesPerPayment? = null
    /**
     * Formats a day, an abbreviated month name in the Indonesian locale and a four-digit year for
     * the period label.
     */
    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on recreation. It parses the JSON written by onSaveInstanceState, so gson must
        // already be injected at this point.
        if (savedInstanceState != null){
            val string = savedInstanceState.getString("data")
            response = gson.fromJson(string, ResponseSalesPerPayment::class.java)
        }
    }

    override fun onSaveInstanceState(outState: Bundle){
        super.onSaveInstanceState(outState)
        // A null response is written as the JSON literal null, and reading it back in onCreate
        // gives null again.
        outState.putString("data", gson.toJson(response))
    }

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        // From here on, this fragment receives the presenter's callbacks.
        reportPaymentPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        session = SessionManager(context)
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = AdapterReportPayment()
        emptyLayout = EmptyLayout(activity!!, view, R.id.rootLayout)
        emptyLayout.listen(adapter)
        emptyLayout.setTitle("Tidak ada rekap pembayaran")
        emptyLayout.setSubtitle("Silahkan ubah filter tanggal di pojok kanan atas")
        rootView.recyclerView.layoutManager = linearLayoutManager
        rootView.recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()

        // When a response was restored, it is shown at once. setPeriode then reloads it for the
        // saved range, but only if both saved dates exist.
        var periodeSet = false
        if(response != null){
            setData(response!!)
            val dateFrom = session.getDateFrom(SessionManager.DATE_REPORT_RECORD_PAYMENT)
            if(dateFrom != null){
                val dateTo = session.getDateTo(SessionManager.DATE_REPORT_RECORD_PAYMENT)
                if(dateTo != null){
                    setPeriode(dateFrom, dateTo)
                    periodeSet = true
                }
            }
        }
        // Fall back to today when no saved period could be restored
        if (!periodeSet) {
            val mCalendar = Calendar.getInstance()
            // Start and end are the same instant, so the presenter receives identical dates.
            setPeriode(mCalendar.time, mCalendar.time)
        }
    }

    override fun destroy() {
        emptyLayout.destroy()
    }

    override fun setSingleDate(date: Date) {

    }

    override fun setData(response: ResponseSalesPerPayment) {
        // Kept so that onSaveInstanceState can persist what is on screen.
        this.response = response
        rootView.progressBar.invisible()
        adapter.datas = response.datas
        // The grand total sums each row's jumlah as a double, so rows of 15000 and 2500 give
        // 17500.0 before formatting. The safe call skips the update if the layout has no such
        // view.
        view!!.findViewById<TextView>(R.id.tvGrandTotal)?.text = response.datas.sumByDouble { it.jumlah.toDouble() }.toRp(requireContext(), true)
        view!!.findViewById<TextView>(R.id.mixTransaction)?.text = response.totalCampuran
        adapter.notifyDataSetChanged()
    }

    override fun setError(message: String) {
        rootView.progressBar.invisible()
        // Only these two message fragments switch to the no-connection empty state. Any other
        // error opens an alert and leaves the empty layout as it was.
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            emptyLayout.setTitle("Tidak ada koneksi internet")
            emptyLayout.setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")
            context?.let { it ->
                ContextCompat.getDrawable(it, R.drawable.no_internet)?.let {
                    emptyLayout.setImage(it)
                }
            }
            emptyLayout.show()
        } else util.Alert(requireContext(), message)
    }

    override fun setMessage(message: String) {
        // The message itself is not shown. Only the loading indicator is cleared.
        rootView.progressBar.invisible()
    }

    override fun setPeriode(date1: Date, date2: Date) {
        // The range is saved before loading, so initProperties can restore it after recreation.
        session.setDate(SessionManager.DATE_REPORT_RECORD_PAYMENT, date1, date2)
        rootView.progressBar.visible()
        rootView.tvDate.text = simpleDateFormat.format(date1) + " - " + simpleDateFormat.format(date2)
        // The result arrives later through setData or setError, which hide the progress bar shown
        // above.
        reportPaymentPresenter.loadData(getGoposOptions(), date1, date2)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_report_payment
    }

    class AdapterReportPayment : RecyclerView.Adapter<ViewHolderReportPayment>(){
        /**
         * Starts empty, so the list shows no rows until setData replaces the array and notifies
         * the adapter.
         */
        var datas: Array<ResponseSalesPerPayment.Data> = arrayOf()

        override fun onBindViewHolder(holder: ViewHolderReportPayment, position: Int) {
            val data = datas[position]
            holder.itemView.tvPayment.text = data.metodePembayaran
            holder.itemView.tvQty.text = data.jumlahTransaksi
            // jumlahTransaksi is shown as it is, while jumlah is converted to a double and
            // formatted with toRp.
            holder.itemView.tvPrice.text = data.jumlah.toDouble().toRp(holder.itemView.context, true)
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderReportPayment {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_report_payment, parent, false)
            return ViewHolderReportPayment(v)
        }
    }

    class ViewHolderReportPayment(itemView: View)  : RecyclerView.ViewHolder(itemView){

    }

}
