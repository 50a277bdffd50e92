/*
 * Shows, for a chosen date range, the number of transactions and the total amount for each payment
 * method, with a nested list of bank accounts under each method. setPeriode saves the range in
 * SessionManager, shows the spinner and asks ReportPaymentMethodPresenter to load the data. The
 * presenter replies through setData or setError. setData keeps the response, fills the outer
 * adapter and sums the header totals, and each outer row's holder owns its own child adapter for
 * the accounts. The response is kept across recreation as JSON in the saved-state bundle, and
 * initProperties uses it to choose between showing it again and loading today's report.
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
import com.brinolia.nuta.model.JsonModel.PaymentMethodBankAccounts
import com.brinolia.nuta.model.JsonModel.ReportPaymentMethod
import com.brinolia.nuta.model.JsonModel.ResponseReportPaymentMethod
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.fragment_report_payment_method.*
import kotlinx.android.synthetic.main.fragment_report_payment_method.view.*
import kotlinx.android.synthetic.main.item_report_payment_method.view.recChild
import kotlinx.android.synthetic.main.item_report_payment_method.view.tvCategoryName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportPaymentMethodFragment : BaseFragment(), InterfacePeriodeFragment, ReportPaymentMethodPresenter.Interface {
    lateinit var emptyLayout: EmptyLayout

    /**
     * Assigned in initProperties; setPeriode writes through it, so a call before initProperties
     * throws as an uninitialized lateinit.
     */
    lateinit var session: SessionManager
    /**
     * Last loaded report, kept so that onSaveInstanceState can serialize it; it stays null until
     * the first setData or a restore.
     */
    private var response: ResponseReportPaymentMethod? = null

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var reportPaymentMethodPresenter: ReportPaymentMethodPresenter

    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapterReportCategory: AdapterReportPaymentMethod

    /**
     * Formats both ends of the range in the header, with month names from the Indonesian locale.
     */
    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))

    override fun initLayout(): Int {
        return R.layout.fragment_report_payment_method
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back the JSON that onSaveInstanceState stored under "data"; if the key is missing,
        // response stays null and initProperties loads today instead.
        savedInstanceState?.let { bundle ->
            bundle.getString("data")?.let {
                response = gson.fromJson(it, ResponseReportPaymentMethod::class.java)
            }
        }
    }

    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        reportPaymentMethodPresenter.attachView(this)
    }

    override fun initProperties(view: View) {
        session = SessionManager(context)

        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapterReportCategory = AdapterReportPaymentMethod()

        emptyLayout = EmptyLayout(activity, view, R.id.emptyLayout)
        emptyLayout.listen(adapterReportCategory)
        emptyLayout.setTitle("Tidak ada data laporan metode pembayaran")
        emptyLayout.setSubtitle("Silahkan ubah filter tanggal di pojok kanan atas")

        rootView.recyclerView.apply {
            layoutManager = linearLayoutManager
            adapter = adapterReportCategory

            // At this point datas is still the empty default list, so nothing is shown until
            // setData runs.
            adapterReportCategory.notifyDataSetChanged()
        }

        // When restored, the old data is shown at once; if both saved ends of the range exist,
        // setPeriode then asks for that range again. If either end is null, only the restored data
        // is shown.
        response?.let {
            setData(it)

            session.getDateFrom(SessionManager.DATE_REPORT_PAYMENT_METHOD)?.let { dateFrom ->
                session.getDateTo(SessionManager.DATE_REPORT_PAYMENT_METHOD)?.let { dateTo ->
                    setPeriode(dateFrom, dateTo)
                }
            }
        } ?: run {
            // No restored data or saved period: load today's report
            Calendar.getInstance().let { cal ->
                setPeriode(cal.time, cal.time)
            }
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Before any data arrives response is null; Gson writes "null", which reads back as null,
        // so a recreated fragment then takes the load-today path.
        outState.putString("data", gson.toJson(response))
    }

    //untuk receive data dari services
    override fun setData(response: ResponseReportPaymentMethod) {
        this.response = response

        rootView.progressBar.invisible()

        adapterReportCategory.datas = response.data
        adapterReportCategory.notifyDataSetChanged()

        // Sums across all payment methods. For example, totTrans 3 and 2 with totals 50000 and
        // 20000 give qty 5 and price 70000; qty is truncated by toInt when shown.
        var qty = 0.0
        var price = 0.0
        response.data.forEach {
            qty += it.totTrans
            price += it.total
        }
        // If the fragment has no activity, the header is not updated, although the list has
        // already changed.
        activity?.runOnUiThread {
            tvQty.text = qty.toInt().toString()
            tvPrice.text = price.toRp(requireContext(), true)
        }
    }

    override fun destroy() {
        emptyLayout.destroy()
    }

    override fun setPeriode(date1: Date, date2: Date) {
        // The range is stored before the request so that a later restore in initProperties can ask
        // for the same period again.
        session.setDate(SessionManager.DATE_REPORT_PAYMENT_METHOD, date1, date2)

        rootView.progressBar.visible()
        rootView.tvDate.text = "${simpleDateFormat.format(date1)} - ${simpleDateFormat.format(date2)}"

        // Progress stays visible until setData, setError or setMessage hides it.
        reportPaymentMethodPresenter.loadData(goposOptions, date1, date2)
    }

    override fun setSingleDate(date1: Date) {

    }

    override fun setError(message: String) {
        context?.let { ctx ->
            rootView.progressBar.invisible()

            // Connection failures are recognised only by these substrings of the presenter's error
            // text. They swap the empty layout to a no-internet state, and any other text goes to
            // an alert.
            if (message.contains("Failed to connect") || message.contains("Unable to resolve")) {
                emptyLayout.setTitle("Tidak ada koneksi internet")
                emptyLayout.setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")
                ContextCompat.getDrawable(ctx, R.drawable.no_internet)?.let { emptyLayout.setImage(it) }
                emptyLayout.show()
            } else {
                util.Alert(context, message)
            }
        }
    }

    override fun setMessage(message: String) {
        // Only stops the spinner; the message text itself is not displayed.
        rootView.progressBar.invisible()
    }

    inner class AdapterReportPaymentMethod : RecyclerView.Adapter<ViewHolderReportPaymentMethod>() {
        var datas: List<ReportPaymentMethod> = listOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderReportPaymentMethod {
            return ViewHolderReportPaymentMethod(
                LayoutInflater.from(parent.context).inflate(R.layout.item_report_payment_method, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderReportPaymentMethod, position: Int) {
            // The child list is replaced before the texts are bound, so a recycled row never keeps
            // the previous method's accounts.
            holder.adapterChildReport.childDatas = datas[position].detail
            holder.adapterChildReport.notifyDataSetChanged()

            datas[position].let { item ->
                holder.itemView.apply {
                    tvCategoryName.text = item.paymentName
                    tvQty.text = item.totTrans.toInt().toString()
                    // If formatting throws, the trace is printed and tvPrice keeps whatever text
                    // it already had.
                    try {
                        tvPrice.text = item.total.toRp(context, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

        }

    }

    /**
     * The layout manager and child adapter are created once per holder, so on recycling
     * onBindViewHolder only swaps childDatas.
     */
    inner class ViewHolderReportPaymentMethod(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var linearLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
        var adapterChildReport = AdapterChildReportPaymentMethod()

        init {
            itemView.recChild.apply {
                layoutManager = linearLayoutManager
                adapter = adapterChildReport
            }
        }
    }

    inner class AdapterChildReportPaymentMethod : RecyclerView.Adapter<ViewHolderChildReportPaymentMethod>() {
        var childDatas: List<PaymentMethodBankAccounts> = listOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderChildReportPaymentMethod {
            return ViewHolderChildReportPaymentMethod(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_child_report_payment_method,
                    parent,
                    false
                )
            )
        }

        override fun getItemCount(): Int {
            return childDatas.size
        }

        override fun onBindViewHolder(holder: ViewHolderChildReportPaymentMethod, position: Int) {
            // Binds one account row the same way as its parent: name, count truncated to an
            // integer and total formatted by toRp.
            childDatas[position].let { item ->
                holder.itemView.apply {
                    tvCategoryName.text = item.accountName
                    tvQty.text = item.totTrans.toInt().toString()
                    try {
                        tvPrice.text = item.total.toRp(context, true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Holds no view fields; binding looks its views up through itemView.
     */
    inner class ViewHolderChildReportPaymentMethod(itemView: View) : RecyclerView.ViewHolder(itemView)
}
