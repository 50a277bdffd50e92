/*
 * Shows a stock card report (date, transaction name, quantity in, quantity out and balance) for
 * one chosen item over a chosen period. Choosing an item through ItemStokActivity, or setting a
 * period through setPeriode, stores the choice in SessionManager and asks the presenter to load
 * data. The presenter answers through setData, setMessage or setError, and each of these hides the
 * progress bar. itemID and deviceNo start at -99999, meaning no item is chosen; while either holds
 * that value, the rows show a placeholder and the last entry is dropped. The last response
 * survives recreation as JSON in the saved instance state.
 */
package com.brinolia.nuta.feature.report

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.BaseInterface
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.base.GeneralRecyclerViewAdapter
import com.brinolia.nuta.base.InterfacePeriodeFragment
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.report.itemstok.ItemStokActivity
import com.brinolia.nuta.model.JsonModel.ResponseStockCard
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class ReportStockCardFragment : BaseFragment(),InterfacePeriodeFragment,ReportStockCardPresenter.Interface {

    lateinit var session: SessionManager
    lateinit var emptyLayout: EmptyLayout
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Injected and attached to this view in initInjection, which has to run before setPeriode
     * calls loadData.
     */
    @Inject
    lateinit var reportStockCardPresenter: ReportStockCardPresenter
    @Inject
    lateinit var gson: Gson
    val simpleDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id"))

    private val requestCode = 10
    private var itemName = ""

    /**
     * -99999 means no item is chosen yet; full rows need both itemID and deviceNo above it.
     */
    var itemID = -99999
    var deviceNo = -99999

    override fun initLayout(): Int {
        return R.layout.fragment_report_stock_card
    }

    /**
     * Restored in onCreate from the JSON string under key "data" and written back under the same
     * key in onSaveInstanceState; when non-null, initProperties re-shows it.
     */
    private var response: ResponseStockCard ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null){
            response = gson.fromJson(savedInstanceState.getString("data"), ResponseStockCard::class.java)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("data",gson.toJson(response))

    }


    override fun initInjection(activity: BaseActivity) {
        getActivityComponent()?.inject(this)
        reportStockCardPresenter.attachView(this)
    }

    /**
     * The adapter is bound to the RecyclerView and to emptyLayout here, before any setData call
     * can notify it.
     */
    override fun initProperties(view: View) {
        session = SessionManager(context)
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        emptyLayout = EmptyLayout(activity, view, R.id.linearContent)
        emptyLayout.listen(stockCardAdapter)
        emptyLayout.setTitle("Tidak ada Stok Barang")
        emptyLayout.setSubtitle("Silahkan ubah filter tanggal di pojok kanan atas")


        rootView
            .findViewById<RecyclerView>(R.id.recyclerViewStock).apply {
                adapter = stockCardAdapter
                layoutManager = linearLayoutManager
            }
        stockCardAdapter.notifyDataSetChanged()
        // With a restored response, its rows are shown again and the stored period is reloaded,
        // but only if the session holds both a from and a to date.
        response?.also {
            setData(it)
            session.getDateFrom(SessionManager.DATE_REPORT_STOCK_CARD)?.also {from->

                session.getDateTo(SessionManager.DATE_REPORT_STOCK_CARD)?.also { to->

                    setPeriode(from,to)
                }
            }
            // An empty string means no item name was saved, so the picker label keeps its layout
            // text.
            itemName = session.getString(SessionManager.ITEMNAME_REPORT_STOCK_CARD,"")
            if (itemName != "")rootView.findViewById<TextView>(R.id.tvChooseItem).text = itemName
        } ?: kotlin.run {
            if (itemName != "")rootView.findViewById<TextView>(R.id.tvChooseItem).text = itemName
            val date = Calendar.getInstance().time
            setPeriode(date,date)
        }
        // The label and the icon both open the item picker with the same requestCode, so
        // onActivityResult handles both alike.
        rootView.findViewById<TextView>(R.id.tvChooseItem).setOnClickListener (object :NutaOnClickListener(true){
            override fun onSingleClick(v: View?) {
                startActivityForResult(Intent(context, ItemStokActivity::class.java), requestCode)
            }

        })
        rootView.findViewById<TextView>(R.id.iconV).setOnClickListener (object :NutaOnClickListener(true){
            override fun onSingleClick(v: View?) {
                startActivityForResult(Intent(context, ItemStokActivity::class.java), requestCode)
            }

        })
    }

    var diffCallback: DiffCallback = DiffCallback()
    private val listStock = mutableListOf<ResponseStockCard.KartuStok>()
    /**
     * Lazy, so the first access in initProperties builds it around listStock, which setData
     * refills in place.
     */
    private val stockCardAdapter by lazy {
        GeneralRecyclerViewAdapter<ResponseStockCard.KartuStok>(
            diffCallback,
            R.layout.item_report_stock_card,
            listStock,
            { data,pos,view-> },
            { data,view->

                if (itemID > -99999 && deviceNo > -99999){

                    (view.findViewById<TextView>(R.id.tvTanggal).layoutParams as LinearLayout.LayoutParams).apply {
                        weight = 1f
                    }.also {
                        view.findViewById<TextView>(R.id.tvTanggal).layoutParams = it
                    }
                    view.findViewById<TextView>(R.id.tvTanggal).text = data.getDate()
                    view.findViewById<TextView>(R.id.tvNamaTransaksi).text = data.nama_transaksi

                    view.findViewById<TextView>(R.id.tvMasuk).text = fmtDoubleToString(data.masuk)
                    view.findViewById<TextView>(R.id.tvKeluar).text = fmtDoubleToString(data.keluar)
                    view.findViewById<TextView>(R.id.tvSaldo).text = fmtDoubleToString(data.saldo)
                }else {
                    (view.findViewById<TextView>(R.id.tvTanggal).layoutParams as LinearLayout.LayoutParams).apply {
                        weight = 0f
                    }.also {
                        view.findViewById<TextView>(R.id.tvTanggal).layoutParams = it
                    }
                    view.findViewById<TextView>(R.id.tvTanggal).text = "Anda belum memilih produk"
                    view.findViewById<TextView>(R.id.tvNamaTransaksi).text = ""
                    view.findViewById<TextView>(R.id.tvMasuk).text = ""
                    view.findViewById<TextView>(R.id.tvKeluar).text = ""
                    view.findViewById<TextView>(R.id.tvSaldo).text = ""
                }
            }
        )
    }
    /**
     * If data is null, every extra reads as null and nothing changes. If data is present but an
     * int extra is missing, it falls back to 0, which passes the -99999 check as a chosen item.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == this.requestCode) {
            val itemName = data?.getStringExtra("itemName")
            val itemID = data?.getIntExtra("itemID", 0)
            val deviceNo = data?.getIntExtra("deviceNo", 0)
            if (itemName != null && itemID != null && deviceNo != null) {
                rootView.findViewById<TextView>(R.id.tvChooseItem).text = itemName
                session.setString(SessionManager.ITEMNAME_REPORT_STOCK_CARD,itemName)
                this.itemName = itemName
                this.itemID = itemID
                this.deviceNo = deviceNo
                // The report is reloaded for the new item only when a period is already stored in
                // the session.
                session.getDateFrom(SessionManager.DATE_REPORT_STOCK_CARD)?.also {from->

                    session.getDateTo(SessionManager.DATE_REPORT_STOCK_CARD)?.also { to->

                        setPeriode(from,to)
                    }
                }
            }

        }
    }
    override fun destroy() {
        emptyLayout.destroy()
    }

    /**
     * The dates are saved first, so a later item pick or a restore can reload the same period from
     * the session.
     */
    override fun setPeriode(date1: Date, date2: Date) {
        session.setDate(SessionManager.DATE_REPORT_STOCK_CARD,date1,date2)

        val progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visible()

        "${simpleDateFormat.format(date1)} - ${simpleDateFormat.format(date2)}"
            .also { rootView.findViewById<TextView>(R.id.tvDate).text = it }
        // Passes the current itemID and deviceNo, which are still -99999 when no item is chosen.
        reportStockCardPresenter.loadData(goposOptions, date1, date2, itemID , deviceNo )
    }

    override fun setSingleDate(date1: Date) {
        TODO("not implemented")
    }

    /**
     * Clears and refills the shared list. Without a chosen item, the last entry is dropped, so
     * five entries give four placeholder rows.
     */
    override fun setData(response: ResponseStockCard) {
        listStock.clear()
        if (itemID > -99999 && deviceNo > -99999){
            listStock.addAll(response.getDatas())
        }else {
            val data = response.getDatas().dropLast(1)
            listStock.addAll(data)
        }
        stockCardAdapter.notifyDataSetChanged()

        val progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.invisible()
    }

    /**
     * The message itself is not shown; only the loading indicator is hidden.
     */
    override fun setMessage(message: String) {
        val progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.invisible()
    }

    override fun setError(message: String) {
        val progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.invisible()
        // Connection failures are told apart by substrings of the error text. They switch the
        // empty view to a no-connection title, subtitle and image, while any other error opens an
        // alert.
        if ((message.contains("Failed to connect")) || message.contains("Unable to resolve")){
            emptyLayout.setTitle("Tidak ada koneksi internet")
            emptyLayout.setSubtitle("Silahkan cek koneksi internet anda lalu coba lagi")
            context?.also {
                ContextCompat.getDrawable(it, R.drawable.no_internet)?.also {
                    emptyLayout.setImage(it)
                }
            }
            emptyLayout.show()

        }else {
            util.Alert(requireContext(), message)
        }

    }

    /**
     * Drops ".0" from whole numbers, so 3.0 prints "3" and 2.5 prints "2.5". A value beyond Long's
     * range, such as 1e20, is clamped by toLong, so the comparison fails and "%s" prints "1.0E20".
     */
    fun fmtDoubleToString(d: Double): String {
        val lVal: Long = d.toLong()
        val dVal = d
        return if (dVal == lVal.toDouble()) //sudah integer, ga perlu .0
            String.format("%d", lVal) else  //tampilkan double
            String.format("%s", d)
    }
}
