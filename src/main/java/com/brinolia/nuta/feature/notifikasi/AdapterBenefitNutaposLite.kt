/*
 * A RecyclerView adapter that shows one row per string in datas, inflating a layout whose TextView
 * receives that string. Each row is set up once in onCreateViewHolder and filled in
 * onBindViewHolder.
 */
package com.brinolia.nuta.feature.notifikasi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R

class AdapterBenefitNutaposLite(var datas : List<String>) :
    RecyclerView.Adapter<AdapterBenefitNutaposLite.MyViewHolder>() {
    override fun getItemCount(): Int = datas.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_row_nutapos_lite_benefit, parent, false
        )
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val data = datas[position]
        // The TextView is looked up on every bind because MyViewHolder keeps no references to its
        // views.
        holder.itemView.findViewById<TextView>(R.id.tvBenefitDesc).text = data
    }

    class MyViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

}
