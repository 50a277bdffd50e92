/*
 * Shows purchase transactions grouped by date in a nested list, with a date-range picker, a
 * supplier-name search and a footer that is hidden when there is no data. The fragment asks
 * PurchasePresenter for data through loadPurchasesList. Results come back through the
 * PurchaseInterface callbacks: setList fills pareantList and the head adapter, setPurchase passes
 * a chosen purchase to StokInterface, and setError shows alerts. Each head row is a Model for one
 * date and owns a child adapter listing that day's purchases. A broadcast receiver for the
 * ".purchase" action calls refreshData, which reloads the stored date range.
 */
package com.brinolia.nuta.feature.stock.purchase

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.DiffCallback
import com.brinolia.nuta.base.SessionManager
import com.brinolia.nuta.customeview.EmptyLayout
import com.brinolia.nuta.dataclass.Purchase
import com.brinolia.nuta.dataclass.PurchaseItemDetail
import com.brinolia.nuta.dataclass.StockOpname
import com.brinolia.nuta.dataclass.StockOpnameDetail
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.dialog.PeriodePickerDialog
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.extension.toBoolean
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.feature.stock.StokInterface
import com.brinolia.nuta.model.EventModel.DataUpdateEvent
import com.brinolia.nuta.model.IUpdateListener
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

class PurchaseFragment : BaseFragment(), PurchaseInterface, IUpdateListener {
    companion object {
        /**
         * stokInterface is assigned directly on the new instance, so it must be set before
         * initProperties runs, because its button handlers use it, as does setPurchase.
         */
        fun newInstance(stokInterface: StokInterface): PurchaseFragment {
            val purchaseFragment = PurchaseFragment()
            purchaseFragment.stokInterface = stokInterface
            return purchaseFragment
        }
    }

    @Inject
    lateinit var purchasePresenter: PurchasePresenter
    lateinit var stokInterface: StokInterface
    lateinit var session: SessionManager
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var adapterPurchaseHeadList: AdapterPurchaseHeadList
    /**
     * These hold the current range, which is null until setCalender runs; refreshData does nothing
     * while either one is null.
     */
    var firstDate: Date? = null
    var secondDate: Date? = null
    /**
     * Leaves out the year, so it is used only for the start date when both ends fall in the same
     * year, giving "dd MMMM - dd MMMM yyyy".
     */
    val halfSimpleDateFormat = SimpleDateFormat("dd MMMM", Locale("id"))
    val fullSimpleDateFormat = SimpleDateFormat("dd MMMM yyyy", Locale("id"))
    lateinit var emptyLayout: EmptyLayout
    private var dataUpdateEvent: DataUpdateEvent? = null
    /**
     * Starts as true. applyRestriction can turn it false, and initProperties then hides the root
     * layout if that has already happened.
     */
    var allowPurchase = true

    override fun initInjection(activity: BaseActivity) {
        // Injection has to come first, because attachView is called on the injected presenter.
        activityComponent?.inject(this)
        purchasePresenter.attachView(this)
    }

    override fun initLayout(): Int { return R.layout.fragment_purchase }

    override fun setMessage(message: String) {
    }

