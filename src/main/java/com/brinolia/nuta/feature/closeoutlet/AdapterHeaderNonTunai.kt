/*
 * Shows one header row per Detail entry, with a title built from its paymentName and its total
 * formatted by toRp. Each header also holds a nested RecyclerView that lists that entry's detail
 * items through AdapterCloseOutlet. Data enters only through setDatas, which replaces the whole
 * list and redraws every row.
 */
package com.brinolia.nuta.feature.closeoutlet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.Detail
import com.brinolia.nuta.extension.toRp

class AdapterHeaderNonTunai : RecyclerView.Adapter<AdapterHeaderNonTunai.ViewHolderHeaderAdapterNonTunai>() {

    private val detailsNontunai: ArrayList<Detail> = ArrayList()

    /**
     * The entries are copied into the adapter's own list. Later adds or removes on the caller's
     * list do not reach the adapter until setDatas is called again.
     */
    fun setDatas(datas: ArrayList<Detail>) {
        detailsNontunai.clear()
        detailsNontunai.addAll(datas)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderHeaderAdapterNonTunai {
        return ViewHolderHeaderAdapterNonTunai(
                LayoutInflater.from(parent.context).inflate(R.layout.item_header_nontunai_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolderHeaderAdapterNonTunai, position: Int) {
        // Every bind builds a new child adapter and a new layout manager, so a recycled header
        // never shows the previous row's children. The child adapter gets its own ArrayList copy
        // of the detail list.
        val adapterAdapterCloseOutlet = AdapterCloseOutlet(ArrayList(detailsNontunai[position].detail))
                .apply {
                    with(holder.itemView.findViewById<RecyclerView>(R.id.rvChildNontunai)) {
                        layoutManager = LinearLayoutManager(context)
                        adapter = this@apply
                    }
                }
        with(holder.itemView) {
            // For example, a paymentName of "QRIS" produces the title "• Pembayaran QRIS".
            findViewById<TextView>(R.id.tvTitleHeader).text = "• Pembayaran ${detailsNontunai[position].paymentName}"
            findViewById<TextView>(R.id.tvTotalHeader).text = detailsNontunai[position].total.toRp(holder.itemView.context, true)
        }
    }

    override fun getItemCount(): Int {
        return detailsNontunai.size
    }

    inner class ViewHolderHeaderAdapterNonTunai(itemView: View) : RecyclerView.ViewHolder(itemView)
}
