/*
 * Lists the label strings shown under one receipt row, and every label click reports the purchase
 * item that owns the row. The parent adapter sets datas, purchaseItemDetail and mInterface on each
 * bind, so a click reports whichever item was bound last.
 */
package com.brinolia.nuta.feature.stock.purchase

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.PurchaseItemDetail
import com.brinolia.nuta.feature.stock.StokFragment
import com.brinolia.nuta.utils.NutaOnClickListener

@SuppressLint("NotifyDataSetChanged")
class AdapterReceiptSubPurchase : RecyclerView.Adapter<ViewHolderReceiptSubPurchase>() {

    var datas: ArrayList<String> = ArrayList()
    /**
     * The item that all labels belong to; clicks do nothing while it is null.
     */
    var purchaseItemDetail: PurchaseItemDetail? =null
    var mInterface : AdapterReceiptPurchase.AdapterReceiptPurchaseInterface? = null


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolderReceiptSubPurchase {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_receipt_sub, viewGroup, false)
        val holder = ViewHolderReceiptSubPurchase(view)
        holder.itemView.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // As in the parent list, clicks are reported only in WRITE view mode.
                if(ReceiptPurchaseFragment.viewMode == StokFragment.MODE.WRITE) {
                    purchaseItemDetail?.let { mInterface?.onSelect(it) }
                }
            }
        })
        return holder
    }

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onBindViewHolder(holder: ViewHolderReceiptSubPurchase, i: Int) {
        val label=datas[i]
        holder.itemView.findViewById<TextView>(R.id.tvLabel).text=label
    }
}
