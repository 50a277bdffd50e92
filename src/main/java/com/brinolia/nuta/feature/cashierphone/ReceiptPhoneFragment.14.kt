package com.brinolia.nuta.feature.cashierphone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.FinalDiscount
import com.brinolia.nuta.dataclass.MasterOpsiMakan
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.dataclass.Tax
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.feature.cashier.ReceiptInterface
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

class ReceiptPhoneFragment : BaseFragment(), ReceiptInterface , InterfaceBackHandling {

    lateinit var adapterDiscount : AdapterDiscount

    private var s = SaleItemDetail()

    class ViewHolderReceiptSub(itemView: View): RecyclerView.ViewHolder(itemView)

    class AdapterReceiptSub : RecyclerView.Adapter<ViewHolderReceiptSub>() {

        var mInterface : AdapterReceipt.AdapterReceiptInterface? = null

        var saleItemDetail : SaleItemDetail? = null

        var datas : ArrayList<String> = ArrayList()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderReceiptSub {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_receipt_sub, parent, false)
            val holder = ViewHolderReceiptSub(view)

            // Set once at creation because every row of this adapter belongs to the same
            // saleItemDetail, so the click does not depend on position.
            holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // The negative-FreePromoID check dereferences saleItemDetail before the null
                    // check on the next branch, so a click with no item set throws here rather
                    // than doing nothing.
                    if(saleItemDetail!!.FreePromoID < 0){
                        util.Alert(v?.context, v?.context?.getString(R.string.cant_edit_free_item))
                    }else{
                        if (saleItemDetail != null)
                            mInterface?.onSelect(saleItemDetail!!)
                    }
                }
            })

            return holder
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderReceiptSub, position: Int) {
            val str = datas[position]
            holder.itemView.findViewById<TextView>(R.id.tvLabel).text = str
        }
    }

    class ViewHolderMetode(itemView: View): RecyclerView.ViewHolder(itemView)

    interface AdapterMetodeInterface {
        fun onClickMetode(masterOpsiMakan: MasterOpsiMakan)
    }

    class AdapterMetode : RecyclerView.Adapter<ViewHolderMetode>() {

        var adapterMetodeInterface: AdapterMetodeInterface? = null
        /**
         * Starts at 0, so the first row shows as selected before any tap.
         */
        var selectedPos = 0
        lateinit var view : View
        var datas : ArrayList<MasterOpsiMakan> = ArrayList()

        fun setListener(listener: AdapterMetodeInterface) {
            adapterMetodeInterface = listener
        }

        fun setList(datas : ArrayList<MasterOpsiMakan>){
            this.datas = datas
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderMetode {
            // Holds only the most recently inflated row; other rows are reached through their
            // holders.
            view = LayoutInflater.from(parent.context).inflate(R.layout.item_metode, parent, false)
            return ViewHolderMetode(view)
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderMetode, position: Int) {
            val data = datas[position]
            holder.itemView.findViewById<TextView>(R.id.tvLabel).text = data.NamaOpsiMakan

            // A new listener is set on each bind so the click reports the item of the current
            // binding, not the one the view was created for.
            holder.itemView.setOnClickListener(object : NutaOnClickListener(){
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    val prevSelected = selectedPos
                    // adapterPosition is read at click time, not the bound position, so the
                    // selection stays correct after rows move; it can be NO_POSITION while the row
                    // is being removed.
                    selectedPos = holder.adapterPosition
                    adapterMetodeInterface?.onClickMetode(data)
                    // Both the new and the previous position are refreshed so only one row keeps
                    // the selected state; when the same row is tapped twice both calls hit that
                    // row.
                    notifyItemChanged(selectedPos)
                    notifyItemChanged(prevSelected)
                }
            })

            // Selection is applied on every bind because views are recycled; a recycled row would
            // otherwise keep the selected state of its previous item.
            holder.itemView.findViewById<ConstraintLayout>(R.id.container).isSelected = (position == selectedPos)
        }
    }

    interface AdapterDiscountFooterListener {
        fun onItemDiscountFooterListener()
    }

    interface AdapterDiscountCallback {
        fun onRemoveDiscount(finalDiscount: FinalDiscount)
    }

    class ViewHolderDiscount(itemView: View): RecyclerView.ViewHolder(itemView)
    class AdapterDiscount : RecyclerView.Adapter<ViewHolderDiscount>() {
        private var models : ArrayList<FinalDiscount> = ArrayList()
        private var adapterDiscountFooterListener: AdapterDiscountFooterListener? = null
        var callback : AdapterDiscountCallback? = null

        fun setRemoveDiscountCallback(adapterDiscount: AdapterDiscountCallback){
            callback = adapterDiscount
        }

        fun setDatas(l : ArrayList<FinalDiscount>){
            // The caller's list is kept by reference, so later changes to it show only after
            // another notify call.
            models  = l
            notifyDataSetChanged()
        }

        fun setListener(listener: AdapterDiscountFooterListener) {
            adapterDiscountFooterListener = listener
        }

        override fun onCreateViewHolder(vg: ViewGroup, p1: Int): ViewHolderDiscount {
            val view = LayoutInflater.from(vg.context).inflate(R.layout.item_footer, vg, false)
            return ViewHolderDiscount(view)
        }

        override fun getItemCount(): Int {
            return models.size
        }

        override fun onBindViewHolder(holder: ViewHolderDiscount, p1: Int) {
            val m = models[p1]

            // Discounts are shown with a leading minus on the currency, e.g. "-Rp" followed by "
            // 5000".
            val currency = "-${m.DiscountCurrency}"
            val value = " ${m.DiscountValue}"

            holder.itemView.findViewById<TextView>(R.id.tvName).text = m.DiscountName
            holder.itemView.findViewById<TextView>(R.id.tvCurrency).text = currency
            holder.itemView.findViewById<TextView>(R.id.tvValue).text = value

            // The shared footer layout is reused by AdapterTax, which hides llClear; it is made
            // visible here on every bind so discount rows always show the remove control.
            holder.itemView.findViewById<LinearLayout>(R.id.llClear)?.visibility = View.VISIBLE

            // The listener captures m from this binding, so removal reports the discount currently
            // shown in the row.
            holder.itemView.findViewById<LinearLayout>(R.id.llClear)?.setOnClickListener(object :NutaOnClickListener(){
                override fun onSingleClick(v: View?) {
                    callback?.onRemoveDiscount(m)
                }
            })
        }
    }

    interface AdapterTaxFooterListener {
        fun onItemTaxFooterListener()
    }

    class ViewHolderTax(itemView: View): RecyclerView.ViewHolder(itemView)
    class AdapterTax : RecyclerView.Adapter<ViewHolderTax>() {
        private var adapterTaxFooterListener: AdapterTaxFooterListener? = null
        private var models : ArrayList<Tax> = ArrayList()

        fun setDatas(l : ArrayList<Tax>){
            models  = l
            notifyDataSetChanged()
        }

        fun setListener(listener: AdapterTaxFooterListener) {
            adapterTaxFooterListener = listener
        }

        override fun onCreateViewHolder(vg: ViewGroup, p1: Int): ViewHolderTax {
            val view = LayoutInflater.from(vg.context).inflate(R.layout.item_footer, vg, false)
            val holder = ViewHolderTax(view)
            // The listener is set once per created holder and does not depend on position, so
            // every tax row opens the same footer action.
            holder.itemView.setOnClickListener{
                adapterTaxFooterListener?.onItemTaxFooterListener()
            }
            return holder
        }

        override fun getItemCount(): Int {
            return models.size
        }

        override fun onBindViewHolder(holder: ViewHolderTax, p1: Int) {
            val m = models[p1]

            // Tax rows hide the remove control because the same footer layout carries it for
            // discounts.
            holder.itemView.findViewById<LinearLayout>(R.id.llClear)?.gone()

            holder.itemView.findViewById<TextView>(R.id.tvName).text = m.taxNameView
            holder.itemView.findViewById<TextView>(R.id.tvCurrency).text = m.TaxCurrency
            holder.itemView.findViewById<TextView>(R.id.tvValue).text = m.TaxValue
        }
    }


}
