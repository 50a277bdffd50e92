/*
 * Shows digital payment options as tiles, each with a logo image read from local storage and its
 * QR name. The caller fills the list with setData and switches availability with
 * setDisablePayment, and both rebind every tile. The shared isDisable flag decides at bind time
 * which logo file each tile loads, the disabled or the enabled one. It also decides whether the
 * tile gets a click listener that passes the item to onItemClickListener.
 */
package com.brinolia.nuta.feature.cashier.adapter

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.dataclass.MasterDigitalPayment
import com.brinolia.nuta.extension.onLoad
import com.brinolia.nuta.utils.NutaOnClickListener
import java.io.File

class DigitalPaymentAdapter(
    private val context: Context
) : RecyclerView.Adapter<DigitalPaymentAdapter.ViewHolder>() {

    /**
     * The adapter owns this list, and setData copies the given items into it, so later changes to
     * the caller's list do not show here.
     */
    private val digitalPayments = mutableListOf<MasterDigitalPayment>()
    /**
     * The JvmName on the setter keeps the generated property setter from clashing on the JVM with
     * the setOnItemClickListener function below. The callback is only invoked from the click path,
     * so it must be assigned before tiles are enabled and tapped.
     */
    @set:JvmName("setOnItemClickListenerValue")
    lateinit var onItemClickListener: (MasterDigitalPayment) -> Unit

    fun setOnItemClickListener(listener: (MasterDigitalPayment) -> Unit) {
        onItemClickListener = listener
    }
    /**
     * Starts true, so until setDisablePayment(false) is called every tile shows its disabled logo
     * and has no click listener.
     */
    private var isDisable: Boolean = true

    /**
     * An empty list leaves an empty grid, and notifyDataSetChanged rebinds everything because no
     * per-item diff is done.
     */
    fun setData(dataDigitalPayment: List<MasterDigitalPayment>) {
        digitalPayments.clear()
        digitalPayments.addAll(dataDigitalPayment)
        notifyDataSetChanged()
    }

    /**
     * The full rebind makes both the logo variant and the click listeners follow the new flag.
     */
    fun setDisablePayment(isDisable: Boolean) {
        this.isDisable = isDisable
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.item_digital_payment, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return digitalPayments.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindTo(digitalPayments[position])
        // The listener is set or cleared on every bind because holders are recycled, so the null
        // branch stops a reused tile from keeping a listener from an earlier enabled state.
        if (!isDisable) {
            holder.itemView.setOnClickListener(object :
                NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    onItemClickListener(digitalPayments[position])
                }
            })
        } else {
            holder.itemView.setOnClickListener(null)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindTo(digitalPayment: MasterDigitalPayment) {
            // The flag chooses which logo file name goes into the path, linkLogoDisable here and
            // linkLogoEnable in the else branch.
            if (isDisable) {
                // On Android 10 (Q) and later the app-specific Pictures directory is used, and
                // earlier versions use the shared public Pictures directory, each with a nuta
                // subfolder.
                val path: String =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        (context.getExternalFilesDir(
                            Environment.DIRECTORY_PICTURES
                        )?.absolutePath) + "/nuta/" + digitalPayment.linkLogoDisable
                    } else {
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                        ).absolutePath + "/nuta/" + digitalPayment.linkLogoDisable
                    }
                // The file is turned into a file URI string and passed to onLoad together with the
                // context.
                val imgFile = File(path)
                itemView.findViewById<ImageView>(R.id.imgDigitalPayment).onLoad(
                    context,
                    Uri.fromFile(imgFile).toString()
                )
            } else {
                // Same directory rule as the disabled branch, but with the enabled logo file name.
                val path: String =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        (context.getExternalFilesDir(
                            Environment.DIRECTORY_PICTURES
                        )?.absolutePath) + "/nuta/" + digitalPayment.linkLogoEnable
                    } else {
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES
                        ).absolutePath + "/nuta/" + digitalPayment.linkLogoEnable
                    }
                val imgFile = File(path)
                itemView.findViewById<ImageView>(R.id.imgDigitalPayment).onLoad(
                    context,
                    Uri.fromFile(imgFile).toString()
                )
            }
            // The name is set in both states, so only the logo and the clickability differ between
            // enabled and disabled tiles.
            itemView.findViewById<TextView>(R.id.txtDigitalPaymenName).text =
                digitalPayment.qrName
        }

        /**
         * Binds a click anywhere on the tile to the given item and callback, with
         * NutaOnClickListener routing the click to onSingleClick.
         */
        fun setOnclickListener(
            digitalPayment: MasterDigitalPayment,
            onItemClick: (MasterDigitalPayment) -> Unit
        ) {
            itemView.setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    onItemClick(digitalPayment)
                }
            })
        }
    }
}
