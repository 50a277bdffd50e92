/*
 * Lists feature items as rows with a name, description, price and checkbox. When isBerlangganan is
 * true, the price shows the monthly rate with a per-month suffix; otherwise it shows the
 * per-transaction rate with a per-receipt suffix. Ticking a box writes the state back into the
 * item and reports it to the interface through addData or removeData. The more link hands the item
 * to onClickFitur.
 */
package com.brinolia.nuta.feature.akun

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.feature.activation.adapter.pembayaran.FiturTambahanAdapterInterface
import com.brinolia.nuta.network.FeatureItem

class StatusFeatureAdapter(
    val datas: List<FeatureItem>,
    val isBerlangganan: Boolean,
    val mContext: Context,
    val mInterface: FiturTambahanAdapterInterface
) :
    RecyclerView.Adapter<StatusFeatureAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_status_feature,
            parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = datas[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tvFiturName).text = item.name
        itemView.findViewById<TextView>(R.id.tvFiturDescription).text = item.fiturDescription
        if(isBerlangganan) {
            itemView.findViewById<TextView>(R.id.tvFiturPrice).text =
                item.price.toDouble().toRp(mContext, true) + " / Bulan"
        } else {
            itemView.findViewById<TextView>(R.id.tvFiturPrice).text =
                item.price_per_transaction.toDouble().toRp(mContext, true) + " / Nota"
        }
        // Clearing the old listener first stops a recycled row from reporting the previous item's
        // add or remove when isChecked is restored below.
        itemView.findViewById<CheckBox>(R.id.cbFitur).setOnCheckedChangeListener(null)
        itemView.findViewById<CheckBox>(R.id.cbFitur).isChecked = item.isChecked
        // Storing the state on the item lets a row that scrolls back into view show the same tick.
        itemView.findViewById<CheckBox>(R.id.cbFitur).setOnCheckedChangeListener { buttonView, isChecked ->
            item.isChecked = isChecked
            if (isChecked) {
                mInterface.addData(item)
            } else {
                mInterface.removeData(item)
            }
        }


        itemView.findViewById<TextView>(R.id.tvMore).setOnClickListener {
            mInterface.onClickFitur(item)
        }
    }
}
