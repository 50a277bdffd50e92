/*
 * Binds a list of step strings into numbered rows of the item_alur layout, one row per string in
 * list order. Phone rows keep the circle and a line linking each step to the next. Tablet rows
 * drop both and show a plain black number instead.
 */
package com.brinolia.nuta.feature.activation.adapter.second

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.extension.visibleIf
import kotlinx.android.synthetic.main.item_alur.view.*

class AlurAdapter(val datas: List<String>, val isTablet: Boolean) : RecyclerView.Adapter<AlurAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_alur, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = datas[position]
        with(holder.itemView) {
            // Positions are 0-based, so the first string is shown as step 1.
            tvPosition.text = "${position + 1}"
            tvAlur.text = data
            // The connecting line is hidden on the last step and on tablets
            vLine.visibleIf(position != itemCount - 1 && !isTablet)

            if (isTablet) {
                vCircle.setBackgroundResource(R.color.transparent)
                // This overwrites the number set above, so on tablets position 2 shows "3."
                // instead of "3".
                tvPosition.text = "${position + 1}."
                tvPosition.setTextColor(Color.BLACK)
            }
        }
    }

    override fun getItemCount() = datas.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
