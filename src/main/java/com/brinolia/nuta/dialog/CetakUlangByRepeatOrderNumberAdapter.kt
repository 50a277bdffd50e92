/*
 * Builds one reprint button per distinct RepeatOrderNumber found in a list of SaleItemDetail rows,
 * ordered from the highest number down. populateData must be called to fill the list, because
 * datas starts empty. Each call replaces the whole list and redraws it. Tapping a row's button
 * hands that row's CetakUlangByRepeatOrder, which carries the title, the number and the station,
 * to the onclick lambda given by the owner.
 */
package com.brinolia.nuta.dialog

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.SaleItemDetail
import kotlinx.android.synthetic.main.item_row_cetak_by_repeat_order.view.*

class CetakUlangByRepeatOrderNumberAdapter (val onclick: (CetakUlangByRepeatOrder) ->Unit) : RecyclerView.Adapter<CetakUlangByRepeatOrderNumberAdapter.MyViewHolder>() {

    var datas:MutableList<CetakUlangByRepeatOrder> = mutableListOf()

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return MyViewHolder(layoutInflater.inflate(R.layout.item_row_cetak_by_repeat_order, parent, false))
    }


    @SuppressLint("NotifyDataSetChanged")
    fun populateData(sid: List<SaleItemDetail>, station: String) {
        val distinctRepeatOrderNumbers = HashSet<Int>()

        // HashSet.add returns false for a number already seen, so only the first item for each
        // number survives; for numbers [0, 1, 1, 2] this keeps three items.
        val distinctValues = sid.filter { distinctRepeatOrderNumbers.add(it.RepeatOrderNumber) }

        // Continuing the example, the order becomes 2, 1, 0, so the latest additional order is
        // listed first.
        val sortedValues = distinctValues.sortedByDescending { it.RepeatOrderNumber }

        datas = sortedValues.map {
            // Number 0 gets a fixed title, and every other number gets a title with the number in
            // it. The station string is copied unchanged into every row.
            if (it.RepeatOrderNumber == 0) {
                CetakUlangByRepeatOrder("Cetak Pesanan Awal", it.RepeatOrderNumber, station)
            } else {
                CetakUlangByRepeatOrder("Cetak Tambahan ke-${it.RepeatOrderNumber}", it.RepeatOrderNumber, station)
            }
        }.toMutableList()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = datas[position]
        holder.itemView.apply {
            btnCeteak.text = data.title
            // The listener captures this position's data, so a recycled holder is rebound with the
            // new row's data on the next bind.
            btnCeteak.setOnClickListener {
                onclick(data)
            }
        }
    }

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
