/*
 * Screen that lists a customer's past sale lines in a RecyclerView. After injection attaches the
 * presenter, initProperties reads the customer ID and device number from the intent extras and
 * asks the presenter to load by them. setMasterCustomer forwards a customer to the presenter's
 * options-based load, and setItems replaces the adapter's rows. Rows flagged as group headers
 * additionally show the sale date, sale number and OpsiMakan above the line details.
 */
package com.brinolia.nuta.feature.customer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.MasterCustomer
import com.brinolia.nuta.dataclass.RptPeriodSales
import com.brinolia.nuta.dataclass.User
import com.brinolia.nuta.utils.util
import javax.inject.Inject

class HistoryCustomerActivity : BaseActivity(), HistoryCustomerPresenter.Interface {
    /**
     * Created in initProperties; because it is lateinit, touching it before then throws.
     */
    private lateinit var adapter: Adapter

    @Inject
    lateinit var historyCustomerPresenter: HistoryCustomerPresenter

    override fun initInjection() {
        activityComponent?.inject(this)
        // attachView needs the injected presenter, so it must come after inject; reading the
        // lateinit field earlier would throw.
        historyCustomerPresenter.attachView(this)
    }

    override fun initLayout() {
        setContentView(R.layout.activity_history_customer)
    }

    override fun initProperties() {
        adapter = Adapter()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewCustomerHistory)
        recyclerView.adapter = adapter

        // Both extras must be present, otherwise nothing is loaded and the list stays empty. The 0
        // defaults are never used, because presence is checked first.
        if (intent.hasExtra("id") && intent.hasExtra("devno")) {
            val customerId = intent.getIntExtra("id", 0)
            val deviceNo = intent.getIntExtra("devno", 0)
            historyCustomerPresenter.loadData(customerId, deviceNo)
        }
    }

    /**
     * Passes the received customer together with goposOptions to the presenter's other loadData
     * overload.
     */
    override fun setMasterCustomer(mi: MasterCustomer) {
        historyCustomerPresenter.loadData(goposOptions, mi)
    }

    /**
     * Replaces the whole list and redraws every row; there is no per-item diffing.
     */
    override fun setItems(t: ArrayList<RptPeriodSales>) {
        adapter.datas = t
        adapter.notifyDataSetChanged()
    }

    inner class Adapter : RecyclerView.Adapter<ViewHolder>() {
        /**
         * Starts empty, so getItemCount is 0 until setItems runs.
         */
        var datas = ArrayList<RptPeriodSales>()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_history_customer, parent, false)
            )
        }

        override fun getItemCount(): Int = datas.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val it = datas[position]
            // Header rows show the group header and divider. Every other row hides them
            // explicitly, which matters because a recycled view may still carry a previous
            // header's VISIBLE state.
            if (it.IsGroupHeader) {
                holder.itemView.findViewById<View>(R.id.rlGroupHeader).visibility = View.VISIBLE
                holder.itemView.findViewById<View>(R.id.garis2).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.txtGroupSaleDate).text =
                    it.SaleDateTime
                holder.itemView.findViewById<TextView>(R.id.txtGroupSaleNumber).text =
                    it.SaleNumber
                holder.itemView.findViewById<TextView>(R.id.txtOpsiMakanCustomer).text =
                    it.OpsiMakan
            } else {
                holder.itemView.findViewById<View>(R.id.rlGroupHeader).visibility = View.GONE
                holder.itemView.findViewById<View>(R.id.garis2).visibility = View.GONE
            }

            holder.itemView.findViewById<TextView>(R.id.txtSaleID).text =
                it.TransactionID.toString()
            holder.itemView.findViewById<TextView>(R.id.txtItemDetails)
                .text = it.ItemName
            holder.itemView.findViewById<TextView>(R.id.txtQty).text = util.formatDecimalToPrice(
                holder.itemView.context,
                it.Quantity
            )
            // A zero SubTotal shows a minus sign before the formatted UnitPrice instead. For
            // example, UnitPrice 5000 with SubTotal 0 shows the currency symbol, then "-", then
            // 5000 as formatted. Any non-zero SubTotal is shown as formatted.
            holder.itemView.findViewById<TextView>(R.id.txtSaleSubTotal)
                .text = if (it.SubTotal == 0.toDouble()) {
                holder.itemView.context.getString(R.string.simbol_uang) + "-" + util.formatDecimalToPrice(
                    holder.itemView.context,
                    it.UnitPrice
                )
            } else {
                holder.itemView.context.getString(R.string.simbol_uang) + util.formatDecimalToPrice(
                    holder.itemView.context,
                    it.SubTotal
                )
            }
            holder.itemView.findViewById<RelativeLayout>(R.id.rlContentRow).setOnClickListener {

            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun setError(message: String) {}

    override fun setMessage(message: String) {}

    override fun applyRestriction(user: User?) {}

    override fun destroy() {}

}
