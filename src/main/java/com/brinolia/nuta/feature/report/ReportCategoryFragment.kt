/*
 * Fragment that lists sales per category for a chosen period. setPeriode drives each load: it
 * stores the dates in the session, shows the progress bar, updates the label and asks the
 * presenter. The presenter answers through setData or setError. The last response is saved as JSON
 * in the instance state and read back in onCreate. On recreation initProperties shows that cached
 * list at once and reloads the stored period; with no cached list it loads today.
 */
package com.brinolia.nuta.feature.report

import android.app.Activity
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
import com.brinolia.nuta.model.JsonModel.ResponseSalesPerKategory
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.fragment_report_category.view.*
import kotlinx.android.synthetic.main.item_report_category.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportCategoryFragment :
        BaseFragment(),
        InterfacePeriodeFragment,
        ReportCategoryPresenter.Interface {


    /**
     * Attached to this fragment in initInjection, so its callbacks land in setData and setError
     * below.
     */
    @Inject
    lateinit var reportCategoryPresenter: ReportCategoryPresenter

    @Inject
    lateinit var gson: Gson

    lateinit var emptyLayout: EmptyLayout
    lateinit var baseFragment: BaseFragment
    lateinit var session: SessionManager
    lateinit var adapterReportCategory: AdapterReportCategory
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Used only for the on-screen period label; it differs from the presenter's yyyy-MM-dd request
     * format.
     */
    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))
    /**
     * Last list received; kept so onSaveInstanceState can serialize it and initProperties can
     * redisplay it without waiting for the network.
     */
    private var response: ResponseSalesPerKategory? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // Reads the JSON written in onSaveInstanceState. When nothing had loaded, that JSON is
            // "null" and Gson returns null, which sends initProperties down the today branch.
            response = gson.fromJson(savedInstanceState.getString("data"), ResponseSalesPerKategory::class.java)
        }
    }

    override fun initInjection(activity: BaseActivity) {
        activityComponent?.inject(this)
        // Without attaching, the presenter's mvpView stays unset and every result or error would
        // be silently dropped.
        reportCategoryPresenter.attachView(this)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_report_category
    }

    override fun initProperties(view: View) {

        session = SessionManager(context)
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapterReportCategory = AdapterReportCategory()
        emptyLayout = EmptyLayout(activity as Activity, view, R.id.emptyView)
        emptyLayout.listen(adapterReportCategory)
        emptyLayout.setTitle("Tidak ada penjualan kategori")
        emptyLayout.setSubtitle("Silahkan ubah filter tanggal di pojok kanan atas")

        rootView.recyclerView.layoutManager = linearLayoutManager
        rootView.recyclerView.adapter = adapterReportCategory
        adapterReportCategory.notifyDataSetChanged()

        // Restore the saved period; otherwise fall back to today
        response?.let {
            setData(it)
            // Both stored dates are needed; if either is null the cached list stays on screen and
            // no reload is issued.
            session.getDateFrom(SessionManager.DATE_REPORT_CATEGORY_SALES)?.let { dateFrom ->
                session.getDateTo(SessionManager.DATE_REPORT_CATEGORY_SALES)?.let { dateTo ->
                    setPeriode(dateFrom, dateTo)
                }
            }
        } ?: run {
            // From and to are the same instant, so the label reads one date twice and the request
            // covers today only, for example 2024-05-10 to 2024-05-10.
            val mCalendar = Calendar.getInstance()
            setPeriode(mCalendar.time, mCalendar.time)
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes "null" when no response has arrived yet; onCreate then restores null.
        outState.putString("data", gson.toJson(response))
    }

    override fun setError(message: String) {
        rootView.progressBar.invisible()
        // Connection failures are recognized only by these substrings in the message and shown in
        // the empty layout. Any other text, such as a server error, goes to a dialog instead.
        if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
            emptyLayout.setTitle("Tidak ada koneksi internet")
            emptyLayout.setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")
            // context can be null once the fragment is detached; the no-internet image is then
            // skipped, but the empty layout is still shown.
            context?.let { context ->
                ContextCompat.getDrawable(context, R.drawable.no_internet)?.let {
                    emptyLayout.setImage(it)
                }
            }
            emptyLayout.show()
        } else {
            util.Alert(requireContext(), message)
        }
    }

    /**
     * Messages are not displayed; this only ends the loading state.
     */
    override fun setMessage(message: String) {
        rootView.progressBar.invisible()
    }

    override fun setData(response: ResponseSalesPerKategory) {
        this.response = response
        rootView.progressBar.invisible()
        // The whole array is replaced and the full list is redrawn, so an empty result clears the
        // rows left from the previous period.
        adapterReportCategory.datas = response.datas
        adapterReportCategory.notifyDataSetChanged()
    }

    /**
     * Single-date picks are ignored; this report always uses a range.
     */
    override fun setSingleDate(date1: Date) { }

    override fun setPeriode(date1: Date, date2: Date) {
        // Saved before the request is made, so a recreation restores this period even if the
        // response has not arrived.
        session.setDate(SessionManager.DATE_REPORT_CATEGORY_SALES, date1, date2)
        rootView.progressBar.visible()
        rootView.tvDate.text = "${simpleDateFormat.format(date1)} - ${simpleDateFormat.format(date2)}"
        reportCategoryPresenter.loadData(goposOptions, date1, date2)
    }

    override fun destroy() {
        emptyLayout.destroy()
    }

    class ViewHolderReportCategory(itemView: View) : RecyclerView.ViewHolder(itemView)
    class AdapterReportCategory : RecyclerView.Adapter<ViewHolderReportCategory>() {

        /**
         * Defaults to true. The false branch binds rows the same way and also hides the divider of
         * the first row.
         */
        var cekTablet = true
        var datas: Array<ResponseSalesPerKategory.Data> = emptyArray()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderReportCategory {
            return ViewHolderReportCategory(LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_report_category, parent, false))
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderReportCategory, position: Int) {
            if(cekTablet){
                val data = datas[position]
                holder.itemView.apply {
                    // The server's catch-all category "Lainnya" is shown as "Tanpa Kategori";
                    // every other name is shown unchanged.
                    tvCategoryName.text = if(data.kategori != "Lainnya") data.kategori else "Tanpa Kategori"
                    tvQty.text = data.produkTerjual
                    try {
                        // jumlah is parsed to a Double before currency formatting. If parsing
                        // fails, the exception is only printed and tvPrice keeps whatever text the
                        // view already held.
                        tvPrice.text = data.jumlah.toDouble().toRp(context, true)
                    } catch (e: Exception) { e.printStackTrace() }
                }
            } else {
                val data = datas[position]
                holder.itemView.apply {
                    tvCategoryName.text = if(data.kategori != "Lainnya") data.kategori else "Tanpa Kategori"
                    tvQty.text = data.produkTerjual
                    try {
                        tvPrice.text = data.jumlah.toDouble().toRp(context, true)
                    } catch (e: Exception) { e.printStackTrace() }
                }
                
                // Only position 0 has its divider hidden in this branch.
                if (position == 0) holder.itemView.vGaris.invisible()
            }
        }
    }


}
