package com.brinolia.nuta.feature.setting

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.InputMacAddressInterface
import com.brinolia.nuta.feature.cashier.ListItemPresenter

class SettingPrintFragment : BaseFragment(), InputMacAddressInterface, InterfaceBackHandling {
    var goposOptions: GoposOptions = GoposOptions(0)
    override fun onBackPressed(): Boolean {
        return false
    }

    class ViewHolderSpin(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * The adapter changes the GoposOptions instance it is given in place, so whoever passed it in
     * sees the new quantities.
     */
    class AdapterSettingPrinter(context: Context, private var goposOptions: GoposOptions) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val VIEWTYPE_SPINNER = 0
        val VIEWTYPE_VISIBILE = 1
        val VIEWTYPE_PRINTER = 2
        var printers = arrayOf<String>()
        var printer_label = arrayOf<String>()
        var spinnerSecond = arrayOf<String>()

        init {
            printers = context.resources.getStringArray(R.array.kind_of_printer)
            printer_label = context.resources.getStringArray(R.array.kind_of_printer_label)
            // These are the strings "0" through "20", 21 entries in all.
            spinnerSecond =(0..20).toList().map { it.toString() }.toTypedArray()
        }

        /**
         * Row 0 is the printer type picker and rows 1 and 5 are the +/- quantity rows that match
         * handleViewHolderSpin. Every other position uses the generic visibility layout.
         */
        override fun getItemViewType(position: Int): Int {
            when (position) {
                0 -> {
                    return VIEWTYPE_PRINTER
                }

                1, 5 -> {
                    return VIEWTYPE_SPINNER
                }

                else -> {
                    return VIEWTYPE_VISIBILE
                }
            }
        }

        /**
         * The row count comes from kind_of_printer_label, so that array must have at least as many
         * entries as the highest position handled here, 11.
         */
        override fun getItemCount(): Int {
            return printer_label.size
        }


        private fun handleViewHolderPrint(holder: ViewHolderPrint) {

            val useWifi = goposOptions.UseWifiPrinter

            val useBluetoothPrinter = goposOptions.PrinterMacAddress.isNotEmpty() && goposOptions.TMPrinter != 2 && goposOptions.TMPrinter != 7 && !useWifi
            val useWifiPrinter = useWifi && goposOptions.PrinterMacAddress.isNotEmpty()

            holder.itemView.apply {
                findViewById<LinearLayout>(R.id.btnBluetooth).isSelected = useBluetoothPrinter
                findViewById<TextView>(R.id.tvPrintTypeBluetooth).isSelected = useBluetoothPrinter
                findViewById<LinearLayout>(R.id.btnLan).isSelected = useWifiPrinter
                findViewById<TextView>(R.id.tvPrintTypeLan).isSelected = useWifiPrinter
                // TMPrinter values 2 and 7 select the USB cable type whatever PrinterMacAddress
                // holds, unless the Wifi flag is on.
                findViewById<LinearLayout>(R.id.btnKabelUSB).isSelected = (goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7) && !useWifi
                findViewById<TextView>(R.id.tvPrintTypeUSB).isSelected = (goposOptions.TMPrinter == 2 || goposOptions.TMPrinter == 7) && !useWifi
            }
        }

        private fun handleViewHolderSpin(holder: ViewHolderSpin, label: String, position: Int) {
            holder.itemView.apply {
                findViewById<TextView>(R.id.tvLabel).text = label

                when (position) {
                    1 -> {
                        findViewById<TextView>(R.id.tvPrinterValue).text = "${goposOptions.QtyPrintReceipt} kali"
                    }
                    5 -> {
                        findViewById<TextView>(R.id.tvPrinterValue).text = "${goposOptions.QtyPrintOrder} kali"
                    }

                }

                // The step reads holder.adapterPosition at click time rather than the bound
                // position, so a recycled holder changes the counter of the row it now shows.
                // There is no lower bound, so repeated taps take the count below zero.
                findViewById<ImageButton>(R.id.btnMinus).setOnClickListener {
                    when (holder.adapterPosition) {
                        1 -> goposOptions.QtyPrintReceipt -= 1
                        5 -> goposOptions.QtyPrintOrder -= 1
                    }
                    // Rebinding the row redraws the "kali" text from goposOptions, which is the
                    // only place the new count is shown.
                    notifyItemChanged(holder.adapterPosition)
                }
                findViewById<ImageButton>(R.id.btnAdd).setOnClickListener {
                    when (holder.adapterPosition) {
                        1 -> goposOptions.QtyPrintReceipt += 1
                        5 -> goposOptions.QtyPrintOrder += 1
                    }
                    notifyItemChanged(holder.adapterPosition)
                }
            }

        }


        /**
         * Rows are hidden by setting their height to 0 instead of removing them, so getItemCount
         * and the positions used by getItemViewType stay fixed to the label array.
         */
        private fun handleLabelVisibility(position: Int, holder: RecyclerView.ViewHolder) {
            holder.itemView.apply {
                when (position) {
                    0 -> {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    1 -> {
                        layoutParams.height =
                            if (goposOptions.UseBluetoothPrinter) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    }
                    2 -> {
                        layoutParams.height =
                            if (goposOptions.UseBluetoothPrinter) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    }
                    3 -> {
                        layoutParams.height = 0
                    }
                    4 -> {
                        layoutParams.height = if (goposOptions.UseBluetoothPrinter) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    }
                    // The order quantity row appears only when Bluetooth printing and CetakPesanan
                    // are both on.
                    5 -> {
                        layoutParams.height =
                            if (goposOptions.UseBluetoothPrinter && goposOptions.CetakPesanan) {
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            } else {
                                0
                            }
                    }
                    // Row 6 also depends on whether at least one cart item is a packet. It reads
                    // the current LiveData value only, so the row does not update until it is
                    // rebound.
                    6 -> {
                        layoutParams.height =
                            if (goposOptions.UseBluetoothPrinter && ListItemPresenter.atLeastIOneItemHasPacket().value == true) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    }
                    7 -> {
                        layoutParams.height =
                            if (goposOptions.UseBluetoothPrinter) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    }
                    8 -> {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    // Every control in this row is tagged with its position so that shared click
                    // handlers can tell which row raised the event.
                    9 -> {
                        findViewById<Button>(R.id.btnTestPrint).tag = position
                        findViewById<Button>(R.id.btnSelectPrinterWifi).tag = position
                        findViewById<Button>(R.id.btnSelectPrinterBluetooth).tag = position
                        findViewById<Button>(R.id.btnSelectPrinterBPEco80BT).tag = position
                        findViewById<TextView>(R.id.tvTestPrint).tag = position
                        findViewById<TextView>(R.id.tvIPAddressBluetooth).tag = position
                        findViewById<TextView>(R.id.tvIPAddressBPEco80BT).tag = position
                        findViewById<TextView>(R.id.tvTestPrintWifi80).tag = position
                        findViewById<TextView>(R.id.tvTestPrintBPEco80BT).tag = position
                        // The safe call lets this row bind even when its layout has no
                        // tvIPAddressWifi80 view. Every other lookup here assumes its view exists.
                        findViewById<TextView>(R.id.tvIPAddressWifi80)?.tag = position
                        findViewById<Button>(R.id.btnSelectPrinterWifi80).tag = position
                        findViewById<TextView>(R.id.tvIPAddressWifi).tag = position
                        findViewById<RadioGroup>(R.id.rbPrinter).tag = position
                        // View.GONE is used here as a height value, not a visibility, so this
                        // row's height becomes the integer that constant holds.
                        layoutParams.height = View.GONE
                    }
                    10 -> {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }
                    11 -> {
                        findViewById<Button>(R.id.btnTestPrint).tag = position
                        findViewById<Button>(R.id.btnSelectPrinterWifi).tag = position
                        findViewById<Button>(R.id.btnSelectPrinterBluetooth).tag = position
                        findViewById<Button>(R.id.btnSelectPrinterBPEco80BT).tag = position
                        findViewById<TextView>(R.id.tvTestPrint).tag = position
                        findViewById<TextView>(R.id.tvTestPrintWifi80).tag = position
                        findViewById<TextView>(R.id.tvTestPrintBPEco80BT).tag = position
                        findViewById<TextView>(R.id.tvIPAddressBPEco80BT).tag = position
                        findViewById<TextView>(R.id.tvIPAddressWifi80)?.tag = position
                        findViewById<Button>(R.id.btnSelectPrinterWifi80).tag = position
                        findViewById<TextView>(R.id.tvIPAddressBluetooth).tag = position
                        findViewById<TextView>(R.id.tvIPAddressWifi).tag = position
                        findViewById<RadioGroup>(R.id.rbPrinter).tag = position
                        // Unlike the other hidden rows, this one sets visibility to GONE and keeps
                        // its layout height.
                        visibility = View.GONE
                    }
                    else -> {

                    }
                }
            }
        }

    }
}
