/*
 * Shows a list of DetailX entries as rows, one per entry, each with the entry's accountName and
 * its total formatted by toRp. The list is given at construction and read directly by position.
 * The adapter has no method to replace that list.
 */
package com.brinolia.nuta.feature.closeoutlet

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.DetailX
import com.brinolia.nuta.extension.toRp

class AdapterCloseOutlet(val data:ArrayList<DetailX> = ArrayList<DetailX>() ): RecyclerView.Adapter<ViewHolderCloseOutlet>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCloseOutlet {
        return  ViewHolderCloseOutlet(
                LayoutInflater.from(parent.context).inflate(R.layout.item_close_outlet, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return  data.size
    }

    override fun onBindViewHolder(holder: ViewHolderCloseOutlet, position: Int) {
        with(holder){
            val detailX = data[position]
            itemView.findViewById<TextView>(R.id.tvItemName).text = detailX.accountName
            itemView.findViewById<TextView>(R.id.tvPrice).text = detailX.total.toRp(itemView.context, true)
            // Every bind writes the position and account name to the log at error level, so
            // scrolling a long list produces one log entry per row shown.
            Log.e("AdapterCloseOutletChild", position.toString()+ "\n" + detailX.accountName)
        }
    }
}
