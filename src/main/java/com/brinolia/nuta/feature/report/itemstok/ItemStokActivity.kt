/*
 * The presenter loads the stock items and hands them to setList. The activity keeps all of them in
 * items and the ones matching the search text in shown, which is the only list the adapter reads.
 * Each change of the search field refilters shown, and setList reapplies the current text, so the
 * list stays consistent whichever arrives first. A tapped row, or an item the presenter sends
 * through setData, ends in choose, which sets the result and finishes.
 */
package com.brinolia.nuta.feature.report.itemstok

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.RxBus
import com.brinolia.nuta.dataclass.MasterItem
import com.brinolia.nuta.utils.util
import javax.inject.Inject

/**
 * Picks the item whose stock card the report shows: lists the stock items by name, narrows them by
 * the search text and returns the chosen one as itemName, itemID (RealItemID) and deviceNo.
 */
class ItemStokActivity : BaseActivity(), ItemStokInterface {

    @Inject
    lateinit var produkPresenter: ItemStokPresenter

    @Inject
    lateinit var rxBus: RxBus

    private val items = ArrayList<MasterItem>()
    private val shown = ArrayList<MasterItem>()
    private val adapter = ItemAdapter()

    override fun initLayout() {
        setContentView(R.layout.activity_item_stok)
    }

    override fun initInjection() {
        activityComponent?.inject(this)
        produkPresenter.attachView(this)
    }

    override fun initProperties() {
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ItemStokActivity)
            adapter = this@ItemStokActivity.adapter
        }
        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = show(s?.toString() ?: "")
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        produkPresenter.loadData()
    }

    private fun show(query: String) {
        shown.clear()
        // The query is trimmed and matched case-insensitively anywhere in the name, so "kopi "
        // finds "Es Kopi Susu". An empty query keeps every item, since every string contains the
        // empty one.
        shown.addAll(items.filter { it.ItemName.contains(query.trim(), ignoreCase = true) })
        // The whole filtered list can change, so the adapter is told to redraw everything.
        adapter.notifyDataSetChanged()
    }

    private fun choose(item: MasterItem) {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("itemName", item.ItemName)
            // The itemID extra is filled from RealItemID.
            putExtra("itemID", item.RealItemID)
            putExtra("deviceNo", item.DeviceNo)
        })
        finish()
    }

    override fun setList(data: ArrayList<MasterItem>) {
        items.clear()
        items.addAll(data)
        // Reapplies any search text typed before the list arrived.
        show(findViewById<EditText>(R.id.etSearch).text.toString())
    }

    override fun setData(masterWaitress: MasterItem) = choose(masterWaitress)

    override fun destroy() {
        produkPresenter.detachView()
    }

    override fun setMessage(message: String) {
        util.Alert(this, message)
    }

    override fun setError(message: String) {
        util.Alert(this, message)
    }

    private inner class ItemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_item_stok, parent, false)) {}

        override fun getItemCount() = shown.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = shown[position]
            holder.itemView.findViewById<TextView>(R.id.tvItemName).text = item.ItemName
            // The listener is set at every bind and captures this row's item, so a recycled holder
            // never picks the item it showed before.
            holder.itemView.setOnClickListener { choose(item) }
        }
    }
}
