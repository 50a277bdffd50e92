/*
 * Shows a list of FinalDiscount rows in a RecyclerView, each one inflated from item_footer into a
 * ReceiptPhoneFragment.ViewHolderDiscount. setDatas swaps in a whole new list and redraws every
 * row, and onBindViewHolder fills in each row's name, currency and value.
 */
package com.brinolia.nuta.feature.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.feature.cashierphone.ReceiptPhoneFragment

class AdapterDiscount() : RecyclerView.Adapter<ReceiptPhoneFragment.ViewHolderDiscount>(){
    private var models: ArrayList<FinalDiscount> = ArrayList()

    /**
     * Keeps a reference to the caller's list, not a copy, so later changes to that list only show
     * after another notify call.
     */
    fun setDatas(l: ArrayList<FinalDiscount>){
        models = l
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        vg: ViewGroup,
        viewType: Int
    ): ReceiptPhoneFragment.ViewHolderDiscount {
        return ReceiptPhoneFragment.ViewHolderDiscount(LayoutInflater.from(vg.context).inflate(
            R.layout.item_footer, vg, false))
    }

    override fun getItemCount(): Int {
        return models.size
    }

    override fun onBindViewHolder(holder: ReceiptPhoneFragment.ViewHolderDiscount, p: Int) {
        val d = models[p]
        // Only rows whose name contains this text, ignoring case, show the currency unchanged;
        // every other row gets a leading minus, e.g. "X" becomes "-X".
        val currency = if (d.DiscountName.contains("Total Sebelum Diskon", true)){
            d.DiscountCurrency
        }else{
            "-"+d.DiscountCurrency
        }
        // The leading space keeps the value apart from the currency text.
        val v = " ${d.DiscountValue}"
        holder.itemView.findViewById<TextView>(R.id.tvName).text = d.DiscountName
        holder.itemView.findViewById<TextView>(R.id.tvCurrency).text = currency
        holder.itemView.findViewById<TextView>(R.id.tvValue).text = v
        // Safe call, so a row layout without llClear is skipped instead of throwing.
        holder.itemView.findViewById<LinearLayout>(R.id.llClear)?.visibility = View.GONE
    }

}
