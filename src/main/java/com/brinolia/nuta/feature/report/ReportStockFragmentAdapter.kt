/*
 * RecyclerView adapter that shows stock rows, each row giving an item name, a quantity and a unit
 * in three text views. Its rows come from the public datas list. Nothing here calls a notify
 * method, so whoever replaces or edits datas must refresh the list themselves.
 */
package com.brinolia.nuta.feature.report

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.model.JsonModel.DataStok

import java.util.ArrayList

class ReportStockFragmentAdapter : RecyclerView.Adapter<ReportStockFragmentAdapter.MyViewHolder>() {

    /**
     * Replacing or mutating this list does not redraw anything until the adapter is notified.
     */
    var datas = ArrayList<DataStok>()

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_report_stock, parent, false)
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView.
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Inside the nested apply blocks, plain names resolve to the View, so this@row points to
        // the DataStok row.
        datas[position].apply row@{
            holder.itemView.apply {
                // The views are looked up again on every bind, because the holder keeps no
                // references to them.
                findViewById<TextView>(R.id.tvItem).text = this@row.item
                findViewById<TextView>(R.id.tvQty).text = this@row.qty
                findViewById<TextView>(R.id.tvSatuan).text = this@row.satuan
            }
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
