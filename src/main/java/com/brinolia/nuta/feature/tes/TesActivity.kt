/*
 * A test screen whose button appends the item with ID 1 as a new receipt line in AdapterReciept.
 * AdapterReciept always reports at least defaultRowCount rows and draws blank filler rows past the
 * end of its list. For each real row it fills a nested list through AdapterRecieptSub with the
 * variant, modifiers, discount and note. A tap on a row or on any of its sub-lines passes that
 * row's SaleItemDetail to the registered AdapterRecieptInterface.
 */
package com.brinolia.nuta.feature.tes

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.dataclass.SaleItemDetail
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.util

class TesActivity : BaseActivity() {

    lateinit var adapterReciept: AdapterReciept

    override fun initLayout() {
        setTheme(if (isLandscape) R.style.AppTheme_ActivityDialog else R.style.AppTheme)
        needSetOrientation = (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
        setContentView(R.layout.activity_tes)
        if (isLandscape) {
            val displayMetrics = getMetrics()
            // In landscape the window is narrowed to 80% of the display width, so a display 1080
            // px wide gives a window 864 px wide.
            val width = (displayMetrics.widthPixels * 0.8).toInt()
            window.attributes.width = width
        }
    }

    override fun setError(message: String) {

    }

    override fun setMessage(message: String) {

    }

    override fun initProperties() {
        findViewById<Button>(R.id.btnCustomer).setOnClickListener(object : NutaOnClickListener(false) {
            override fun onSingleClick(v: View?) {
                val item = MasterItem.getItemByID(this@TesActivity, 1)
                val saleItemDetail = SaleItemDetail(item, this@TesActivity)
                addItem(saleItemDetail)
            }
        })

        adapterReciept = AdapterReciept()
        adapterReciept.setInterface(object : AdapterReciept.AdapterRecieptInterface {
            override fun onSelect(s: SaleItemDetail) {

            }
        })

    }

    fun addItem(saleItemDetail: SaleItemDetail) {
        // position is the index the new item takes. With 3 items, position is 3 and itemCount
        // stays 11 before and after, so row 3 is changed. With 11 items, itemCount grows from 11
        // to 12 and row 11 is inserted.
        val position = adapterReciept.count
        val oldRowCount = adapterReciept.itemCount
        adapterReciept.getDatas()?.add(saleItemDetail)
        // A blank filler row already sits at that index while the list has fewer than
        // defaultRowCount items; past that the row is new.
        if (adapterReciept.itemCount > oldRowCount)
            adapterReciept.notifyItemInserted(position)
        else
            adapterReciept.notifyItemChanged(position)
    }

    override fun initInjection() {

    }

    override fun destroy() {

    }


    class AdapterReciept :
        androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolderReciept>() {

        /**
         * Taken from the parent in onCreateViewHolder and used by toRp while binding, so it is set
         * before any bind runs.
         */
        private lateinit var context: Context
        /**
         * The view of whichever row was bound most recently, which after scrolling need not be the
         * bottom row.
         */
        private var lastView: View? = null
        private var datas: ArrayList<SaleItemDetail>? = ArrayList()
        private var selectedAdd: Int = -1
        private var mInterface: AdapterRecieptInterface? = null

        // Rows shown even when there are fewer items, left blank
        private var defaultRowCount = 11


        /**
         * A null list is ignored, so datas keeps its previous list and the adapter is not
         * refreshed.
         */
        fun setDatas(sals: ArrayList<SaleItemDetail>?) {
            sals?.let {
                this.datas = it
                notifyDataSetChanged()
            }
        }

        fun getDatas(): ArrayList<SaleItemDetail>? {
            return datas
        }

        /**
         * Removes the first equal element without notifying the adapter, so the rows change only
         * after a later notify.
         */
        fun removeData(saleItemDetail: SaleItemDetail) {
            datas?.let { sals ->
                sals.remove(saleItemDetail)
            }
        }

        fun getLastView(): View? {
            return lastView
        }

        fun setInterface(mInterface: AdapterRecieptInterface) {
            this.mInterface = mInterface
        }

        /**
         * Number of real items, unlike getItemCount, which also counts blank filler rows.
         */
        val count: Int
            get() = datas?.size ?: 0

        override fun getItemCount(): Int {
            val count = datas?.size ?: 0
            // Shows max(items, defaultRowCount): 4 items give 11 rows, and 15 items give 15.
            return if (count < defaultRowCount) defaultRowCount else count
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderReciept {
            context = parent.context
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_receipt, parent, false)
            return ViewHolderReciept(view)
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ViewHolderReciept, position: Int) {
            // Positions below the list size show an item, and the rest are fillers.
            if (position < datas!!.size) {
                val countSale = datas?.size
                val item = datas?.get(position)
                item?.let { item ->
                    holder.itemView.findViewById<TextView>(R.id.tvItemName).text = item.ItemName
                    holder.itemView.findViewById<TextView>(R.id.tvNo).text = "" + item.Quantity.toInt()
                    holder.itemView.findViewById<TextView>(R.id.tvPrice).text =
                        item.SubTotal.toRp(context, true)
                    holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewSub).visibility = View.VISIBLE
                    // Lines for the nested list, in order: the variant name if any, one line per
                    // modifier, the discount, then the note.
                    val smMenu = ArrayList<String>()
                    if (!TextUtils.isEmpty(item.VarianName)) {
                        smMenu.add(item.VarianName)
                    }
                    for (modifier in item.Details_Modifier) {
                        var modiLabel = modifier.ModifierName + " : "
                        // A choice count above 1 goes between the name and the choice, so
                        // QtyChoice 2 gives "ModifierName : 2 ChoiceName", with the 2 formatted by
                        // toRp(context, false).
                        if (modifier.QtyChoice > 1) modiLabel =
                            modiLabel + modifier.QtyChoice.toDouble().toRp(
                                context,
                                false
                            ) + " "
                        smMenu.add(modiLabel + modifier.ChoiceName)
                    }
                    if (item.Discount.isNotEmpty()) {
                        // A percentage discount is shown as typed, and any other value goes
                        // through util.formatStringOnTextChanged first.
                        if (item.Discount.contains("%")) {
                            smMenu.add("Diskon " + item.Discount)
                        } else {
                            smMenu.add(
                                "Diskon " + util.formatStringOnTextChanged(
                                    context,
                                    item.Discount
                                )
                            )
                        }
                    }
                    if (item.Note.isNotEmpty()) {
                        smMenu.add(item.Note)
                    }
                    // The group label appears only on group-header rows of a repeat order, filled
                    // into the tambahan_ke string with RepeatOrderNumber.
                    if (item.RepeatOrderNumber > 0 && item.IsGroupHeader) {
                        holder.itemView.findViewById<TextView>(R.id.tvGroup).visibility = View.VISIBLE
                        holder.itemView.findViewById<TextView>(R.id.tvGroup).text = String.format(
                            holder.itemView.context.getString(R.string.tambahan_ke),
                            item.RepeatOrderNumber
                        )
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvGroup).visibility = View.GONE
                    }
                    // Each bind gives the holder's own sub adapter a new line list, plus the item
                    // and listener that its line clicks need.
                    holder.adapterRecieptSub.datas = smMenu
                    holder.adapterRecieptSub.saleItemDetail = item
                    holder.adapterRecieptSub.mInterface = mInterface
                    holder.adapterRecieptSub.notifyDataSetChanged()
                    holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                        override fun onSingleClick(v: View?) {
                            mInterface?.onSelect(item)
                        }
                    })
                }
            } else {
                // Holders are recycled, so a filler row must clear every field and any click
                // listener that a data row left behind.
                holder.itemView.findViewById<TextView>(R.id.tvGroup).visibility = View.GONE
                holder.itemView.findViewById<RecyclerView>(R.id.recyclerViewSub).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tvItemName).text = ""
                holder.itemView.findViewById<TextView>(R.id.tvNo).text = ""
                holder.itemView.findViewById<TextView>(R.id.tvPrice).text = ""
                holder.itemView.setOnClickListener(null)
            }
            lastView = holder.itemView
        }

        interface AdapterRecieptInterface {
            fun onSelect(s: SaleItemDetail)
        }
    }

    class ViewHolderReciept(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Each holder creates its nested adapter and layout manager once, and binds only swap the
         * adapter's data.
         */
        var adapterRecieptSub: AdapterRecieptSub = AdapterRecieptSub()
        var linearLayoutManager: LinearLayoutManager

        init {
            linearLayoutManager =
                LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
            itemView.findViewById<RecyclerView>(R.id.recyclerViewSub).layoutManager = linearLayoutManager
            itemView.findViewById<RecyclerView>(R.id.recyclerViewSub).adapter = adapterRecieptSub
        }
    }

    /**
     * Lists the text lines of one receipt row, and AdapterReciept.onBindViewHolder sets its fields
     * before calling notifyDataSetChanged.
     */
    class AdapterRecieptSub :
        androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolderRecieptSub>() {
        var datas: ArrayList<String> = ArrayList()
        var mInterface: AdapterReciept.AdapterRecieptInterface? = null
        var saleItemDetail: SaleItemDetail? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderRecieptSub {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_receipt_sub, parent, false)
            return ViewHolderRecieptSub(view)
        }

        override fun getItemCount(): Int {
            return datas.size
        }


        override fun onBindViewHolder(holder: ViewHolderRecieptSub, position: Int) {
            val data = datas[position]
            holder.itemView.findViewById<TextView>(R.id.tvLabel).text = data
            holder.itemView.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // A tap on any sub-line reports the whole parent item, the same as tapping the
                    // row itself; nothing happens until saleItemDetail is set.
                    saleItemDetail?.let { saleItem ->
                        mInterface?.onSelect(saleItem)
                    }
                }
            })
        }
    }

    class ViewHolderRecieptSub(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

}
