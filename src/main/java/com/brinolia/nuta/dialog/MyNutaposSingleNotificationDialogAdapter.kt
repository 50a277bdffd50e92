/*
 * Binds a list of ExternalSale entries to notification rows in a RecyclerView. Each row shows the
 * customer name, payment method, price, items and a short avatar label made from the name. Every
 * row calls the same onClick callback, which receives no position or item.
 */
package com.brinolia.nuta.dialog

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.ExternalSale
import com.brinolia.nuta.extension.gone
import kotlinx.android.synthetic.main.item_row_pop_up_notif.view.*

class MyNutaposSingleNotificationDialogAdapter(
    val datas: MutableList<ExternalSale> = arrayListOf(),
    val onClick: () -> Unit
) : RecyclerView.Adapter<MyNutaposSingleNotificationDialogAdapter.MyViewHolder>() {

    override fun getItemCount(): Int = datas.size

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder = MyViewHolder(
        itemView = LayoutInflater.from(
            parent.context
        ).inflate(R.layout.item_row_pop_up_notif, parent, false)
    )

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) = holder.itemView.run {
        val item = datas[position]
        val divider: View = findViewById(R.id.div)
        divider.gone()

        tvCustName.text = item.customerName
        /**
         * Splits total around "Rp": the text before it is the payment method and the text after
         * it, re-prefixed, is the price. For example, "Cash Rp10.000" gives "Cash " and
         * "Rp10.000"; total must be non-null and contain "Rp".
         */
        val s = item.total!!.split("Rp")
        tvMetodePembayaran.text = s[0]
        tvHarga.text = "Rp${s[1]}"
        tvItemsMynutapos.text = item.items

        // Fallback initials: first two characters, or the first one if the name is shorter
        val initials: String? = try {
            // Names shorter than two characters throw here and are handled by the catch.
            item.customerName?.substring(0..1)
        } catch (ex: Exception) {
            when (item.customerName) {
                "" -> ""
                else -> item.customerName?.get(0).toString()
            }
        }

        /**
         * A name of two or more words gives the first letters of its first two words, so "Budi
         * Santoso" gives "BS"; otherwise initials is used.
         */
        val name: String? = item.customerName!!.split(" ").filter { it.isNotEmpty() }.run {
            if (size > 1) get(0)[0] + "" + get(1)[0]
            else initials
        }
        imgProfile3.text = name

        setOnClickListener {
            onClick()
        }
    }
}
