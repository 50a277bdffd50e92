/*
 * Shows a list of FeatureItem cart lines in a RecyclerView, choosing one of two row layouts by
 * isItemTambahan. A filtered copy of the input is built once at construction, and both the item
 * count and binding read that copy. Binding picks the price text from isTransaction, whether the
 * item name contains "Top Up Saldo" and whether the item's note is empty. It also wires row clicks
 * that send an ItemDurationData to onItemClick. Top-up rows show a current-balance line taken from
 * the options loaded into gp.
 */
package com.brinolia.nuta.feature.activation.adapter.pembayaran

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.network.FeatureItem
import kotlinx.android.synthetic.main.item_keranjang_belanja.view.*

class KeranjangBelanjaAdapter(
    var datas: List<FeatureItem>,
    val mContext: Context,
    val duration: Int,
    val isTransaction: Boolean? = null,
    val isItemTambahan: Boolean = false,
    val onItemClick: (ItemDurationData) -> Unit,

    ) : RecyclerView.Adapter<KeranjangBelanjaAdapter.ViewHolder>() {
    // Loaded once per adapter; only its TopUpBalance is read, for the balance line under top-up
    // rows.
    private val gp = GoposOptions().getOptions(mContext)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Basic packages are hidden unless isTransaction is explicitly false
    private val filteredData =
        if (isTransaction == true || isTransaction == null) datas.filter { !it.name.contains("Basic") }
            .toMutableList() else datas.toMutableList()

    // The layout is chosen for the whole adapter and viewType is ignored; both layouts are bound
    // by the same code below, which reaches every view through safe calls.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                if (!isItemTambahan) R.layout.item_keranjang_belanja else R.layout.item_keranjang_belanja_tambahan,
                parent,
                false
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = filteredData[position].chargeFeatureItem
        holder.itemView.apply {
            tvCartName?.text = item.feature_item_name
            // The discount row's visibility depends only on the discount being above zero, in
            // every isTransaction case.
            rlDiskon?.visibleIf(item.discount.toDouble() > 0.0)
            // With isTransaction null, rows that are not top-ups show Rp 0 and hide the
            // description line.
            if (isTransaction == null) {
                // The match ignores case, so a name with "top up saldo" also counts as a top-up
                // row.
                if (item.feature_item_name.contains("Top Up Saldo", true)) {
                    tvCartPrice?.text = item.price.toDouble().toRp(mContext, true)
                    tvCartPriceDescription?.apply {
                        visible()
                        text = "Saldo saat ini ${gp.TopUpBalance.toRp(mContext, true)}"
                        setTextColor(Color.GRAY)
                    }
                } else {
                    tvCartPrice?.text = "Rp 0"
                    tvCartPriceDescription?.gone()
                }
            } else if (isTransaction == false && filteredData[position].note.isEmpty()) {
                if (item.feature_item_name.contains("Top Up Saldo", true)) {
                    tvCartPrice?.text = item.price.toDouble().toRp(mContext, true)
                    tvCartPriceDescription?.apply {
                        visible()
                        text = "Saldo saat ini ${
                            gp.TopUpBalance.toRp(
                                mContext,
                                true
                            )
                        }"
                        setTextColor(Color.GRAY)
                    }
                } else {
                    // The discount label text is set only in this branch.
                    tvCartDiskon?.text =
                        "- ${item.discount.toDouble().toRp(mContext, true)}"
                    // The line total is unit price times months: a price of 50000 and a quantity
                    // of 3 pass 150000.0 to toRp, and the description shows the formatted 50000
                    // followed by "x 3 Bulan".
                    tvCartPrice?.text =
                        (item.price.toDouble() * item.quantity.toDouble()).toRp(
                            mContext,
                            true
                        )
                    tvCartPriceDescription?.apply {
                        visible()
                        text =
                            "${
                                item.price.toDouble().toRp(mContext, true)
                            } x ${item.quantity} Bulan"
                    }
                }
            } else {
                // Reached when isTransaction is true, or false with a non-empty note; it shows the
                // same text as the null case.
                if (item.feature_item_name.contains("Top Up Saldo", true)) {
                    tvCartPrice?.text = item.price.toDouble().toRp(mContext, true)
                    tvCartPriceDescription?.apply {
                        visible()
                        text = "Saldo saat ini ${gp.TopUpBalance.toRp(mContext, true)}"
                        setTextColor(Color.GRAY)
                    }
                } else {
                    tvCartPrice?.text = "Rp 0"
                    tvCartPriceDescription?.gone()
                }
            }
            // Click wiring uses its own conditions, separate from the price-text branches above.
            val mView = itemContainer
            // With isTransaction false, top-up rows report with false as the third
            // ItemDurationData argument, and other clickable rows report with true.
            if (isTransaction == false) {
                if (item.feature_item_name.contains("Top Up Saldo", true)) {
                    mView.setOnClickListener {
                        onItemClick(
                            ItemDurationData(
                                filteredData[position].id,
                                mView,
                                false,
                                item.feature_item_name,
                                filteredData[position].purchasedFeature.sisaMasaAktif
                            )
                        )
                    }
                } else
                    if (filteredData[position].note.isEmpty()) {
                        // The check is on the exact string "0", so here the row gets no new
                        // listener and is only marked not clickable.
                        if (filteredData[position].chargeFeatureItem.quantity == "0") {
                            mView.isClickable = false
                        } else {
                            mView.setOnClickListener {
                                onItemClick(
                                    ItemDurationData(
                                        filteredData[position].id,
                                        mView,
                                        true,
                                        item.feature_item_name,
                                        filteredData[position].purchasedFeature.sisaMasaAktif
                                    )
                                )
                            }
                        }

                    } else {
                        // A non-empty note clears any listener this recycled view may still carry.
                        mView.setOnClickListener(null)
                    }
            } else {
                // For isTransaction true or null, only top-up rows get a click listener.
                if (item.feature_item_name.contains("Top Up Saldo", true)) {
                    mView.setOnClickListener {
                        onItemClick(
                            ItemDurationData(
                                filteredData[position].id,
                                mView,
                                false,
                                item.feature_item_name,
                                filteredData[position].purchasedFeature.sisaMasaAktif
                            )
                        )
                    }
                } else {
                    mView.isClickable = false

                }

            }


        }
    }


    // Counts the filtered copy, so items removed by the Basic filter never get a position.
    override fun getItemCount(): Int {
        return filteredData.size
    }
}
