/*
 * Lists sales totals grouped by sale type for a chosen period. A period enters through setPeriode,
 * which stores it in the session, shows the progress bar, prints the range and asks the presenter
 * to load. The presenter answers with setData or setError: setData fills the adapter, and setError
 * shows either a no-connection empty state or an alert. The last response is saved as JSON in the
 * instance state, so after recreation initProperties redisplays it and reloads the stored period
 * instead of defaulting to today.
 */
package com.brinolia.nuta.feature.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.brinolia.nuta.model.JsonModel.ResponseSalesPerType
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.fragment_report_type_payment.view.*
import kotlinx.android.synthetic.main.item_report_type_payment.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportSaleTypeFragment : BaseFragment(), InterfacePeriodeFragment,
    ReportSaleTypePresenter.Interface {

    /**
     * Single-date selection does nothing here; only a range passed to setPeriode triggers a load.
     */
    override fun setSingleDate(date1: Date) {

    }

    lateinit var session : SessionManager
    @Inject lateinit var gson : Gson
    lateinit var linearLayoutManager: LinearLayoutManager
    @Inject lateinit var reportSaleTypePresenter: ReportSaleTypePresenter
    lateinit var adapter : AdapterReportTypePayment
    lateinit var emptyLayout: EmptyLayout

    /**
     * Holds the last loaded or restored result. It stays null until one exists, and initProperties
     * uses that to choose between reusing data and loading today.
     */
    private var response : ResponseSalesPerType?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This runs only on recreation and relies on gson already being injected. If no response
        // was saved, the stored JSON is "null" and Gson returns null, so response stays empty.
        savedInstanceState?.let {
            response = gson.fromJson(it.getString("data"), ResponseSalesPerType::class.java)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // When nothing has loaded yet, a null response is written as well.
        outState.putString("data", gson.toJson(response))
    }

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        // The view is attached after injection, so the presenter's callbacks can reach this
        // fragment.
        reportSaleTypePresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        session = SessionManager(context)
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = AdapterReportTypePayment()
        emptyLayout = EmptyLayout(activity, view, 2131362862)
        emptyLayout.listen(adapter)

        // These are the default empty-state texts. setError may replace them with connection
        // texts, and nothing here restores them afterwards.
        emptyLayout.setTitle("Tidak ada tipe penjualan")
        emptyLayout.setSubtitle("Silahkan ubah filter tanggal di pojok kanan atas")

        rootView.recyclerView.layoutManager = linearLayoutManager
        rootView.recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()

        // With a restored response, the old rows show at once and the stored period is reloaded.
        // If either stored date is missing, no reload happens.
        response?.let { data ->
            setData(data)
            session.getDateFrom(SessionManager.DATE_REPORT_SALES_TYPE)?.let { dateFrom ->
                session.getDateTo(SessionManager.DATE_REPORT_SALES_TYPE)?.let { dateTo ->
                    setPeriode(dateFrom, dateTo)
                }
            }
        } ?: run {
            val mCalendar = Calendar.getInstance()
            // Both ends are the same instant, and the presenter sends only the day, so the first
            // load covers today alone.
            setPeriode(mCalendar.time, mCalendar.time)
        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_report_type_payment
    }

    override fun setData(response: ResponseSalesPerType) {
        this.response = response
        rootView.progressBar.invisible()

        // The whole array is replaced and the list is fully redrawn, so no old rows remain.
        adapter.datas = response.datas
        adapter.notifyDataSetChanged()
    }

    override fun setError(message: String) {
        rootView.progressBar.invisible()
        // The message text decides the path. An "Unable to resolve host" or "Failed to connect"
        // message shows the empty layout with a no-internet image, and any other message opens an
        // alert dialog.
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")){
            emptyLayout.setTitle("Tidak ada koneksi internet")
            emptyLayout.setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")
            context?.let {
                ContextCompat.getDrawable(it, R.drawable.no_internet)?.let { drawable ->
                    emptyLayout.setImage(drawable)
                }
            }
            emptyLayout.show()
        }else{
            util.Alert(requireContext(), message)
        }

    }

    /**
     * Only the progress bar reacts; the message text itself is not displayed.
     */
    override fun setMessage(message: String) {
        rootView.progressBar.invisible()
    }

    override fun destroy() {
        emptyLayout.destroy()
    }

    /**
     * The display format uses a short month name, unlike the presenter's numeric request format.
     */
    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))
    override fun setPeriode(date1: Date, date2: Date) {
        // The range is saved before loading so a restore after recreation reloads the same period.
        session.setDate(SessionManager.DATE_REPORT_SALES_TYPE, date1, date2)

        rootView.progressBar.visible()

        rootView.tvDate.text = "${simpleDateFormat.format(date1)} - ${simpleDateFormat.format(date2)}"
        // goposOptions is inherited from BaseFragment and supplies the outlet and device for the
        // request.
        reportSaleTypePresenter.loadData(goposOptions, date1, date2)
    }

    class ViewHolderReportTypePayment(itemView : View) : RecyclerView.ViewHolder(itemView){

    }

    /**
     * Binds each sale-type row to its name, transaction count and total. It starts empty until
     * setData assigns datas.
     */
    class AdapterReportTypePayment: RecyclerView.Adapter<ViewHolderReportTypePayment>(){
        var datas : Array<ResponseSalesPerType.Data> = arrayOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderReportTypePayment {
            return ViewHolderReportTypePayment(LayoutInflater.from(parent.context).inflate(R.layout.item_report_type_payment, parent, false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderReportTypePayment, position: Int) {
            val data = datas[position]
            holder.itemView.tvTypeSell.text = data.tipePenjualan
            holder.itemView.tvQty.text = data.jumlahTransaksi
            // The total is converted to Double and formatted as currency using the item view's
            // context.
            holder.itemView.tvPrice.text = data.total.toDouble().toRp(holder.itemView.context, true)
        }

    }

}
