/*
 * Shows master accounts in a searchable RecyclerView list, putting a check icon on the row whose
 * id equals accountID and passing the tapped account to onClick. The full list is held in datas,
 * while the rows shown come from filteredData. getFilter rebuilds filteredData from datas for each
 * query, so the item count, the binding and the click handling all follow the filtered list.
 */
package com.brinolia.nuta.dialog.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterAccount
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import kotlinx.android.synthetic.main.item_row_master_account.view.*

class MasterAccountAdapter(
    private var datas: List<MasterAccount>,
    private var accountID:Int=0,
    val onClick: (MasterAccount) -> Unit
) : RecyclerView.Adapter<MasterAccountAdapter.MyViewHolder>(), Filterable {

    // These are the rows shown. The list starts as a separate copy of datas and is later replaced
    // as a whole by setDatas or publishResults.
    var filteredData  = ArrayList<MasterAccount>()

    init {
        filteredData = ArrayList(datas)
    }

    fun setDatas(masterAccounts: List<MasterAccount>) {
        this.datas = masterAccounts
        // After this assignment, datas and filteredData refer to the same list object until the
        // next filter result replaces filteredData.
        this.filteredData= masterAccounts as ArrayList<MasterAccount>
    }

    override fun getItemCount(): Int = filteredData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_row_master_account, parent, false)
        return MyViewHolder(v)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val item = filteredData[position]

        holder.itemView.apply {
            // Only the account whose id equals accountID gets the check mark. With the default of
            // 0, no row is checked unless some account has id 0.
            if (item.id==accountID){
                ivCheck.visible()
            }else{
                ivCheck.gone()
            }
            // The label is the code, a space, then the name; for example, code 1101 and name Kas
            // give "1101 Kas".
            tvAccountName.text="${item.code} ${item.name}"
            // The listener is set again on every bind, so a recycled view reports the item it is
            // bound to now.
            setOnClickListener { onClick.invoke(item) }
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val charSearch = constraint?.toString() ?: ""
                // An empty or null query restores a copy of every row; otherwise matching is
                // case-insensitive on either name or code.
                // The result stays local on the filter's worker thread; filteredData is only
                // assigned in publishResults, right before the list is notified.
                val filtered = if (charSearch.isEmpty()) {
                    ArrayList(datas)
                } else {
                    val resultList = ArrayList<MasterAccount>()
                    for (row in datas) {
                        if (row.name.contains(charSearch, true) || row.code.contains(charSearch, true)) {
                            resultList.add(row)
                        }
                    }
                    resultList
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // This runs on the UI thread. The whole list is swapped and redrawn, because the
                // filtered rows can differ at any position.
                filteredData = results?.values as ArrayList<MasterAccount>
                notifyDataSetChanged()
            }
        }
    }
}
