/*
 * Lists bank accounts as text-only tiles, reusing the digital payment tile layout with the logo
 * hidden and the bank name shown. One account is held as the selection, which setItemClicked
 * stores and resetLayout replaces with a default-constructed account. Each bind compares AccountID
 * against it to pick a green filled background with white text or a grey border with black text. A
 * tap only hands the account to onItemClickListener, so the caller must call setItemClicked to
 * move the highlight.
 */
package com.brinolia.nuta.feature.cashier.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterCashBankAccount
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible

class QRStaticAdapter(
    private val context: Context
) : RecyclerView.Adapter<QRStaticAdapter.ViewHolder>() {

    private val qrStaticBankAccounts = mutableListOf<MasterCashBankAccount>()
    /**
     * Comparison target for the highlight, which starts as a default-constructed account.
     */
    private var bankAccountClicked: MasterCashBankAccount = MasterCashBankAccount()
    /**
     * Read on every bind, so it must be assigned before the first items are bound, or the lateinit
     * access throws.
     */
    @set:JvmName("setOnItemClickListenerValue")
    lateinit var onItemClickListener: (MasterCashBankAccount) -> Unit

    fun setOnItemClickListener(listener: (MasterCashBankAccount) -> Unit) {
        onItemClickListener = listener
    }

    /**
     * Copies the accounts into the adapter's own list and rebinds all tiles.
     */
    fun setData(dataDigitalPayment: List<MasterCashBankAccount>) {
        qrStaticBankAccounts.clear()
        qrStaticBankAccounts.addAll(dataDigitalPayment)
        notifyDataSetChanged()
    }

    /**
     * Rebinds everything so the previously selected tile and the new one both repaint.
     */
    fun setItemClicked(bankAccount: MasterCashBankAccount) {
        this.bankAccountClicked = bankAccount
        notifyDataSetChanged()
    }

    fun resetLayout() {
        this.bankAccountClicked = MasterCashBankAccount()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_digital_payment, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return qrStaticBankAccounts.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindTo(qrStaticBankAccounts[position])
        // The listener is reattached on each bind so a recycled holder reports the account at its
        // current position.
        holder.setOnclickListener(qrStaticBankAccounts[position], onItemClickListener)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindTo(bankAccount: MasterCashBankAccount) {
            // Background and text colour are set in both cases, so a recycled holder does not keep
            // the previous account's highlight.
            itemView.background =
                ResourcesCompat.getDrawable(
                    itemView.context.resources,
                    if (bankAccount.AccountID == bankAccountClicked.AccountID) R.drawable.rounded_full_green
                    else R.drawable.round_border_grey,
                    null
                )

            itemView.findViewById<TextView>(R.id.txtDigitalPaymenName)
                .setTextColor(if (bankAccount.AccountID == bankAccountClicked.AccountID) {
                    ContextCompat.getColor(itemView.findViewById<TextView>(R.id.txtDigitalPaymenName).context, R.color.white)
                } else Color.BLACK)

            // The shared layout also serves logo tiles, so the name is shown and the image hidden
            // explicitly on every bind.
            itemView.findViewById<TextView>(R.id.txtDigitalPaymenName).visible()
            itemView.findViewById<TextView>(R.id.txtDigitalPaymenName).text =
                bankAccount.BankName
            itemView.findViewById<ImageView>(R.id.imgDigitalPayment).gone()
        }

        fun setOnclickListener(
            digitalPayment: MasterCashBankAccount,
            onItemClick: (MasterCashBankAccount) -> Unit
        ) {
            itemView.setOnClickListener {
                onItemClick(digitalPayment)
            }
        }
    }
}
