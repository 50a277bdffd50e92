/*
 * Shows add-on feature items in a RecyclerView as checkable rows with a name, description and
 * price label. The list is filtered once at construction, and each bind picks a price label from
 * the item name and isTransaction, then uses the remaining subscription days from cekMasaAktif to
 * decide whether the checkbox can be toggled. Checkbox changes are written back to the FeatureItem
 * and passed to FiturTambahanAdapterInterface, so the owner can track the selection.
 */
package com.brinolia.nuta.feature.activation.adapter.pembayaran

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.extension.toRp
import com.brinolia.nuta.network.FeatureItem
import com.brinolia.nuta.utils.util
import kotlinx.android.synthetic.main.item_fitur_tambahan.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.max

class FiturTambahanAdapter(
    val isTransaction: Boolean? = null,
    val mContext: Context,
    val mInterface: FiturTambahanAdapterInterface,
    val isBgItemBlue: Boolean,
    val isGrid: Boolean = false,
    val datas: List<FeatureItem>
) : RecyclerView.Adapter<FiturTambahanAdapter.ViewHolder>() {

    /**
     * Built once from datas, so later changes to datas do not change the row count or positions.
     */
    val filteredData: MutableList<FeatureItem> = datas.filter { data ->
        // Item Saldo dan Basic tidak ditampilkan
        !(data.name.contains("Saldo") ||
                data.name.contains("Basic") )
    }.toMutableList()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // isGrid wins: with isBgItemBlue and isGrid both true, the grid layout is used, and the
        // plain layout is used only when both are false.
        val layoutItem = if (isBgItemBlue && !isGrid) {
            R.layout.item_fitur_tambahan_blue
        } else if (isGrid) {
            R.layout.item_fitur_tambahan_blue_grid
        } else {
            R.layout.item_fitur_tambahan
        }
        val view = LayoutInflater.from(parent.context).inflate(layoutItem, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = filteredData.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = filteredData[position]

        //Price Filtering
        val price =
            (if (isTransaction == true) data.price_per_transaction else data.price).toDouble()

        holder.itemView.tvFiturName.text = data.name
        holder.itemView.tvFiturDescription.text = data.fiturDescription

        // My Nutapos, Daily Report and Absensi get fixed per-unit labels whatever isTransaction
        // is; for other items, true shows price_per_transaction per Nota, false shows price per
        // Bulan, and null shows the trial text instead of a price.
        if (isTransaction != null) {
            if (data.name.contains("My Nutapos"))
                holder.itemView.tvFiturPrice.text =
                    data.price_per_transaction.toDouble().toRp(mContext, true) + " / Transaksi"
            else if (data.name.contains("Daily Report"))
                holder.itemView.tvFiturPrice.text =
                    data.price_per_transaction.toDouble().toRp(mContext, true) + " / Kirim"
            else if (data.name.contains("Absensi"))
                holder.itemView.tvFiturPrice.text =
                    data.price.toDouble().toRp(mContext, true) + " / Bulan / Karyawan"
            else
                holder.itemView.tvFiturPrice.text =
                    "${price.toRp(mContext, true)}".plus(" / ${if (isTransaction) "Nota" else "Bulan"}")
        } else {
            if (data.name.contains("My Nutapos"))
                holder.itemView.tvFiturPrice.text =
                    data.price_per_transaction.toDouble().toRp(mContext, true) + " / Transaksi"
            else if (data.name.contains("Daily Report"))
                holder.itemView.tvFiturPrice.text =
                    data.price_per_transaction.toDouble().toRp(mContext, true) + " / Kirim"
            else if (data.name.contains("Absensi"))
                holder.itemView.tvFiturPrice.text =
                    data.price.toDouble().toRp(mContext, true) + " / Bulan / Karyawan"
            else
                holder.itemView.tvFiturPrice.text = "Trial 14 Hari"
        }

        // The Basic check scans the unfiltered datas, so a hidden Basic item still counts; the
        // checkbox listener is attached only when this block finishes without throwing.
        runCatching {
            holder.itemView.cbFitur.isChecked = data.isChecked

            //Enable or Disable Checkbox
            val isBasicChecked = datas.find { it.name.contains("Basic") && it.isChecked } != null
            var isEnabled = true

            // Checked in order: Daily Report is never toggleable; then the box is enabled when the
            // account's remaining days exceed the feature's sisaMasaAktif; otherwise it is
            // disabled only when isTransaction is false, no Basic item is checked and the blue
            // style is off.
            if (data.name.contains("Daily Report")) {
                isEnabled = false
            } else if (cekMasaAktif() > data.purchasedFeature.sisaMasaAktif) {
                isEnabled = true
            } else if (this.isTransaction != false || isBasicChecked || isBgItemBlue) {
                isEnabled = true
            } else {
                isEnabled = false
            }

            holder.itemView.cbFitur.isEnabled = isEnabled

        }.onSuccess {
            // Remove the previous listener to avoid unintended triggering
            holder.itemView.cbFitur.setOnCheckedChangeListener(null)

            //Listener available
            holder.itemView.cbFitur.setOnCheckedChangeListener { buttonView, isChecked ->
                data.isChecked = isChecked
                // Writing isChecked back to the item lets the next bind of this row restore the
                // same state.
                if (isChecked)
                    mInterface.addData(data)
                else
                    mInterface.removeData(data)
            }
        }

        holder.itemView.tvMore.setOnClickListener {
            mInterface.onClickFitur(data)
        }
    }

    /**
     * Returns whole days until the expiry date, counting a partial day as one, and 0 when the
     * expiry is within an hour either side of now; max keeps the result from dropping below 0.
     * Example: 53 hours left gives 53/24 = 2, plus 1 = 3.
     */
    private fun cekMasaAktif(): Int {
        val options = GoposOptions().getOptions(mContext)
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.getDefault())
        // The expiry is stored encrypted in the options; once decrypted it is parsed as
        // yyyy-MM-dd, so it marks midnight at the start of that day.
        val date1 = sdf.parse(util.decrypt(mContext, options.expired))
        val date2 = Calendar.getInstance()
        val diff: Long = date1!!.time - date2.time.time
        if ((diff / (60 * 60 * 1000)).toInt() == 0) {
            return 0
        }
        return max(0, (diff / (24 * 60 * 60 * 1000)).toInt() + 1)
    }

}
