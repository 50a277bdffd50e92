/*
 * Shows Tax entries as RecyclerView rows with each tax's name and value; callers replace the whole
 * list through setDatas, which redraws every row.
 */
package com.brinolia.nuta.feature.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.Tax

class TaxAdapter : RecyclerView.Adapter<TaxAdapter.MyViewHolder>() {

	/**
	 * setDatas copies the entries in, so later changes to the caller's list do not show here.
	 */
	private var datas: MutableList<Tax> = mutableListOf()

	fun setDatas(list: List<Tax>) {
		datas.clear()
		datas.addAll(list)
		// A full refresh, because the new list may differ from the old one in size and order.
		notifyDataSetChanged()
	}

	override fun getItemCount(): Int = datas.size

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
		val itemView = LayoutInflater.from(parent.context)
			.inflate(R.layout.item_history_tax, parent, false)
		return MyViewHolder(itemView)
	}

	override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
		val item = datas[position]
		with(holder.itemView) {
			findViewById<TextView>(R.id.tvTaxName).text = item.TaxName
			findViewById<TextView>(R.id.tvTaxNominal).text = item.TaxValue
		}
	}

	class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
