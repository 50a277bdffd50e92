/*
 * Collapses or restores a menu row and records its state under the holder's position in
 * AdapterMenu.listOfReportFragment as hidden#label or shown#label; nothing is recorded when that
 * map is null.
 */
package com.brinolia.nuta.customeview

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.extension.textToString

class MenuViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Row height captured at construction, restored by showView after hideView sets it to zero.
     */
    var h = itemView.layoutParams.height

    fun hideView() {
        AdapterMenu.listOfReportFragment?.put(
            position,
            "hidden#" + itemView.findViewById<TextView>(R.id.tvLabel).textToString()
        )
        itemView.visibility = View.GONE
        itemView.layoutParams.height = 0
    }

    fun showView() {
        AdapterMenu.listOfReportFragment?.put(
            position,
            "shown#" + itemView.findViewById<TextView>(R.id.tvLabel).textToString()
        )
        itemView.visibility = View.VISIBLE
        itemView.layoutParams.height = h
    }
}
