/*
 * Shows a list of activation orders, each row with total, dates, status, invoice id and payment
 * info, and on tablets a nested list of the order's items through ItemHistoryActivationAdapter.
 * setDataTab stores the full list and the visible list. filterDataTab rebuilds the visible list
 * from the full one by matching item names. Binding and item count read only the visible list.
 * setDataTab must run before the list is laid out or filtered, since both fields are lateinit, and
 * a tap on a row hands its order to itemOnClickTab.
 */
package com.brinolia.nuta.feature.activation.adapter.historyactivation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.network.DetailHistoryActivation
import com.brinolia.nuta.utils.util
import java.util.Locale

class HistoryActivationAdapter(
    val isTablet: Boolean,
    val itemOnClickTab: (DetailHistoryActivation) -> Unit,
) : RecyclerView.Adapter<HistoryActivationAdapter.ViewHolder>() {
    /**
     * Full, unfiltered source list; each search starts again from it, so successive searches never
     * narrow an already narrowed result.
     */
    private lateinit var dataDetail: List<DetailHistoryActivation>
    /**
     * Rows actually shown; getItemCount and onBindViewHolder both index into this list.
     */
    private lateinit var filteredDataTab: MutableList<DetailHistoryActivation>

    fun setDataTab(listData: List<DetailHistoryActivation>) {
        dataDetail = listData
        // Both fields point at the same list here; filterDataTab later replaces filteredDataTab
        // with a fresh ArrayList, so its additions leave dataDetail untouched.
        filteredDataTab = listData as MutableList<DetailHistoryActivation>
    }

    fun filterDataTab(s: String) {
        // A new list on each call discards the previous result before refilling it.
        filteredDataTab = ArrayList()
        if (s == "") {
            filteredDataTab.addAll(dataDetail)
        } else {
            // An order is kept when any of its items' feature_item_name contains the query,
            // ignoring case; e.g. "meja" keeps an order holding "Manajemen Meja".
            for (i in dataDetail) {
                for (a in i.activation_order_items) {
                    if (a.feature_item_name.lowercase(Locale.ROOT)
                            .contains(s.lowercase(Locale.ROOT))
                    ) {
                        filteredDataTab.add(i)
                        // Stopping at the first matching item adds an order only once, even when
                        // several of its items match.
                        break
                    }
                }
            }
        }
        // Full refresh, since any number of rows may have been removed or restored.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_history_activation, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val current = filteredDataTab[position]
        with(holder) {
            with(itemView) {
                // Tablet and phone layouts use different view ids, so each branch fills its own
                // set; the ?. calls skip views the inflated layout does not have.
                if (isTablet) {
                    findViewById<TextView>(R.id.tvTotal)?.text = current.total.toDouble().toRp(context, true)

                    if (current.payment_date != null) {
                        findViewById<TextView>(R.id.tvDatePaid)?.text = util.formatStrDateToIndonesia(
                            current.payment_date!!
                        )
                    } else {
                        findViewById<TextView>(R.id.tvDatePaid)?.text = ""
                    }

                    findViewById<TextView>(R.id.tvCaraPembayaran)?.text =
                        "${current.activated_by} - ${current.payment_method}"

                    // Status follows payment_date alone: set means "Terbayar", null means
                    // "Menunggu Pembayaran".
                    if (current.payment_date != null) {
                        findViewById<TextView>(R.id.tvStatus).text = "Terbayar"
                    } else {
                        findViewById<TextView>(R.id.tvStatus).text = "Menunggu Pembayaran"
                    }

                    findViewById<TextView>(R.id.tvInvoiceDate)?.text = util.formatStrDateToIndonesia(
                        current.order_date
                    )
                    findViewById<TextView>(R.id.tvInvoice)?.text = current.order_id

                    // The nested list gets a new layout manager and adapter on every bind, because
                    // a recycled holder may still hold another order's items.
                    findViewById<RecyclerView>(R.id.rvItemHistoryActivation)?.apply {
                        layoutManager = LinearLayoutManager(context)
                        adapter = ItemHistoryActivationAdapter(
                            current.activation_order_items, isTablet
                        )
                    }
                    findViewById<View>(R.id.vDivider)?.apply {
                        // Divider is hidden only under the last visible row; with three rows,
                        // positions 0 and 1 show it and position 2 hides it.
                        visibleIf(position != itemCount - 1)
                    }
                } else {
                    findViewById<TextView>(R.id.tvTotalPrice)?.text = current.total.toDouble().toRp(context, true)
                    // On phones the date field shows order_date, but only once payment_date is
                    // set; unpaid orders show an empty date.
                    if (current.payment_date != null){
                        findViewById<TextView>(R.id.tvDateInvoice)?.text = util.formatStrDateToIndonesia(
                            current.order_date
                        )
                        findViewById<TextView>(R.id.tvStatus).text = "Terbayar"
                    } else {
                        findViewById<TextView>(R.id.tvDateInvoice)?.text = ""
                        findViewById<TextView>(R.id.tvStatus).text = "Menunggu Pembayaran"
                    }
                    findViewById<TextView>(R.id.tvInvoice)?.text = current.order_id
                    findViewById<TextView>(R.id.tvPaymentMethod)?.text = current.payment_method
                }
                // Listener is reset on each bind so a recycled row reports the order it now shows
                // rather than an earlier one.
                setOnClickListener {
                    itemOnClickTab(current)
                }
            }
        }
    }

    override fun getItemCount(): Int = filteredDataTab.size
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
