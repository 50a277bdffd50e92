/*
 * Shows purchase history rows in a RecyclerView, one item_history_customer row per
 * RptPeriodPurchase, with the item name, the formatted quantity and a subtotal prefixed by the
 * currency symbol. The rows come from the mutable datas field, and nothing here calls notify, so
 * callers that change it must refresh the adapter themselves.
 */
package com.brinolia.nuta.feature.supplier

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.RptPeriodPurchase
import com.brinolia.nuta.extension.invisible
import com.brinolia.nuta.utils.util
import java.util.ArrayList

class HistoryAdapter : RecyclerView.Adapter<HistoryViewHolder>() {

    /**
     * Read by both getItemCount and onBindViewHolder, so its size must match what is bound; it
     * starts empty, which gives zero rows.
     */
    var datas = ArrayList<RptPeriodPurchase>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_history_customer, parent, false)
        return HistoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val item = datas[position]
        with(holder.itemView) {
            // The sale ID view is hidden on every bind instead of being filled.
            findViewById<TextView>(R.id.txtSaleID).invisible()
            findViewById<TextView>(R.id.txtItemDetails).text = item.ItemName
            findViewById<TextView>(R.id.txtQty).text = util.formatDecimalToPrice(holder.itemView.context, item.Quantity)
            // The currency symbol resource is joined straight to the formatted amount with no
            // space between them.
            findViewById<TextView>(R.id.txtSaleSubTotal).text = holder.itemView.context.getString(R.string.simbol_uang) + util.formatDecimalToPrice(holder.itemView.context, item.SubTotal)

            findViewById<RelativeLayout>(R.id.rlContentRow).setOnClickListener {

            }
        }
    }

}