    override fun initProperties(view: View) {
        session = SessionManager(context)
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Shares the fragment's diffCallback, which is initialised when the fragment is
        // constructed, so it is ready before initProperties runs.
        adapterPurchaseHeadList = AdapterPurchaseHeadList(diffCallback)
        (rootView.findViewById<Button>(R.id.btnAddCashBankIn)).invisible()
        (rootView.findViewById<Button>(R.id.btnAddCashBankOut)).invisible()
        (rootView.findViewById<Button>(R.id.btnPurchase)).visible()

        emptyLayout = EmptyLayout(activity, view, R.id.emtyData).apply {
            setTitle("Tidak ada data transaksi pembelian")
            setSubtitle("Silahkan ubah filter tanggal di pojok kanan atas \n atau buat transaksi pembelian")
            show()
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewPurchase).apply {
            layoutManager = linearLayoutManager
            adapter = adapterPurchaseHeadList
        }
        requireView().findViewById<Button>(R.id.btnAddPurchase).setOnClickListener {
            stokInterface.btnPembelian()
        }
        rootView.findViewById<Button>(R.id.btnPurchase).setOnClickListener {
            stokInterface.btnPembelian()
        }

        val calendar = Calendar.getInstance()
        // The first range is today to today. setCalender writes the label, saves the range in the
        // session and starts the first load right away.
        setCalender(calendar.time, calendar.time)

        requireView().findViewById<ImageButton>(R.id.btnCalendar).setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                super.onClick(v)
                // The picker is seeded with the current range through initDate, so it opens on
                // whatever was last applied.
                PeriodePickerDialog("Lihat Riwayat Pembelian", object : PeriodePickerDialog.PeriodePickerDialogInterface {
                    // Repeats setCalender's steps for the picked range: stores both dates, formats
                    // the label, saves it under HISTORY_TRANSACTION, shows the progress bar and
                    // reloads with the current search text.
                    override fun OnApplyDate(firstDate: Date, secondDate: Date) {
                        val cal1 = Calendar.getInstance()
                        val cal2 = Calendar.getInstance()
                        cal1.time = firstDate
                        cal2.time = secondDate
                        this@PurchaseFragment.firstDate = firstDate
                        this@PurchaseFragment.secondDate = secondDate
                        // Only the year is compared, so a range from December to January of the
                        // next year is shown with the full format on both ends.
                        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                            requireView().findViewById<TextView>(R.id.tvDate).text = halfSimpleDateFormat.format(firstDate) + " - " + fullSimpleDateFormat.format(secondDate)
                        else
                            requireView().findViewById<TextView>(R.id.tvDate).text = fullSimpleDateFormat.format(firstDate) + " - " + fullSimpleDateFormat.format(secondDate)

                        session.setDate(SessionManager.HISTORY_TRANSACTION, firstDate, secondDate)
                        setLoading(true)
                        purchasePresenter.loadPurchasesList(goposOptions, firstDate, secondDate, requireView().findViewById<AppCompatEditText>(R.id.etSearch).text.toString())
                    }

                }, isTablet).initDate(firstDate, secondDate).show(fragmentManager!!, "PeriodePickerDialog")
            }
        })

        // The receiver gets this fragment as its IUpdateListener, so broadcasts arrive at
        // onDataUpdate, which calls refreshData.
        dataUpdateEvent = DataUpdateEvent(this)

        // From API 33 an export flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out. destroy() unregisters this receiver.
        if(Build.VERSION.SDK_INT >= 33) {
            context?.registerReceiver(dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".purchase"), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context?.registerReceiver(dataUpdateEvent, IntentFilter(util.ROOT_PACKAGE + ".purchase"))
        }

        // Debug
        val listpurchase = Purchase.getPurchaseList(context)
        val listpurchaseitemdetail = PurchaseItemDetail.getPurchaseDetailList(context)
        val liststockOpname = StockOpname.getStockOpnameList(context)
        val liststockOpnameDetail = StockOpnameDetail.getStockOpnameDetailList(context)
        Log.e("listpurchase", listpurchase.size.toString())
        Log.e("listpurchaseItemDetail", listpurchaseitemdetail.size.toString())
        Log.e("liststockOpname", liststockOpname.size.toString())
        Log.e("liststockOpnameDetail", liststockOpnameDetail.size.toString())

        // Covers the case where applyRestriction ran before the view was set up and turned
        // purchases off.
        if (!allowPurchase) {
            requireView().findViewById<RelativeLayout>(R.id.rootPurchase).gone()
        }
    }

    /**
     * Same-year example: both dates in one year give "dd MMMM - dd MMMM yyyy"; otherwise both ends
     * show the year. The load always passes the text currently in etSearch.
     */
    private fun setCalender(firstDate : Date, secondDate : Date) {
        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        cal1.time = firstDate
        cal2.time = secondDate
        this.firstDate = firstDate
        this.secondDate = secondDate
        if (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
            requireView().findViewById<TextView>(R.id.tvDate).text = halfSimpleDateFormat.format(firstDate) + " - " + fullSimpleDateFormat.format(secondDate)
        else
            requireView().findViewById<TextView>(R.id.tvDate).text = fullSimpleDateFormat.format(firstDate) + " - " + fullSimpleDateFormat.format(secondDate)

        session.setDate(SessionManager.HISTORY_TRANSACTION, firstDate, secondDate)
        setLoading(true)
        purchasePresenter.loadPurchasesList(goposOptions, firstDate, secondDate, requireView().findViewById<AppCompatEditText>(R.id.etSearch).text.toString())
    }

    /**
     * Reloads the stored range through the overload that takes no search text. It does not touch
     * the loading indicator or the date label.
     */
    fun refreshData() {
        firstDate?.let { fd ->
            secondDate?.let { sd ->
                purchasePresenter.loadPurchasesList(goposOptions, fd, sd)
            }
        }
    }

    /**
     * models is the list that is displayed. setList and filter replace it wholesale and call
     * notifyDataSetChanged, while setData goes through DiffUtil.
     */
    inner class AdapterPurchaseHeadList constructor(private val diffCallback: DiffCallback) : RecyclerView.Adapter<ViewHolderPurchaseHeadList>() {
        var models: MutableList<Model> = ArrayList()
        var filteredModels: MutableList<Model> = ArrayList()

        override fun getItemCount(): Int { return models.size }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPurchaseHeadList {
            return ViewHolderPurchaseHeadList(LayoutInflater.from(parent.context).inflate(R.layout.item_head, parent, false))
        }

        /**
         * Each bind hands the group's current purchase list to the holder's own child adapter and
         * refreshes it, because recycled holders may still be showing another date's rows.
         */
        override fun onBindViewHolder(holder: ViewHolderPurchaseHeadList, position: Int) {
            models[position].let { model ->
                holder.adapterPurchaseChildList.lists = model.purchase
                // Only the last head row is marked, so only that group's child list gets the extra
                // trailing row.
                holder.adapterPurchaseChildList.isLastList = (position == models.size - 1)
                holder.adapterPurchaseChildList.notifyDataSetChanged()
                holder.itemView.findViewById<TextView>(R.id.tvLabel).text = util.getStrLongDate(model.date)
                holder.itemView.findViewById<TextView>(R.id.tvSubLabel).text = model.total.toRp(holder.itemView.context, true)
            }
        }


        /**
         * A non-null text filters pareantList, so each search starts again from the full loaded
         * list rather than narrowing the current models.
         */
        fun filter(text: String?) {
            // Each Model.filter first restores that model's purchases from temp and then keeps
            // only matching suppliers. Groups with no match are dropped. A group's total keeps the
            // value it was loaded with.
            text?.let {
                val filteredModel : MutableList<Model> = ArrayList<Model>()
                pareantList.map {
                    if(it.filter(text)) filteredModel.add(it)
                }

                models = filteredModel
                notifyDataSetChanged()
            } ?: kotlin.run {
                // Filtering with null restores each model's purchases before the list is reset
                val filteredModel : MutableList<Model> = ArrayList<Model>()
                models.map {
                    if(it.filter(text)) filteredModel.add(it)
                }

                models = filteredModel
                // The shown list becomes a copy of pareantList again, holding the same Model
                // objects whose purchases were just restored.
                models = ArrayList<Model>(pareantList)
                notifyDataSetChanged()
            }
        }

        fun setData(newDatas: MutableList<Model>) {
            calculateDiff(newDatas)
        }

        /**
         * diffCallback gets the old and new lists before the diff is computed, and models is
         * swapped before dispatchUpdatesTo, so the rebinds it triggers read the new data. Rows are
         * matched through Model.equals, which compares only the date.
         */
        private fun calculateDiff(newDatas: MutableList<Model>) {
            diffCallback.setList(models, newDatas)
            val result = DiffUtil.calculateDiff(diffCallback)
            models = newDatas
            result.dispatchUpdatesTo(this)
        }
    }

    /**
     * Each head holder builds its child RecyclerView, layout manager and adapter once, and reuses
     * them across binds.
     */
    inner class ViewHolderPurchaseHeadList(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var linearLayoutManager: LinearLayoutManager
        var adapterPurchaseChildList : AdapterPurchaseChildList
        init {
            linearLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
            adapterPurchaseChildList = AdapterPurchaseChildList()
            itemView.findViewById<RecyclerView>(R.id.recyclerViewChild).apply {
                layoutManager = linearLayoutManager
                adapter = adapterPurchaseChildList
            }
        }
    }

    inner class AdapterPurchaseChildList: RecyclerView.Adapter<ViewHolderPurchaseChildList>() {
        var lists: List<Purchase> = ArrayList()
        var isLastList : Boolean = false
        /**
         * The last group reports one extra row. For example, 3 purchases give 4 rows, and position
         * 3 goes to the trailing branch in onBindViewHolder.
         */
        override fun getItemCount(): Int { return if (!isLastList) lists.size else lists.size+1 }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPurchaseChildList {
            return ViewHolderPurchaseChildList(LayoutInflater.from(parent.context).inflate(R.layout.item_history_list, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolderPurchaseChildList, position: Int) {
            // Visibility is reset on every bind because holders are recycled between real rows and
            // the trailing row.
            holder.itemView.apply {
                findViewById<LinearLayout>(R.id.llCostomer).visible()
                findViewById<LinearLayout>(R.id.llTable).gone()
                findViewById<LinearLayout>(R.id.llDriver).gone()
                findViewById<LinearLayout>(R.id.llPemesan).gone()

                if (position < lists.size) {
                    findViewById<TextView>(R.id.tvPrice).visible()
                    findViewById<TextView>(R.id.tvTime).visible()
                    findViewById<TextView>(R.id.teksCustomer).text = "Supplier : "
                    lists[position].apply {
                        findViewById<TextView>(R.id.tvCustomer).text = SupplierName
                        findViewById<TextView>(R.id.tvTime).text = PurchaseTime
                        findViewById<TextView>(R.id.tvPrice).text = Total.toRp(context, true)

                        // A tap passes the bound Purchase (this@apply) to the presenter's
                        // loadData.
                        findViewById<LinearLayout>(R.id.container).setOnClickListener {
                            Log.d("logd", "onclick : container")
                            purchasePresenter.loadData(goposOptions, this@apply)
                        }
                    }
                } else {
                    // Extra trailing row on the last group
                    findViewById<LinearLayout>(R.id.llCostomer).gone()
                    findViewById<TextView>(R.id.tvPrice).gone()
                    findViewById<TextView>(R.id.tvTime).gone()
                }
            }
        }
    }

    inner class ViewHolderPurchaseChildList(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val diffCallback: DiffCallback = DiffCallback()

    /**
     * temp keeps the purchases the model was built with, so every filter call starts again from
     * the full list. equals is overridden to compare date only.
     */
    data class Model constructor(var date: String, var total: Double, var purchase: List<Purchase>) {
        var temp : MutableList<Purchase> = ArrayList()
        init {
            temp = purchase.toMutableList()
        }
        override fun equals(other: Any?): Boolean {
            if(other is Model) {
                return other.date == date
            }
            return false
        }

        /**
         * Matching is a case-insensitive substring test on SupplierName using the default locale.
         * With non-null text the result is true only if at least one purchase matches; empty text
         * matches every supplier. With null, the full list is restored and the result is true.
         */
        fun filter(text: String?): Boolean {
            var checked = false
            text?.let {
                purchase = temp.toMutableList()
                var list = mutableListOf<Purchase>()

                purchase.map {
                    if(it.SupplierName.lowercase(Locale.getDefault()).contains(text.lowercase(Locale.getDefault()))) {
                        list.add(it!!)
                    }
                }

                purchase = list
                checked = !purchase.isEmpty()
            } ?: kotlin.run {
                purchase = temp.toMutableList()
                checked = true
            }

            return checked
        }
    }

    /**
     * Holds the full unfiltered result of the last setList, which is the source for every non-null
     * search.
     */
    var pareantList : MutableList<Model> = mutableListOf<Model>()
    var filterList : MutableList<Model> = mutableListOf<Model>()
    /**
     * Both branches keep a copy in pareantList but give the adapter the list instance itself. An
     * empty result hides the date label and footer and shows the empty layout; a non-empty one
     * reverses that.
     */
    override fun setList(list: MutableList<Model>) {
        if(list.isEmpty()) {
            pareantList = list.toMutableList()
            adapterPurchaseHeadList.models = list
            adapterPurchaseHeadList.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.tvDate)?.invisible()
            requireView().findViewById<LinearLayout>(R.id.llFooterPurchase)?.gone()
            emptyLayout?.show()
        } else {
            pareantList = list.toMutableList()
            adapterPurchaseHeadList.models = list
            adapterPurchaseHeadList.notifyDataSetChanged()
            requireView().findViewById<TextView>(R.id.tvDate)?.visible()
            requireView().findViewById<LinearLayout>(R.id.llFooterPurchase)?.visible()
            emptyLayout?.hide()
        }
    }

    override fun addPurchaseToList(purchase: Purchase) {
        TODO("not implemented")
    }

    /**
     * Passes the loaded purchase on as a sale to StokInterface and then hides the left pane.
     */
    override fun setPurchase(purchase: Purchase) {
        stokInterface.setSale(purchase)
        stokInterface.hideLeft()
    }

    fun setCashDownPayment(v: Double) {
    }

    fun setBankDownPayment(v: Double) {
    }

    override fun setLoading(isShow: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibleIf(isShow)
    }

    override fun setError(message: String) {
        // Messages containing these connection or parsing fragments become a generic "check your
        // internet connection" alert; any other message is shown as it is.
        if (message.contains("Failed to connect") || message.contains("Unable to resolve") || message.contains("Use JsonReader.setLenient(true)")) {
            util.Alert(context, "Silahkan cek koneksi internet anda lalu coba lagi")
        } else {
            util.Alert(context, message)
        }
    }

    override fun checkDeleteData(transactionId: Int, devNo: Int) {
    }

    /**
     * Ignores name and value; any purchase broadcast reloads the current range.
     */
    override fun onDataUpdate(name: String?, value: String?) {
        refreshData()
    }

    override fun onDataUpdateWithIntent(name: String?, intent: Intent?) {
    }

    override fun applyRestriction(user: User?) {
        user?.let {
            // Purchasing stays allowed only if the user's AllowPembelian flag and the
            // PurchaseModule option are both true. A null user leaves allowPurchase unchanged.
            allowPurchase = user!!.AllowPembelian.toBoolean() && goposOptions.PurchaseModule
            if (!allowPurchase) {
                // requireView throws if the view does not exist yet; that exception is sent to
                // Crashlytics instead of crashing, and initProperties hides the layout later.
                try {
                    requireView().findViewById<RelativeLayout>(R.id.rootPurchase).gone()
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
    }

    /**
     * Unregisters the receiver that initProperties registered.
     */
    override fun destroy() {
        context?.unregisterReceiver(dataUpdateEvent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view that initInjection attached, so the presenter no longer calls back
        // into this fragment.
        purchasePresenter.detachView()
    }

    enum class MODE {
        _PAYMENT, _DOWNPAYMENT;
    }

    var mode = MODE._PAYMENT
}
