/*
 * Lists incoming cash or bank transactions as phone rows and groups consecutive items that share a
 * transaction date under a header with that group's summed amount. Each bind rebuilds listTotal
 * through computeListTotal. The row's group index is then found by counting the date changes up to
 * its position, and the total is read from listTotal at that index. Taps on a row pass the item to
 * onItemClick, and the image link passes ImageURL to onImageClick. Grouping follows list order
 * only, so one header per date needs same-date items next to each other.
 */
package com.brinolia.nuta.feature.financephone.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.CashBankIn
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.utils.util

class FinanceInPhoneAdapter(
    val listData: List<CashBankIn>,
    val onImageClick: (String) -> Unit,
    val onItemClick: (CashBankIn) -> Unit
) : RecyclerView.Adapter<FinanceInPhoneAdapter.ViewHolder>() {

    /**
     * Holds one summed amount per run of consecutive equal dates, in list order. computeListTotal
     * replaces it with a new list on each call.
     */
    var listTotal: MutableList<Int> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_finance_phone, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = listData[position]
        // Rebuilt before the lookup below, which indexes into listTotal.
        computeListTotal()
        holder.itemView.apply {
            // The header is hidden first because a recycled view may still show it from an earlier
            // row.
            findViewById<RelativeLayout>(R.id.rlHeaderList).gone()
            val sumber = "Dari ${data.ReceivedFrom} ke ${data.CashBankAccountName}"
            // Keeps hours and minutes, so "14:05:33" becomes "14:05". A time with no colon would
            // make index 1 out of range.
            val waktu = "${data.TransactionTime.split(":")[0]}:${
                data.TransactionTime.split(":")[1]
            }"
            // Rows that don't start a new date group keep i at 0.
            var i = 0
            if (position == 0) {
                findViewById<RelativeLayout>(R.id.rlHeaderList).visible()

            } else if (data.TransactionDate != listData[position - 1].TransactionDate) {
                // With dates A, A, B, C, C, the row at position 3 counts changes at positions 2
                // and 3, which gives i = 2.
                findViewById<RelativeLayout>(R.id.rlHeaderList).visible()
                // index of this date group in listTotal
                i = (1..position).count { listData[it].TransactionDate != listData[it - 1].TransactionDate }
            }
            findViewById<TextView>(R.id.tvFinanceTotal).text =
                util.formatDecimalToPriceWithRp(context, listTotal[i].toDouble())
            findViewById<TextView>(R.id.tvFinanceDate).apply {
                text = util.formatStrDateToIndonesia(data.TransactionDate)
            }
            findViewById<TextView>(R.id.tvFinanceFrom).apply {
                text = sumber
            }
            findViewById<TextView>(R.id.tvFinanceAmount).text =
                util.formatDecimalToPriceWithRp(context, data.Amount.toDouble())
            findViewById<TextView>(R.id.tvFinanceTime).apply {
                text = waktu
            }
            findViewById<TextView>(R.id.tvFinanceDescription).text = data.Note
            // The show-image link appears only when ImageURL is not empty.
            findViewById<TextView>(R.id.tvShowImage).visibleIf(data.ImageURL != "")
            setOnClickListener {
                onItemClick(data)
            }
        }

        // Set outside the apply block, so this tap goes to onImageClick rather than onItemClick.
        holder.itemView.findViewById<TextView>(R.id.tvShowImage).setOnClickListener {
            onImageClick(data.ImageURL)
        }

    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    // Sums the amounts of each run of consecutive items sharing a transaction date
    fun computeListTotal() {
        listTotal = mutableListOf()
        // One or two items are totalled directly, and three or more go through the loop. With no
        // items the list stays empty.
        if (itemCount == 1) {
            val amount = listData[0].Amount
            listTotal.add(amount.toInt())
        } else if (itemCount == 2) {
            if (listData[0].TransactionDate != listData[1].TransactionDate) {
                listTotal.add(listData[0].Amount.toInt())
                listTotal.add(listData[1].Amount.toInt())
            } else {
                val sum = listData[0].Amount.toInt() + listData[1].Amount.toInt()
                listTotal.add(sum)
            }
        } else {
            var countSum = 0

            // Each item adds its amount to countSum; when the next date differs, the sum is
            // appended and reset. The last item closes its run by comparing with the item before
            // it. Dates A, A, B, C, C with amounts 10, 20, 5, 7, 3 give listTotal [30, 5, 10].
            listData.forEachIndexed { index, data ->
                if (index != itemCount - 1) {
                    if (data.TransactionDate == listData[index + 1].TransactionDate) {
                        val amount = data.Amount
                        countSum += amount.toInt()
                    } else {
                        countSum += data.Amount.toInt()
                        val sum = countSum
                        listTotal.add(sum)
                        countSum = 0
                    }
                } else {
                    // If the last item starts its own run, countSum is already 0 from the previous
                    // reset, so only its own amount is appended.
                    if (data.TransactionDate == listData[index - 1].TransactionDate) {
                        countSum += data.Amount.toInt()
                        val sum = countSum
                        listTotal.add(sum)
                    } else {
                        val sum = data.Amount.toInt()
                        listTotal.add(sum)
                    }
                }
            }
        }
    }

}
