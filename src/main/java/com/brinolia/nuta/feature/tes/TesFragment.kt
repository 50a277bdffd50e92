/*
 * Shows sale items as a receipt-style list, where two buttons each add a fixed master item and log
 * how long the add took. An added item is appended to the adapter's own list, and the fragment
 * then sends an insert or a change notice depending on whether the row count grew. The outer
 * adapter pads the list with blank rows up to a minimum count. Each filled row hosts a nested list
 * of text lines built from the item's variant, modifiers, discount and note. Taps on a row or on
 * any of its nested lines report the same item to one selection interface, which the fragment sets
 * to a no-op.
 */
package com.brinolia.nuta.feature.tes

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

class TesFragment : BaseFragment() {

    lateinit var adapterReciept: AdapterReciept
    lateinit var layoutManagerStruk: LinearLayoutManager

    override fun initLayout(): Int {
        return R.layout.activity_tes
    }

    /**
     * Uses requireView(), so it must run after the fragment's view exists; otherwise requireView()
     * throws.
     */
    override fun initProperties(view: View) {
        requireView().findViewById<Button>(R.id.btnCustomer).setOnClickListener(object :
            NutaOnClickListener(false) {
            override fun onSingleClick(v: View?) {
                // The elapsed nanoseconds are divided by 1,000,000, so the logged value is whole
                // milliseconds. For example, 2,500,000 ns logs "2".
                val s = System.nanoTime()
                addItem(SaleItemDetail(MasterItem.getItemByIDAndDevice(context, 1, 1), context))
                Log.e("AddItem", ((System.nanoTime() - s) / 1000000).toString())
            }
        })

        // Does the same work as the customer button, but uses a plain View.OnClickListener instead
        // of NutaOnClickListener.
        requireView().findViewById<Button>(R.id.btnTable).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                val s = System.nanoTime()
                addItem(SaleItemDetail(MasterItem.getItemByIDAndDevice(context, 1, 1), context))
                Log.e("AddItem", ((System.nanoTime() - s) / 1000000).toString())
            }
        })
        adapterReciept = AdapterReciept()
        adapterReciept.setInterface(object : AdapterReciept.AdapterRecieptInterface {
            override fun onSelect(s: SaleItemDetail) {}
        })
        layoutManagerStruk = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .setLayoutManager(layoutManagerStruk)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setAdapter(adapterReciept)
    }

    /**
     * count is the real data size before the append, which is also the index the new item lands
     * at. itemCount is never below the padded minimum. With 3 items, itemCount stays 11 after the
     * add, so the blank row at index 3 is changed in place. With 11 items, itemCount goes from 11
     * to 12, so row 11 is inserted.
     */
    fun addItem(saleItemDetail: SaleItemDetail) {
        val scrollPosition = adapterReciept.count
        val oldRowCount = adapterReciept.itemCount
        // Adds through the list reference the adapter exposes. If that list is null, nothing is
        // added, but a change notice is still sent.
        adapterReciept.getDatas()?.add(saleItemDetail)
        if (adapterReciept.itemCount > oldRowCount)
            adapterReciept.notifyItemInserted(scrollPosition)
        else
            adapterReciept.notifyItemChanged(scrollPosition)
    }

    class AdapterReciept() : RecyclerView.Adapter<ViewHolderReciept>() {
        private lateinit var context: Context
        /**
         * The same list is read by count, getItemCount and onBindViewHolder, and it is mutated
         * directly by TesFragment.addItem.
         */
        private var datas: ArrayList<SaleItemDetail>? = arrayListOf()
        private var mInterface: AdapterRecieptInterface? = null
        /**
         * Holds the item view of the most recently bound row, whether filled or blank.
         */
        var lastView: View? = null
            private set
        private var selectedAdd = -1
        /**
         * The minimum number of rows getItemCount reports, so an empty receipt still shows 11
         * blank lines.
         */
        private var defaultRowCount = 11
        interface AdapterRecieptInterface {
            fun onSelect(s: SaleItemDetail)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderReciept {
            // Captured here and later used by toRp in onBindViewHolder. RecyclerView creates a
            // holder before binding it, so the field is set before that use.
            context = parent.getContext()
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_receipt, parent, false)
            return ViewHolderReciept(view)
        }

        /**
         * A null argument is ignored and the current list is kept. Otherwise the caller's list
         * becomes the adapter's list, and the whole list is redrawn.
         */
        fun setDatas(sals: ArrayList<SaleItemDetail>?) {
            if (sals == null) return
            datas = sals
            notifyDataSetChanged()
        }

        fun getDatas(): ArrayList<SaleItemDetail>? {
            return datas
        }

        /**
         * Only removes the item from the list; no notify call is made, so the caller has to
         * trigger the redraw.
         */
        fun removeData(saleItemDetail: SaleItemDetail) {
            datas?.remove(saleItemDetail)
        }

        fun setInterface(mInterface: AdapterRecieptInterface) {
            this.mInterface = mInterface
        }

        /**
         * The real number of items, unlike getItemCount, which includes padding. It is 0 when the
         * list is null.
         */
        val count: Int
            get() = if (datas != null) datas!!.size else 0

        // Always shows at least defaultRowCount rows; rows past the data are blank
        override fun getItemCount(): Int {
            val size = if (datas != null) datas!!.size else 0
            if (size < defaultRowCount) return defaultRowCount
            return size
        }

        /**
         * Positions below the data size show an item; the rest are padding rows.
         */
        override fun onBindViewHolder(holder: ViewHolderReciept, position: Int) {
            if (position < datas!!.size) {
                val currentDatas: SaleItemDetail? =
                    if (datas != null) datas!![position] else null

                if (currentDatas != null) {
                    holder.itemView.findViewById<TextView>(R.id.tvItemName)
                        .setText(currentDatas!!.ItemName)
                    holder.itemView.findViewById<TextView>(R.id.tvNo)
                        .setText(currentDatas.Quantity.toInt().toString())
                    holder.itemView.findViewById<TextView>(R.id.tvPrice)
                        .setText(currentDatas.SubTotal.toRp(context, true))
                    holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewSub)
                        .setVisibility(View.VISIBLE)
                    // Lines are added in a fixed order: variant (if not empty), then one line per
                    // modifier, then discount, then note.
                    val modifierNames = ArrayList<String>()
                    if (!TextUtils.isEmpty(currentDatas.VarianName))
                        modifierNames.add(currentDatas.VarianName)
                    for (modifierName in currentDatas.Details_Modifier) {
                        var s = modifierName.ModifierName + " : "
                        // The choice quantity is only shown when it is above 1. For example,
                        // QtyChoice 2 gives "ModifierName : <formatted 2> ChoiceName", while
                        // QtyChoice 1 gives "ModifierName : ChoiceName".
                        if (modifierName.QtyChoice > 1) {
                            s += modifierName.QtyChoice.toRp(context, false)
                            s += " "
                        }
                        modifierNames.add(s + modifierName.ChoiceName)
                    }
                    if (currentDatas.Discount.length != 0)
                        // A percentage discount is shown as stored. Any other discount is first
                        // passed through util.formatStringOnTextChanged.
                        if (currentDatas.Discount.contains("%"))
                            modifierNames.add("Diskon ${currentDatas.Discount}")
                        else
                            modifierNames.add(
                                "Diskon ${
                                    util.formatStringOnTextChanged(
                                        context,
                                        currentDatas.Discount
                                    )
                                }"
                            )

                    if (currentDatas.Note.length != 0)
                        modifierNames.add("${currentDatas.Note}")

                    // The group label uses the tambahan_ke format with RepeatOrderNumber. It is
                    // shown only on a group header row whose number is above 0, and is hidden
                    // otherwise so a recycled view does not keep an old label.
                    if (currentDatas.RepeatOrderNumber > 0 && currentDatas.IsGroupHeader) {
                        holder.itemView.findViewById<TextView>(R.id.tvGroup)
                            .setVisibility(View.VISIBLE)
                        holder.itemView.findViewById<TextView>(R.id.tvGroup)
                            .setText(
                                String.format(
                                    holder.itemView.context.getString(R.string.tambahan_ke),
                                    currentDatas.RepeatOrderNumber
                                )
                            )
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvGroup)
                            .setVisibility(View.GONE)
                    }
                    // Each row holder owns one nested adapter, so rebinding replaces that
                    // adapter's lines and selection target and then redraws it.
                    holder.adapterRecieptSub.datas = modifierNames
                    holder.adapterRecieptSub.saleItemDetail = currentDatas
                    holder.adapterRecieptSub.mInterface = mInterface
                    holder.adapterRecieptSub.notifyDataSetChanged()

                    val item = currentDatas
                    holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                        override fun onSingleClick(v: View?) {
                            mInterface?.onSelect(item)
                        }
                    })
                }

            } else {
                // Recycled views may still hold a previous item's text, nested list and click
                // handler, so blank rows clear all of them.
                holder.itemView.findViewById<TextView>(R.id.tvGroup)
                    .setVisibility(View.GONE)
                holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewSub)
                    .setVisibility(View.GONE)
                holder.itemView.findViewById<TextView>(R.id.tvItemName)
                    .setText("")
                holder.itemView.findViewById<TextView>(R.id.tvNo)
                    .setText("")
                holder.itemView.findViewById<TextView>(R.id.tvPrice)
                    .setText("")
                holder.itemView.setOnClickListener(null)
            }

            lastView = holder.itemView
        }
    }

    class ViewHolderReciept(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Created once per row holder and reused for every item that holder later shows.
         */
        var adapterRecieptSub: AdapterRecieptSub = AdapterRecieptSub()
        var linearLayoutManager: LinearLayoutManager

        init {
            linearLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewSub)
                .setLayoutManager(linearLayoutManager)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewSub)
                .setAdapter(adapterRecieptSub)
        }
    }

    class ViewHolderRecieptSub(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Every line tap reports the parent SaleItemDetail, not the line text, so tapping a modifier
     * line selects the whole item.
     */
    class AdapterRecieptSub() : RecyclerView.Adapter<ViewHolderRecieptSub>() {
        var saleItemDetail: SaleItemDetail? = null
        var datas: ArrayList<String> = arrayListOf()
        var mInterface: AdapterReciept.AdapterRecieptInterface? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderRecieptSub {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_receipt_sub, parent, false)
            return ViewHolderRecieptSub(view)
        }

        override fun getItemCount(): Int {
            return datas.size
        }

        override fun onBindViewHolder(holder: ViewHolderRecieptSub, position: Int) {
            val currentDatas = datas[position]
            holder.itemView.findViewById<TextView>(R.id.tvLabel).setText(currentDatas)
            holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // Stays null until the outer adapter binds this holder to an item, so taps
                    // before that do nothing.
                    if (saleItemDetail != null) {
                        mInterface?.onSelect(saleItemDetail!!)
                    }

                }
            })

        }
    }

    override fun destroy() {
    }

    override fun initInjection(activity: BaseActivity) {
    }

}
