/*
 * Shows a sales report for a chosen period: four totals at the top and one row per item in a list.
 * A period arrives through setPeriode, which saves it in the session, shows the progress bar and
 * asks the presenter to load. The presenter answers with setData or setError. The last response is
 * kept in a field and saved to the instance state as JSON with Gson, then parsed back in onCreate.
 * With a restored response, initProperties redraws it at once and then reloads the saved period.
 * Gson must be injected before onCreate restores state.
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
import com.brinolia.nuta.model.JsonModel.ResponseSalesReport
import com.brinolia.nuta.model.JsonModel.RingkasanPenjualan
import com.brinolia.nuta.utils.util

import kotlinx.android.synthetic.main.fragment_report_sell.view.*
import kotlinx.android.synthetic.main.item_report_sell.view.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

class ReportSellFragment : BaseFragment(), InterfacePeriodeFragment, ReportSellPresenter.ReportSellInterface {
    /**
     * Display format for the period label: day, short month name and four-digit year, in the
     * Indonesian locale.
     */
    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))
    /**
     * Last report received; null until the first load or a restore, and it chooses the branch in
     * initProperties.
     */
    private var response: ResponseSalesReport? = null
    @Inject lateinit var reportSellPresenter: ReportSellPresenter
    @Inject lateinit var gson: Gson
    lateinit var adapterReportSell: AdapterReportSell
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var emptyLayout: EmptyLayout
    lateinit var session: SessionManager

    override fun initLayout(): Int = R.layout.fragment_report_sell

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        // Attaching lets the presenter's callbacks reach this fragment; it needs the injected
        // presenter, so it follows inject.
        reportSellPresenter.attachView(this)
    }

    override fun initProperties(view: View) {

        session = SessionManager(context)
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        adapterReportSell = AdapterReportSell()

        emptyLayout = EmptyLayout(activity, view, 2131362862)
        emptyLayout.listen(adapterReportSell)
        emptyLayout.setTitle("Tidak ada penjualan")
        emptyLayout.setSubtitle("Silahkan ubah filter tanggal di pojok kanan atas")

        rootView.recyclerViewReport.layoutManager = linearLayoutManager
        rootView.recyclerViewReport.adapter = adapterReportSell
        adapterReportSell.notifyDataSetChanged()

        // Restored data reuses the saved period; otherwise the report starts at today
        response?.let {
            setData(it)
            // Both dates must be stored to reload; if either is missing, the restored data is
            // shown without a new request.
            session.getDateFrom(SessionManager.DATE_REPORT_SALES)?.let {dateFrom ->
                session.getDateTo(SessionManager.DATE_REPORT_SALES)?.let {dateTo ->
                    setPeriode(dateFrom, dateTo)
                }
            }
        } ?: run {
            // Both ends are the same instant, so the first request covers today only.
            val mCalendar = Calendar.getInstance()
            setPeriode(mCalendar.time, mCalendar.time)
        }
    }

    override fun setData(responseSalesReport: ResponseSalesReport) {
        // Stored before any view work, so onSaveInstanceState keeps it even when the context is
        // gone.
        response = responseSalesReport
        rootView.progressBarReport.invisible()
        // Without a context (fragment detached) the totals and list stay unchanged, though the
        // progress bar is already hidden.
        context?.let { context ->

            rootView.tvTotalOmset.text = responseSalesReport.totalOmset.toRp(context,true)
            rootView.tvTotalDiskon.text = responseSalesReport.totalDiskon.toRp(context,true)
            rootView.tvTotalPajak.text = responseSalesReport.totalPajak.toRp(context,true)
            rootView.tvTotalPembulatan.text = responseSalesReport.totalPembulatan.toRp(context,true)

            // A null summary leaves the previous rows in place instead of clearing them.
            responseSalesReport.ringkasanPenjualan?.let {
                adapterReportSell.datas = it
                adapterReportSell.notifyDataSetChanged()
            }
        }
    }

    override fun destroy() {
        emptyLayout.destroy()
    }

    override fun setPeriode(date1: Date, date2: Date) {
        // Saved first so that a recreated fragment can reload the same range.
        session.setDate(SessionManager.DATE_REPORT_SALES, date1, date2)
        rootView.progressBarReport.visible()
        rootView.tvDate.text = "${simpleDateFormat.format(date1)} - ${simpleDateFormat.format(date2)}"
        reportSellPresenter.loadData(goposOptions, date1, date2)
    }

    /**
     * Only relabels the period; unlike setPeriode it starts no request.
     */
    override fun setSingleDate(date: Date) {
        rootView.tvDate.text = simpleDateFormat.format(date)
    }

    override fun setMessage(message: String) {
        rootView.progressBarReport.invisible()
    }

    override fun setError(message: String) {
        rootView.progressBarReport.visibility = View.INVISIBLE

        // Connection failures show the empty state instead of an alert
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            emptyLayout.setTitle("Tidak ada koneksi internet")
            emptyLayout.setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")
            context?.let {
                val image = ContextCompat.getDrawable(it, R.drawable.no_internet)
                if (image != null) emptyLayout.setImage(image)
            }
            emptyLayout.show()
        } else context?.let { util.Alert(it, message) }
    }

    class ViewHolderReportSell(itemView: View): RecyclerView.ViewHolder(itemView)
    class AdapterReportSell: RecyclerView.Adapter<ViewHolderReportSell>() {
        /**
         * Replaced whole by setData; it starts empty, so the item count is 0 until data arrives.
         */
        var datas = arrayOf<RingkasanPenjualan>()
        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderReportSell, position: Int) {
            val data = datas[position]

            holder.itemView.tvItemName.text = data.item
            holder.itemView.tvQty.text = data.qty
            // If the total cannot be converted, the exception is printed and tvPrice keeps
            // whatever text the recycled view already had.
            try {
                holder.itemView.tvPrice.text = data.total.toDouble().toRp(holder.itemView.context,true)
            } catch (e: Exception) { e.printStackTrace() }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderReportSell {
            return ViewHolderReportSell(LayoutInflater.from(parent.context).inflate(R.layout.item_report_sell, parent, false))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on recreation; a missing "data" key gives null, which Gson turns into a null
        // response, so the fragment then loads today.
        savedInstanceState?.let {
            val string = it.getString("data")
            response = gson.fromJson(string, ResponseSalesReport::class.java)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null response is written as the JSON text "null", which parses back to null in
        // onCreate.
        val string = gson.toJson(response)
        outState.putString("data", string)

    }
}
