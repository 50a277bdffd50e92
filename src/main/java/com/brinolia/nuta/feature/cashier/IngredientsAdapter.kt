/*
 * Shows a list of name strings, one single-text row per name. Setting names does not refresh the
 * list, so the caller must notify the adapter afterwards.
 */
package com.brinolia.nuta.feature.cashier

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Rows of ingredient names (one line each) for an item's detail on the cashier. */
class IngredientsAdapter : RecyclerView.Adapter<IngredientsAdapter.Holder>() {
    var names: List<String> = listOf()

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * The cast holds because the platform's simple_list_item_1 layout has a TextView as its root.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = names[position]
    }

    override fun getItemCount() = names.size
}
