/*
 * Shows cash and account balances for a chosen period as a list. Setting a period stores it in the
 * session under the cash-balance key, shows the progress bar and asks the presenter to load data.
 * The presenter answers through setData, setError or setMessage, and each of these hides the
 * progress bar. The last response is kept and written as JSON into the saved state. After
 * recreation the list is first filled from that response, and the stored period is then applied
 * again, which triggers a new load.
 */
package com.brinolia.nuta.feature.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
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
import com.brinolia.nuta.base.SessionManager.Companion.DATE_REPORT_CASH_BALANCE
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.model.JsonModel.ResponseBalanceInquiry
import com.brinolia.nuta.utils.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

class ReportAccountFragment : BaseFragment(), InterfacePeriodeFragment,
    ReportAccountPresenter.Interface {

    lateinit var session: SessionManager
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapterReportAccount: AdapterReportAccount
    lateinit var emptyLayout: EmptyLayout

    /**
     * Writes the response into the saved state and reads it back in onCreate.
     */
    @Inject
    lateinit var gson: Gson
    /**
     * Holds the last balance response; it stays null until setData runs or the saved state is
     * restored.
     */
    private var response: ResponseBalanceInquiry? = null

    override fun initLayout(): Int {
        return R.layout.fragment_report_account
    }

    @Inject
    lateinit var reportAccountPresenter: ReportAccountPresenter
    /**
     * Injection must run before attachView so that the presenter field is set; attaching lets the
     * presenter call back into this fragment.
     */
    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        reportAccountPresenter.attachView(this)
    }


    /**
     * Saves data only when a response exists, under the same "data" key that onCreate reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        response?.let {
            val jsonString = gson.toJson(it)
            outState.putString("data", jsonString)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedInstanceState?.let {
            // If nothing was saved under "data", jsonString is null, Gson returns null for it and
            // response stays null.
            val jsonString = it.getString("data")
            response = gson.fromJson(jsonString, ResponseBalanceInquiry::class.java)
        }
    }

    /**
     * Builds the list, its adapter and the empty-state view, then shows restored data or requests
     * today's period.
     */
    override fun initProperties(view: View) {
        session = SessionManager(context)

        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapterReportAccount = AdapterReportAccount()
        emptyLayout = EmptyLayout(activity, view, R.id.iv_retry_empty)
        emptyLayout.listen(adapterReportAccount)
        emptyLayout.setTitle("Tidak ada saldo kas / rekening")
        emptyLayout.setSubtitle("Silahkan ubah filter tanggal di pojok kanan atas")

        rootView.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            linearLayoutManager
        rootView.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapterReportAccount
        adapterReportAccount.notifyDataSetChanged()

        // Reuse the saved data if any, otherwise load today's period
        response?.let {
            setData(it)
            // The stored period is applied again only when the session holds both dates; otherwise
            // the restored list is shown without a new load.
            session.getDateFrom(DATE_REPORT_CASH_BALANCE)?.let { dateFrom ->
                session.getDateTo(DATE_REPORT_CASH_BALANCE)?.let { dateTo ->
                    setPeriode(dateFrom, dateTo)
                }
            }
        } ?: run {
            // With no restored data, the current instant is used as both the start and the end of
            // the period.
            Calendar.getInstance().let {
                setPeriode(it.time, it.time)
            }
        }

    }


    class ViewHolderReportAccount(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    class AdapterReportAccount() :
        RecyclerView.Adapter<ViewHolderReportAccount>() {


        /**
         * Chooses between two bind paths; only the false path hides the divider on the first
         * entry.
         */
        var cekTablet = true

        /**
         * Starts empty, so getItemCount returns 0 until setData replaces the array.
         */
        var datas = arrayOf<ResponseBalanceInquiry.Data>()

        override fun onBindViewHolder(holder: ViewHolderReportAccount, position: Int) {
            if (cekTablet) {
                datas.get(position).apply {
                    datas.size

                    // saldo is converted to Double and formatted by toRp with the item's context.
                    holder.itemView.findViewById<TextView>(R.id.tvCash).text = kasRekening
                    holder.itemView.findViewById<TextView>(R.id.tvPrice).text =
                        saldo.toDouble().toRp(holder.itemView.context, true)
                }
            } else {
                datas.get(position).apply {
                    datas.size

                    holder.itemView.findViewById<TextView>(R.id.tvCash).text = kasRekening
                    holder.itemView.findViewById<TextView>(R.id.tvPrice).text =
                        saldo.toDouble().toRp(holder.itemView.context, true)

                    // Compares with ==, which calls equals, against the first entry of datas and
                    // hides the divider when they match.
                    if (this == datas[0]) {
                        holder.itemView.findViewById<View>(R.id.vGaris).invisible()
                    }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolderReportAccount {
            val inflater =
                LayoutInflater.from(parent.context).inflate(R.layout.item_report_account, parent, false)
            return ViewHolderReportAccount(inflater)
        }

        override fun getItemCount(): Int {
            return datas.size
        }
    }

    /**
     * Formats dates as day, short month name and year in the Indonesian locale; only the period
     * start is ever shown.
     */
    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))
    override fun setData(response: ResponseBalanceInquiry) {
        this.response = response
        rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
        // Replaces the whole array, then redraws every row.
        adapterReportAccount.datas = response.datas
        adapterReportAccount.notifyDataSetChanged()
    }

    override fun setError(message: String) {
        rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
        // A message that contains either connection-failure phrase switches the empty layout to a
        // no-internet state; any other message is shown in an alert.
        if (message.contains("Failed to connect") || message.contains(
                "Unable to resolve"
            )
        ) {
            emptyLayout.setTitle("Tidak ada koneksi internet")
            emptyLayout.setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")
            // The no-internet image is set only while the fragment has a context.
            context?.let {
                ContextCompat.getDrawable(
                    it,
                    R.drawable.no_internet
                )?.let { it1 ->
                    emptyLayout.setImage(
                        it1
                    )
                }
            }
            emptyLayout.show()

        } else {
            util.Alert(requireContext(), message)
        }
    }

    override fun setMessage(message: String) {
        rootView.findViewById<ProgressBar>(R.id.progressBar).invisible()
    }

    override fun destroy() {
        emptyLayout.destroy()
    }


    /**
     * Both dates are stored and sent to the presenter, but tvDate shows only date1.
     */
    override fun setPeriode(date1: Date, date2: Date) {
        session.setDate(DATE_REPORT_CASH_BALANCE, date1, date2)
        rootView.findViewById<ProgressBar>(R.id.progressBar).visible()
        rootView.findViewById<TextView>(R.id.tvDate).text = simpleDateFormat.format(date1)
        reportAccountPresenter.loadData(this.getGoposOptions(), date1, date2)
    }

    /**
     * Updates only the label; nothing is stored or loaded.
     */
    override fun setSingleDate(date1: Date) {
        rootView.findViewById<TextView>(R.id.tvDate).text = simpleDateFormat.format(date1)
    }
}
