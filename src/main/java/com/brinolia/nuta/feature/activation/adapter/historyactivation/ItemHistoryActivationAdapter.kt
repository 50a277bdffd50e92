/*
 * Fills one row per item of an activation order, deriving a billing label, a usage or amount text
 * and a description from the item's feature_item_name, feature_item_varian, price, quantity and
 * sub_total. Names are matched by case-insensitive substring, so the order of the when branches
 * decides which label an item gets. Phone layouts get a name plus a combined description; tablet
 * layouts spread the same information over name, scheme and amount fields. Items named "Top Up
 * Saldo" and names containing "voucher" take their own display paths.
 */
package com.brinolia.nuta.feature.activation.adapter.historyactivation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.network.ActivationOrderItem
import java.util.Locale

class ItemHistoryActivationAdapter(
    private val childItem: List<ActivationOrderItem>,
    private val isTablet: Boolean
) :
    RecyclerView.Adapter<ItemHistoryActivationAdapter.ItemHistoryActivationHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHistoryActivationHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_item_history_activation, parent, false)
        return ItemHistoryActivationHolder(v)
    }

    override fun onBindViewHolder(holder: ItemHistoryActivationHolder, position: Int) {
        val current = childItem[position]

        // Billing scheme derived from the feature name
        val durasi: String = when {
            current.feature_item_name.contains(
                "Nutapos Basic",
                true
            ) -> "Langganan"
            // These four features count as per-transaction when the integer part of price is below
            // 1000 and as subscription otherwise; e.g. "500.00" gives "per Transaksi" and
            // "99000.00" gives "Langganan". The text before the dot must be digits, or toInt
            // throws.
            current.feature_item_name.contains(
                "Manajemen Meja",
                true
            ) || current.feature_item_name.contains(
                "Kitchen Display",
                true
            ) || current.feature_item_name.contains(
                "Loyalty Pelanggan",
                true
            ) || current.feature_item_name.contains(
                "Akuntansi",
                true
            ) -> if (current.price.split(".")[0].toInt() < 1000) {
                "per Transaksi"
            } else {
                "Langganan"
            }
            current.feature_item_name.contains(
                "Absensi Karyawan",
                true
            ) -> "Per Karyawan"
            current.feature_item_name.contains(
                "My Nutapos",
                true
            ) -> "Per Transaksi"
            current.feature_item_name.contains("Daily Report", true) -> "Per Kirim"
            else -> ""
        }

        // Subscription items read quantity as months, e.g. "3.00" gives "3 Bulan"; the three named
        // features show "Rp 0"; everything else shows the integer part of sub_total as money.
        val lamaPemakaian: String = when {
            durasi.contains("Langganan") -> current.quantity.split(".")[0] + " Bulan"
            current.feature_item_name.contains(
                "My Nutapos",
                true
            ) || current.feature_item_name.contains(
                "Daily Report",
                true
            ) || current.feature_item_name.contains(
                "Absensi Karyawan",
                true
            ) -> "Rp 0"
            else -> current.sub_total.split(".")[0].toDouble().toRp(holder.itemView.context, true)
        }

        // Same as lamaPemakaian without the subscription case, so a subscription item here shows
        // its sub_total rather than months; it is used only on tablet rows whose name contains
        // "voucher" but whose variant is not "Voucher".
        fun hargaSatuan(): String {
            return when {
                current.feature_item_name.contains(
                    "My Nutapos",
                    true
                ) -> "Rp 0"
                current.feature_item_name.contains("Daily Report", true) -> "Rp 0"
                current.feature_item_name.contains(
                    "Absensi Karyawan",
                    true
                ) -> "Rp 0"
                else -> current.sub_total.split(".")[0].toDouble().toRp(holder.itemView.context, true)
            }
        }

        // Voucher variants show their price as a deduction, "- " followed by the formatted price;
        // other items read like "Premium Langganan (3 Bulan)".
        val desc: String = if (current.feature_item_varian.equals("Voucher", ignoreCase = true)) {
            "- " + current.price.split(".")[0].toDouble().toRp(holder.itemView.context, true)
        } else {
            "Premium " + durasi + " (" + lamaPemakaian + ")"
        }

        val lamaPemakaianVoucher: String =
            "- " + current.price.split(".")[0].toDouble().toRp(holder.itemView.context, true)

        with(holder) {
            with(itemView) {
                // The first else below belongs to the inner isTablet check; the second belongs to
                // this Top Up Saldo check.
                if (current.feature_item_name.equals("Top Up Saldo", ignoreCase = true))
                    if (!isTablet) {
                        // Top-up rows carry the fixed name "Nutapos Basic" and show the top-up's
                        // own name with its sub_total in brackets.
                        findViewById<TextView>(R.id.tvItemName)?.text = "Nutapos Basic"
                        findViewById<TextView>(R.id.tvItemDescription)?.text =
                            current.feature_item_name + " (" + current.sub_total.split(".")[0].toDouble()
                                .toRp(holder.itemView.context, true) + ")"
                    } else {
                        findViewById<TextView>(R.id.tvNamaItem)?.text = "Nutapos Basic"
                        findViewById<TextView>(R.id.tvSkemaPemakaian)?.text =
                            current.feature_item_name
                        // For this row the amount column ends up as the integer part of sub_total
                        // formatted as money.
                        findViewById<TextView>(R.id.tvItemJumlah)?.text = when {
                            current.feature_item_name.contains(
                                "My Nutapos",
                                true
                            ) -> "Rp 0"
                            current.feature_item_name.contains("Daily Report", true) -> "Rp 0"
                            current.feature_item_name.contains(
                                "Absensi Karyawan",
                                true
                            ) -> "Rp 0"
                            else -> current.sub_total.split(".")[0].toDouble().toRp(
                                holder.itemView.context, true
                            )
                        }
                    }
                else {
                    when {
                        // Any name containing "voucher", in any case, takes this path whatever its
                        // variant.
                        current.feature_item_name.lowercase(Locale.ROOT).contains("voucher") -> {
                            if (!isTablet) {
                                findViewById<TextView>(R.id.tvItemName)?.text = current.feature_item_name
                                findViewById<TextView>(R.id.tvItemDescription)?.text = desc
                            } else {
                                findViewById<TextView>(R.id.tvNamaItem)?.text = current.feature_item_name
                                // On tablets a voucher variant leaves the scheme column empty and
                                // shows its price as a deduction in the amount column.
                                findViewById<TextView>(R.id.tvSkemaPemakaian)?.text =
                                    if (!current.feature_item_varian.equals("Voucher", true)) "Premium " + durasi else ""
                                findViewById<TextView>(R.id.tvItemJumlah)?.text =
                                    if (current.feature_item_varian.equals("Voucher", true)) lamaPemakaianVoucher else hargaSatuan()
                            }
                        }
                        else -> {
                            // Phone output here matches the voucher branch; only the tablet fields
                            // differ between the two.
                            if (!isTablet) {
                                findViewById<TextView>(R.id.tvItemName)?.text = current.feature_item_name
                                findViewById<TextView>(R.id.tvItemDescription)?.text = desc
                            } else {
                                findViewById<TextView>(R.id.tvNamaItem)?.text = current.feature_item_name
                                findViewById<TextView>(R.id.tvSkemaPemakaian)?.text = "Premium " + durasi
                                // Tablet amount uses lamaPemakaian, so subscriptions show months
                                // and other items show an amount.
                                findViewById<TextView>(R.id.tvItemJumlah)?.text = lamaPemakaian
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * One row per order item; the list is fixed when the adapter is created.
     */
    override fun getItemCount(): Int {
        return childItem.size
    }

    inner class ItemHistoryActivationHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
