/*
 * Displays exactly one row of summary texts: date, omzet, diskon, pajak and pembulatan. It also
 * controls the visibility of one LinearLayout. Each setter stores its value, writes it straight
 * into the remembered row view if there is one, and then calls notifyItemChanged(0) so the next
 * bind rewrites every text from the stored fields. onBindViewHolder records the bound view in
 * itemViews1, and the setters and showPembulatanView use that reference. Until showPembulatanView
 * is called, binding leaves the layout's visibility as inflated.
 */
package com.brinolia.nuta.feature.closeoutlet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.extension.visibleIf

/**
 * A single-row header whose texts are pushed straight into the bound view, and written again by
 * onBindViewHolder from the stored values.
 */
class HeaderItemSummarized : RecyclerView.Adapter<HeaderItemSummarized.MyViewHolder>() {

    /**
     * Null until row 0 is first bound; setters called before then only store the value, which the
     * bind then shows.
     */
    var itemViews1: View? = null

    /**
     * Null means no choice has been made yet. Only true or false makes the bind change the
     * layout's visibility.
     */
    private var pembulatanVisible: Boolean? = null


    var date: String = ""
        set(values) {
            field = values
            itemViews1?.let { tv ->
                tv.findViewById<TextView>(R.id.tvDate)?.let {
                    it.text = values
                }
            }
            // The direct write updates a view that is already on screen at once. The rebind that
            // follows writes the same stored value, so both paths agree. The other setters follow
            // the same order.
            notifyItemChanged(0)
        }
    var omzet: String = ""
        set(values) {
            field = values
            itemViews1?.let { tv ->
                tv.findViewById<TextView>(R.id.tvTotalOmset)?.let {
                    it.text = values
                }
            }
            notifyItemChanged(0)
        }
    var diskon: String = ""
        set(values) {
            field = values
            itemViews1?.let { tv ->
                tv.findViewById<TextView>(R.id.tvTotalDiskon)?.let {
                    it.text = values
                }
            }
            notifyItemChanged(0)
        }
    var pajak: String = ""
        set(values) {
            field = values
            itemViews1?.let { tv ->
                tv.findViewById<TextView>(R.id.tvTotalPajak)?.let {
                    it.text = values
                }
            }
            notifyItemChanged(0)
        }
    var pembulatan: String = ""
        set(values) {
            field = values
            itemViews1?.let { tv ->
                tv.findViewById<TextView>(R.id.tvTotalPembulatan)?.let {
                    it.text = values
                }
            }
            notifyItemChanged(0)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.header_item_summarized, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Because getItemCount is always 1, position here is always 0. The reference is replaced
        // on every bind, so after recycling it points to the most recently bound view.
        if (position == 0) itemViews1 = holder.itemView
        holder.itemView.findViewById<TextView>(R.id.tvDate)?.text = date
        holder.itemView.findViewById<TextView>(R.id.tvTotalOmset)?.text = omzet
        holder.itemView.findViewById<TextView>(R.id.tvTotalDiskon)?.text = diskon
        holder.itemView.findViewById<TextView>(R.id.tvTotalPajak)?.text = pajak
        holder.itemView.findViewById<TextView>(R.id.tvTotalPembulatan)?.text = pembulatan
        // When the flag is still null, the layout keeps whatever visibility it already has.
        pembulatanVisible?.let { visible ->
            holder.itemView.findViewById<LinearLayout>(R.id.llDiskonPajakPembulatan)?.visibleIf(visible)
        }
    }

    /**
     * Stores the condition; if the header has not been bound yet it is applied at bind.
     */
    fun showPembulatanView(condition: Boolean) {
        pembulatanVisible = condition
        // Unlike the setters, this does not call notifyItemChanged. A row that has not been
        // remembered yet picks up the flag at its next bind.
        itemViews1?.let {
            it.findViewById<LinearLayout>(R.id.llDiskonPajakPembulatan)?.visibleIf(condition)
        }
    }

    /**
     * The count is fixed at one, so the header row appears even while every text is still empty.
     */
    override fun getItemCount() = 1

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
