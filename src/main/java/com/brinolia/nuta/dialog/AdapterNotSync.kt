/*
 * Shows a list of DataNotSync records, one row per entry, with the table name and a label joined
 * from count and type; for example, count 3 and type 'transaksi' give '3 transaksi'.
 */
package com.brinolia.nuta.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.DataNotSync
import kotlinx.android.synthetic.main.item_not_sync.view.*

class AdapterNotSync(private val listNotSync: List<DataNotSync>) : RecyclerView.Adapter<AdapterNotSync.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val movieView = inflater.inflate(R.layout.item_not_sync, parent, false)
        return ViewHolder(movieView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = listNotSync[position]

        holder.itemView.apply {
            val count = "${data.count} ${data.type}"

            tvName.text = data.tableName
            tvCount.text = count
        }
    }

    override fun getItemCount(): Int {
        return listNotSync.size
    }

    // The inner class ties each holder to its adapter instance but adds no fields.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
