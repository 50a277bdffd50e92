/*
 * Shows a dialog listing the order items of one activation history entry. initProperties turns
 * each entry of data.activation_order_items into a HistoryTabDetailItem with whole-number amounts,
 * a formatted period and subscription and voucher flags, then hands the list to the nested
 * adapter. The adapter formats amounts with toRp and switches labels and visibility per row.
 * onCreateDialog removes the title and sets the background. onStart computes 60% of the screen
 * width if it is not yet stored, and both onStart and onResume apply that width to the window with
 * wrap-content height.
 */
package com.brinolia.nuta.feature.activation.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseActivity
import com.brinolia.nuta.base.BaseDialogFragment
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.extension.visible
import com.brinolia.nuta.extension.visibleIf
import com.brinolia.nuta.network.DetailHistoryActivation
import com.brinolia.nuta.utils.util

class ActivationDetailDialog (
    val data: DetailHistoryActivation
) : BaseDialogFragment(){
    private var height: Int = 0
    /**
     * Stays 0 until onStart measures the display, so the measurement runs only while width or
     * height is still 0.
     */
    private var width: Int = 0

    override fun initInjection(activity: BaseActivity) { }

    override fun initLayout(): Int {
        return R.layout.dialog_activation_detail
    }

    override fun initProperties(view: View) {
        // This local list shadows the constructor property, so the loop has to read the order
        // items through this.data.
        val data = mutableListOf<HistoryTabDetailItem>()

        for(item in this.data.activation_order_items) {
            // A period is built only when both dates are present; otherwise the empty string tells
            // the adapter to hide the period rows.
            val periode = if(item.expiry_date_before != null && item.expiry_date_after != null) {
                "${util.formatStrDateToIndonesia(item.expiry_date_before!!)} - ${util.formatStrDateToIndonesia(item.expiry_date_after!!)}"
            } else {
                ""
            }

            // The first matching branch wins and names are compared ignoring case. "Nutapos Basic"
            // must match exactly, while the others only need to contain the text. Only the
            // "Langganan" result matters later, because it sets isLangganan.
            val type = when {
                item.feature_item_name.equals("Nutapos Basic", true) -> "Langganan"
                item.feature_item_name.contains("Manajemen Meja", true)
                        || item.feature_item_name.contains("Kitchen Display", true)
                        || item.feature_item_name.contains("Loyalty Pelanggan", true)
                        || item.feature_item_name.contains("Akuntansi", true) -> {
                    // Only the text before the first dot is parsed, so "500.00" gives 500, which
                    // is below 1000 and means per Transaksi, while "150000.00" gives Langganan.
                    // Non-numeric text before the dot throws NumberFormatException.
                    if(item.price.split(".")[0].toInt() < 1000) {
                        "per Transaksi"
                    } else {
                        "Langganan"
                    }
                }
                item.feature_item_name.contains("Absensi Karyawan", true) -> "Per Karyawan"
                item.feature_item_name.contains("My Nutapos", true) -> "Per Transaksi"
                item.feature_item_name.contains("Daily Report", true) -> "Per Kirim"
                else -> ""
            }

            // Positional arguments follow the data class order. A null subtotal-before-discount or
            // discount becomes 0, and decimals are dropped by keeping the text before the first
            // dot, so "12500.75" becomes 12500.
            val detailItem = HistoryTabDetailItem(
                item.feature_item_name,
                item.sub_total_before_discount?.split(".")?.get(0)?.toInt() ?: 0,
                item.discount?.split(".")?.get(0)?.toInt() ?: 0,
                if(item.feature_item_varian.equals("Voucher", true)) item.price.split(".")[0].toInt() else {
                    if(item.feature_item_name.contains("My Nutapos", true)
                            || item.feature_item_name.contains("Daily Report", true)
                            || item.feature_item_name.contains("Absensi Karyawan", true)
                    ) {
                        // These usage-based features get a total of 0 whatever their sub_total is.
                        0
                    } else {
                        item.sub_total.split(".")[0].toInt()
                    }
                },
                periode,
                type == "Langganan",
                item.feature_item_varian.equals("Voucher", true)
            )
            data.add(detailItem)
        }

        // Both lookups find the same RecyclerView. Without a layout manager the list would not lay
        // out any rows.
        this.view!!.findViewById<RecyclerView>(R.id.rvItemHistoryActivationDetail).adapter = ItemHistoryActivationAdapterDetail(data)
        this.view!!.findViewById<RecyclerView>(R.id.rvItemHistoryActivationDetail).layoutManager = LinearLayoutManager(requireContext())
    }

    override fun destroy() {
        dialog?.dismiss()
    }

    override fun onStart() {
        super.onStart()
        if(width==0 || height==0){
            val display = requireActivity().windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            // For example, a display 1280 px wide gives a dialog 768 px wide.
            width = size.x * 60/100 //60% of the screen width
            height = size.y
        }

        // The window exists only after onCreateDialog, which is why the width is applied here and
        // not earlier.
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT) //set layout to dialog
    }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // Window features must be requested before the content view is set, and onCreateDialog
        // runs before that happens.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        // This resource background replaces the white ColorDrawable set on the line before, so
        // this is the one the window keeps.
        dialog.window!!.setBackgroundDrawableResource(R.drawable.style_dialog_reservation)  //set manual background to dialog
        return dialog
    }

    override fun onResume() {
        super.onResume()
        // Applies the stored width again each time the dialog resumes.
        dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT) //set layout to dialog
    }

    /**
     * Binds one row per HistoryTabDetailItem, reusing views through RecyclerView recycling.
     */
    class ItemHistoryActivationAdapterDetail(
        private val data: List<HistoryTabDetailItem>

    ): RecyclerView.Adapter<ItemHistoryActivationAdapterDetail.ViewHolder>() {

        inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history_activation_detail, parent, false))
        }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val itemView = holder.itemView
            // With a discount the price reads as a small sum, for example 100000 - Diskon 20000 =
            // 80000, each formatted by toRp. Without a discount, vouchers show "- total" and other
            // items show the total alone.
            val subTotal = if(data[position].discount != 0) "${data[position].totalBeforeDiscount.toDouble().toRp(itemView.context, true)} - " +
                    "Diskon ${data[position].discount.toDouble().toRp(itemView.context, true)} = " +
                    "${data[position].total.toDouble().toRp(itemView.context, true)}"
            else {
                if(data[position].isVoucher) "- ${data[position].total.toDouble().toRp(itemView.context, true)}"
                else "${data[position].total.toDouble().toRp(itemView.context, true)}"
            }

            itemView.findViewById<TextView>(R.id.tvNamaItem)?.text = data[position].featureName
            itemView.findViewById<TextView>(R.id.tvHargaItem)?.text = subTotal

            /**
             * custom tampilan untuk Top Up */
            if(data[position].featureName.contains("Top Up")) {
                // Top Up rows reuse the name field to show the top-up amount and hide the price
                // and period rows.
                itemView.findViewById<TextView>(R.id.tvLabelNamaItem)?.text = "Harga Top Up"
                itemView.findViewById<TextView>(R.id.tvNamaItem)?.text = data[position].total.toDouble().toRp(itemView.context, true)
                itemView.findViewById<TextView>(R.id.tvPeriodeLanggananItem).gone()
                itemView.findViewById<TextView>(R.id.tvLabelPeriodeLanggananItem).gone()
                itemView.findViewById<TextView>(R.id.tvHargaItem)?.gone()
                itemView.findViewById<TextView>(R.id.tvLabelHargaItem)?.gone()
            } else {
                // Recycled holders may carry Top Up settings, so every field is reset here;
                // without this a later row could keep the wrong label or stay hidden.
                itemView.findViewById<TextView>(R.id.tvLabelNamaItem)?.text = "Nama Item"
                itemView.findViewById<TextView>(R.id.tvPeriodeLanggananItem).visible()
                itemView.findViewById<TextView>(R.id.tvLabelPeriodeLanggananItem).visible()
                itemView.findViewById<TextView>(R.id.tvHargaItem)?.visible()
                itemView.findViewById<TextView>(R.id.tvLabelHargaItem)?.visible()
            }

            // Subscription rows show the period only when it is non-empty.
            if(data[position].isLangganan) {
                itemView.findViewById<TextView>(R.id.tvPeriodeLanggananItem).visible()
                itemView.findViewById<TextView>(R.id.tvLabelPeriodeLanggananItem).visible()
                if(data[position].periode != "") {
                    itemView.findViewById<TextView>(R.id.tvPeriodeLanggananItem).text = data[position].periode
                } else {
                    itemView.findViewById<TextView>(R.id.tvPeriodeLanggananItem).gone()
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvPeriodeLanggananItem).gone()
                itemView.findViewById<TextView>(R.id.tvLabelPeriodeLanggananItem).gone()
            }

            // These calls run last, so period visibility ends up following only whether periode is
            // non-empty. This overrides the subscription and Top Up branches above.
            itemView.findViewById<TextView>(R.id.tvPeriodeLanggananItem).visibleIf(data[position].periode != "")
            itemView.findViewById<TextView>(R.id.tvLabelPeriodeLanggananItem).visibleIf(data[position].periode != "")

            // The last row has no divider under it.
            itemView.findViewById<View>(R.id.divider)?.visibility =
                if(position == itemCount - 1) View.GONE else View.VISIBLE
        }
    }

    /**
     * A row model whose amounts are already whole numbers, the fractional part having been
     * dropped. isVoucher defaults to false.
     */
    data class HistoryTabDetailItem(
        val featureName: String,
        val totalBeforeDiscount: Int,
        val discount: Int,
        val total: Int,
        val periode: String,
        val isLangganan: Boolean,
        val isVoucher: Boolean = false
    )
}
