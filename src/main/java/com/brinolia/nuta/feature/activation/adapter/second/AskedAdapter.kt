/*
 * Shows a list of Asked entries as expandable rows of the item_asked layout, one per entry.
 * Binding fills the title and the description and attaches a single-click listener to the title
 * bar. That listener flips a flag kept for the bound row, showing or hiding the description and
 * swapping the arrow icon between a down arrow and a right arrow.
 */
package com.brinolia.nuta.feature.activation.adapter.second

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.utils.NutaOnClickListener
import kotlinx.android.synthetic.main.item_asked.view.*

class AskedAdapter(val datas: List<Asked>) : RecyclerView.Adapter<AskedAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_asked, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = datas[position]
        // The flag is local to this bind call and is captured by the listener below. It starts
        // false each time a holder is rebound, so the next tap always takes the expand branch.
        var stateAsked = false
        with(holder.itemView) {
            tvTitle.text = data.title
            tvDescription.text = data.description

            // Toggles the description between expanded and collapsed
            rlTitle.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View) {
                    if (!stateAsked) {
                        tvDescription.visible()
                        stateAsked = true
                        btnArrowExpand.setImageResource(R.drawable.arrow_down_black)
                    } else {
                        tvDescription.gone()
                        stateAsked = false
                        btnArrowExpand.setImageResource(R.drawable.ic_arrow_right)
                    }
                }
            })
        }
    }

    override fun getItemCount() = datas.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
