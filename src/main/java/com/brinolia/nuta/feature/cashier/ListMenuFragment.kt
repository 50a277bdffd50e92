/*
 * Holds an adapter for menu items that shows each item's name and takes the move and dismiss
 * callbacks of the app's touch-helper interface. A move swaps two rows and a dismiss removes one.
 * The adapter's items list is the only copy, and both the display and the edits use it. The
 * fragment itself adds nothing to the adapter.
 */
package com.brinolia.nuta.feature.cashier

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.utils.ItemTouchHelperAdapter
import java.util.Collections

/** A plain list of menu items whose rows can be dragged into a new order. */
class ListMenuFragment : Fragment() {

    class AdapterListItem : RecyclerView.Adapter<AdapterListItem.Holder>(), ItemTouchHelperAdapter {
        var items: MutableList<MasterItem> = mutableListOf()

        class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
        )

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.text.text = items[position].ItemName
        }

        override fun getItemCount() = items.size

        override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
            // The list changes before the notify so the moved rows rebind in the new order.
            // Returning true accepts the move.
            Collections.swap(items, fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
            return true
        }

        override fun onItemDismiss(position: Int) {
            // The position must be a valid index, because removeAt throws otherwise; the notify
            // then animates only that row away.
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }
}
