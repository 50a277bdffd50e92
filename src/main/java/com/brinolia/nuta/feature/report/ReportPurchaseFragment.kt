/*
 * Shows the purchase report for a chosen period: a grand total plus one row per purchased item.
 * setPeriode stores the period in the session, shows the progress bar and asks
 * ReportPurchasePresenter to load it. The presenter answers through setData, which fills the total
 * and the adapter, or through setError. The last response is serialized with Gson into the saved
 * state, so after recreation it is redrawn at once and the saved period is requested again.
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
import com.brinolia.nuta.model.JsonModel.ResponsePurchaseReport
import com.brinolia.nuta.model.JsonModel.SummaryPembelian
import com.brinolia.nuta.utils.util

import kotlinx.android.synthetic.main.fragment_report_purchase.view.*
import kotlinx.android.synthetic.main.item_report_purchase.view.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

class ReportPurchaseFragment: BaseFragment(), InterfacePeriodeFragment, ReportPurchasePresenter.ReportPurchaseInterface {

    lateinit var adapterReportPurchase: AdapterReportPurchase
    lateinit var linearLayoutManager: LinearLayoutManager
    @Inject
    lateinit var reportPurchasePresenter: ReportPurchasePresenter

    @Inject
    lateinit var gson: Gson

    lateinit var session: SessionManager
    lateinit var emptyLayout: EmptyLayout

    /**
     * Last report received; the only state written to the saved instance Bundle.
     */
    private var response: ResponsePurchaseReport? = null

    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parses back the JSON that onSaveInstanceState stored under "data".
        savedInstanceState?.let {
            response = gson.fromJson(it.getString("data"), ResponsePurchaseReport::class.java)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("data", gson.toJson(response))
    }

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        // Attaching right after injection lets presenter callbacks reach setData and setError.
        reportPurchasePresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        session = SessionManager(context)
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapterReportPurchase = AdapterReportPurchase()

        // The empty view starts with the no-purchases texts; setError may later replace them with
        // no-connection texts and image.
        emptyLayout = EmptyLayout(activity, view, R.id.nestedScrollView)
        emptyLayout.listen(adapterReportPurchase)
        emptyLayout.setTitle("Tidak ada pembelian")
        emptyLayout.setSubtitle("Silahkan ubah filter tanggal di pojok kanan atas")

        rootView.recyclerView.layoutManager = linearLayoutManager
        rootView.recyclerView.adapter = adapterReportPurchase
        adapterReportPurchase.notifyDataSetChanged()

        // Without a restored report and a saved period, load today's data
        response?.let {
            setData(it)
            session.getDateFrom(SessionManager.DATE_REPORT_PURCHASE)?.let { from ->
                session.getDateTo(SessionManager.DATE_REPORT_PURCHASE)?.let { to ->
                    setPeriode(from, to)
                    // An explicit non-null result lets the elvis branch below run only when no
                    // report was restored or either saved date is missing.
                    Unit
                }
            }
        } ?: run {
            // Start and end are both the current moment, so the first load covers today only.
            val mCalendar = Calendar.getInstance()
            setPeriode(mCalendar.time, mCalendar.time)
        }
    }

    /**
     * Called by the presenter on success. The response is stored and the progress bar hidden even
     * when context is null. Rows are replaced only when summaryPembelian is non-null; otherwise
     * the previous rows stay.
     */
    override fun setData(responsePurchaseReport: ResponsePurchaseReport) {
        this.response = responsePurchaseReport
        rootView.progressBar.invisible()
        context?.let {
            rootView.tvTotalOmset.text = responsePurchaseReport.grandTotal.toRp(it, true)
            responsePurchaseReport.summaryPembelian?.let {
                adapterReportPurchase.datas = it
                adapterReportPurchase.notifyDataSetChanged()
            }
        }
    }

    override fun destroy() {
        emptyLayout.destroy()
    }

    override fun setPeriode(date1: Date, date2: Date) {
        // The period is persisted before the request, so the restore path in initProperties can
        // request it again after recreation.
        session.setDate(SessionManager.DATE_REPORT_PURCHASE, date1, date2)
        rootView.progressBar.visible()
        rootView.tvDate.text = simpleDateFormat.format(date1)+" - "+simpleDateFormat.format(date2)
        // The result arrives later through setData or setError, and both hide the progress bar.
        reportPurchasePresenter.loadData(goposOptions, date1, date2)
    }

    /**
     * Only relabels the date; no data is requested.
     */
    override fun setSingleDate(date: Date) {
        rootView.tvDate.text = simpleDateFormat.format(date)
    }

    override fun setMessage(message: String) {
        rootView.progressBar.invisible()
    }

    override fun setError(message: String) {
        rootView.progressBar.visibility = View.INVISIBLE
        // A connection or host-lookup failure is recognized only by these phrases in the message
        // text and shown in the empty layout.
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")){
            emptyLayout.setTitle("Tidak ada koneksi internet")
            emptyLayout.setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")
            context?.let {
                ContextCompat.getDrawable(it, R.drawable.no_internet)?.let {
                    emptyLayout.setImage(it)
                }
            }
            emptyLayout.show()
        }else {
            // Any other error is shown as an alert and leaves the empty layout as it was.
            util.Alert(context, message)
        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_report_purchase
    }

    class AdapterReportPurchase() : RecyclerView.Adapter<ViewHolderReportPurchasee>() {

        /**
         * Starts empty, so the list shows no rows until the first setData.
         */
        var datas = arrayOf<SummaryPembelian>()

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderReportPurchasee, position: Int) {
            val item = datas[position]
            holder.itemView.tvItemName.text = item.item
            holder.itemView.tvQty.text = item.qty
            try {
                // The total arrives as text and is parsed first, e.g. "12500" becomes 12500.0
                // before formatting. On a parse failure the stack trace is printed and the price
                // text is not set.
                holder.itemView.tvPrice.text = item.total.toDouble().toRp(holder.itemView.context, true)
            }catch (e: Exception){
                e.printStackTrace()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderReportPurchasee {
            return ViewHolderReportPurchasee(LayoutInflater.from(parent.context).inflate(R.layout.item_report_purchase, parent, false))
        }

    }

    class ViewHolderReportPurchasee(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
