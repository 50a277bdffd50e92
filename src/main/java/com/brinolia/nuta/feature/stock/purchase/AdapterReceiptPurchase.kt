/*
 * Shows purchase line items as a receipt list padded to at least twelve rows. Each filled row
 * shows name, quantity, subtotal and a nested list of discount and note labels. Touching a filled
 * row tints it while pressed, and a click in write mode sends that row's item to the listener from
 * setInterface. The same listener is handed to each nested adapter, so clicking a label reports
 * the same item. Assigning datas replaces the list and redraws it.
 */
package com.brinolia.nuta.feature.stock.purchase

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.PurchaseItemDetail
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.feature.stock.StokFragment
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

@SuppressLint("NotifyDataSetChanged")
class AdapterReceiptPurchase : RecyclerView.Adapter<ViewHolderReceiptPurchase>() {

    /**
     * Assigning null does nothing and keeps the current list; any non-null list replaces it and
     * redraws every row.
     */
    var datas: ArrayList<PurchaseItemDetail>? = ArrayList()
        set(sals){
            if (sals != null) {
                field = sals
                notifyDataSetChanged()
            }
        }
    /**
     * The item view bound most recently, returned by getLastView.
     */
    private var lastView: View? = null
    private var selectedAdd=-1

    private lateinit var context:Context
    /**
     * Minimum row count; shorter lists are padded with blank rows.
     */
    private var defaultRowCount = 12
    private var mInterface : AdapterReceiptPurchaseInterface? = null

    fun getLastView(): View? {
        return lastView
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolderReceiptPurchase {
        context=viewGroup.context
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_receipt, viewGroup, false)
        val holder = ViewHolderReceiptPurchase(view)
        // Highlight filled rows while pressed, clear the highlight when the touch ends
        holder.itemView.setOnTouchListener { p0, motionEvent ->
            if(holder.adapterPosition<(datas?.size?:0)) {
                if (motionEvent?.action == MotionEvent.ACTION_DOWN) {
                    p0?.setBackgroundColor(ContextCompat.getColor(context, R.color.gray))
                }
                if ((motionEvent?.action == MotionEvent.ACTION_OUTSIDE)
                    ||
                    (motionEvent?.action == MotionEvent.ACTION_UP)
                    ||
                    (motionEvent?.action == MotionEvent.ACTION_SCROLL)
                    ||
                    (motionEvent?.action == MotionEvent.ACTION_CANCEL)
                    ||
                    (motionEvent?.action == MotionEvent.ACTION_HOVER_EXIT)
                ) {
                    p0?.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            // Returning false leaves the touch unconsumed, so the click listener still receives
            // it.
            false
        }
        holder.itemView.setOnClickListener(object : NutaOnClickListener() {
            override fun onSingleClick(v: View?) {
                // Selection is reported only while the fragment's shared viewMode is WRITE.
                if(ReceiptPurchaseFragment.viewMode == StokFragment.MODE.WRITE) {
                    val position = holder.adapterPosition
                    // adapterPosition is -1 while the holder has no position, and padding rows lie
                    // past the end of datas, so both are skipped.
                    if (position >= 0 && position < (datas?.size ?: 0)) {
                        val data = datas?.get(position)
                        if (data != null) {
                            mInterface?.onSelect(data)
                        }
                    }
                }
            }
        })
        return holder
    }

    fun setInterface(mInterface: AdapterReceiptPurchaseInterface){
        this.mInterface=mInterface
    }

    /**
     * Counts real items only, unlike getItemCount, which includes padding rows.
     */
    fun getCount():Int{
        return datas?.size ?: 0
    }

    override fun getItemCount(): Int {
        val size = datas?.size ?: 0
        // E.g. 5 items give 12 rows, 7 of them blank; 20 items give 20 rows.
        return if (size < defaultRowCount) {
            defaultRowCount
        } else size
    }

    fun removeData(data: PurchaseItemDetail) {
        datas?.remove(data)
    }

    override fun onBindViewHolder(holder: ViewHolderReceiptPurchase, i: Int) {
        val tvGroupName =
            holder.itemView.findViewById<TextView>(R.id.tvGroup)
        tvGroupName.gone()
        // Positions below the data size show an item; the rest are padding rows.
        if (i < (datas?.size ?: 0)) {
            val item: PurchaseItemDetail? = datas?.get(i)
            if(item!=null){

                holder.itemView.findViewById<TextView>(R.id.tvItemName).text=item.ItemName
                holder.itemView.findViewById<TextView>(R.id.tvNo).text=
                    util.formatDecimalToPrice(holder.itemView.context, item.Quantity)
                holder.itemView.findViewById<TextView>(R.id.tvPrice).text=item.SubTotal.toRp(holder.itemView.context, true)

                val recyclerViewSub=holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewSub).apply {
                    visible()
                }

                val list: ArrayList<String> = ArrayList()

                // A discount containing % is shown as typed, e.g. "Diskon 10%"; any other value
                // goes through util.formatStringOnTextChanged first.
                if (item.Discount.isNotEmpty()) {
                    if(item.Discount.contains("%")){
                        list.add("Diskon "+item.Discount)
                    }else{
                        list.add("Diskon "+ util.formatStringOnTextChanged(holder.itemView.context, item.Discount))
                    }
                }

                if (item.Note.isNotEmpty()) {
                    list.add(item.Note)
                }


                // Each holder keeps its own nested adapter; a rebind replaces its labels, the item
                // its clicks report, and its listener.
                holder.adapterReceiptSubPurchase.apply {
                    datas = list
                    this.purchaseItemDetail = item
                    this.mInterface=this@AdapterReceiptPurchase.mInterface
                    notifyDataSetChanged()
                }
            }
        } else {
            // Padding rows are blanked because a recycled holder may still show an earlier item's
            // text and labels.
            holder.itemView.findViewById<TextView>(R.id.tvGroup)
                .gone()
            holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewSub)
                .gone()
            holder.itemView.findViewById<TextView>(R.id.tvItemName).text=""
            holder.itemView.findViewById<TextView>(R.id.tvNo).text=""
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text=""
        }
        lastView=holder.itemView
    }

    /**
     * Receives the item chosen from either a main row or one of its nested labels.
     */
    interface AdapterReceiptPurchaseInterface{
        fun onSelect(s:PurchaseItemDetail)
    }
}
