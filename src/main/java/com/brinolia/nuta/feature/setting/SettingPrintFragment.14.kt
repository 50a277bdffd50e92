package com.brinolia.nuta.feature.setting

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.InputMacAddressInterface
import com.brinolia.nuta.extension.gone
import com.brinolia.nuta.extension.visible

class SettingPrintFragment : BaseFragment(), InputMacAddressInterface, InterfaceBackHandling {


    class AdapterSettingPrinter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private lateinit var goposOptions: GoposOptions

        private var isTSPL = false

        // Shows the connection type and address of the kitchen (position 9) or bar (position 11)
        // printer row; with changeSwitch the radio buttons are updated as well.
        private fun refreshViewPrinterBarKitchen(position: Int, holder: RecyclerView.ViewHolder, changeSwitch: Boolean) {
            var kitchenType = 0
            var barType = 0
            // A kitchen address that contains "LAN" or "TM" is treated as a network printer (type
            // 1); this flag is only consulted when the address has no "Bluetooth" and no "#".
            if (goposOptions.KitchenPrinterMacAddress.contains("LAN")) {
                kitchenType = 1
            } else {
                if (goposOptions.KitchenPrinterMacAddress.contains("TM")) {
                    kitchenType = 1
                }
            }
            // Same classification for the bar address, used only by the bar row's fallback branch.
            if (goposOptions.BarPrinterMacAddress.contains("LAN")) {
                barType = 1
            } else {
                if (goposOptions.BarPrinterMacAddress.contains("TM")) {
                    barType = 1
                }
            }
            // Positions 9 and 11 are fixed row indices; any other position leaves the holder
            // untouched, so callers must pass only these two rows.
            when (position) {
                9 -> { // Kitchen Printer
                    // The BPEco80BT option is hidden on the kitchen row but shown on the bar row,
                    // so each branch sets its visibility explicitly because recycled holders keep
                    // the last state.
                    holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).visibility = View.GONE
                    holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).visibility = View.GONE
                    // An empty address with changeSwitch resets the row to Bluetooth and returns
                    // early, leaving the image, panels and address labels as they were. Without
                    // changeSwitch an empty address falls through and, containing no marker,
                    // changes nothing.
                    if (goposOptions.KitchenPrinterMacAddress.isEmpty() && changeSwitch) {
                        holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = true
                        holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                        isTSPL = false
                        holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = false
                        return
                    }
                    // The order of checks matters: "Bluetooth" wins over "#", "LAN" and "TM", and
                    // "TSPL" inside a Bluetooth address selects the BPEco80BT layout instead of
                    // the plain Bluetooth one.
                    if (goposOptions.KitchenPrinterMacAddress.contains("Bluetooth")) {
                        if (goposOptions.KitchenPrinterMacAddress.contains("TSPL")) {
                            if (changeSwitch) {
                                holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT)?.isChecked = true
                                // isTSPL is shared by the whole adapter, not per row, so whichever
                                // row was refreshed last with changeSwitch decides its value.
                                isTSPL = true
                            }
                            // Image, panels and labels are refreshed on every call, while radio
                            // buttons change only when changeSwitch is true, so a refresh can
                            // redraw the address without overriding a choice the user just made.
                            holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.blueprint_eco80bt)
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).visible()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.gone()


                            // Every address label except the active one is cleared so text from a
                            // previously shown printer type does not remain visible in a reused
                            // view.
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80)?.text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBPEco80BT)?.text = goposOptions.KitchenPrinterMacAddress
                        } else {
                            if (changeSwitch) {
                                holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = true
                                isTSPL = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT)?.isChecked = false
                            }
                            holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.ep02)
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).visible()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.gone()



                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = goposOptions.KitchenPrinterMacAddress
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80)?.text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBPEco80BT)?.text = ""
                        }
                    } else {
                        // A "#" marks an address whose panel and image are chosen by its "LAN" or
                        // "TM" part. "LAN" is tested first, so an address containing both shows
                        // the Blueprint panel; with neither, no radio or panel changes.
                        if (goposOptions.KitchenPrinterMacAddress.contains("#")) {
                            if (changeSwitch) {
                                // Here the image and panels switch only together with the radio
                                // buttons, unlike the other branches, so without changeSwitch the
                                // layout from the previous state stays.
                                when {
                                    goposOptions.KitchenPrinterMacAddress.contains("LAN") -> {
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                        // The radioWifiBp, linearWifiBp and tvIPAddressWifi80
                                        // lookups use safe calls in most places because the view
                                        // may be absent from the item layout; the non-null lookups
                                        // elsewhere assume it exists.
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = true
                                        holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.blueprint_tmub250)
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.visible()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                                    }
                                    goposOptions.KitchenPrinterMacAddress.contains("TM") -> {
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = true
                                        holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = false
                                        holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.epson_tm_u220)
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).visible()
                                    }
                                }
                            }
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = ""
                            if(goposOptions.KitchenPrinterMacAddress.contains("LAN")) {
                                // dropLast(4) trims the last four characters so a LAN entry shows
                                // without its trailing suffix; an address shorter than four
                                // characters yields an empty string rather than an error.
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = goposOptions.KitchenPrinterMacAddress.dropLast(4)
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = ""
                            }
                            // The "TM" label gets the full address, without the suffix trimmed
                            // from LAN entries.
                            if(goposOptions.KitchenPrinterMacAddress.contains("TM")) {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = goposOptions.KitchenPrinterMacAddress
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = ""
                            }
                        } else {
                            // Reached only for addresses with no "Bluetooth" and no "#"; if they
                            // also lack "LAN" and "TM" the row is left unchanged.
                            if (kitchenType != 0) { // Blueprint/TM-UB250
                                if (changeSwitch) {
                                    holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = true
                                    holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                    holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                }
                                holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.blueprint_tmub250)
                                holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.visible()
                                holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                                holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                                holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()


                                if(goposOptions.KitchenPrinterMacAddress.contains("TM")) {
                                    holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = goposOptions.KitchenPrinterMacAddress
                                } else {
                                    holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = ""
                                }
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = ""

                                if(goposOptions.KitchenPrinterMacAddress.contains("LAN")) {
                                    holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = goposOptions.KitchenPrinterMacAddress.dropLast(4)
                                } else {
                                    holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = ""
                                }
                            }
                        }
                    }
                }
                11 -> { // Bar Printer
                    // Visibility is restored here because the kitchen branch hides these views,
                    // and the same holder may be rebound to this row.
                    holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).visibility = View.VISIBLE
                    holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).visibility = View.VISIBLE
                    // Unlike the kitchen row, radioBPEco80BT is not cleared here, so a previously
                    // checked BPEco80BT radio can stay checked alongside Bluetooth.
                    if (goposOptions.BarPrinterMacAddress.isEmpty() && changeSwitch) {
                        holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = true
                        holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                        holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = false
                        isTSPL = false
                        return
                    }

                    if (goposOptions.BarPrinterMacAddress.contains("Bluetooth")) {
                        if (goposOptions.BarPrinterMacAddress.contains("TSPL")) {
                            if (changeSwitch) {
                                holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                // On the bar row radioWifiBp is not unchecked when switching to
                                // BPEco80BT, unlike the kitchen row.
                                holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).isChecked = true
                                isTSPL = true
                            }
                            holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.blueprint_eco80bt)
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).visible()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.gone()

                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBPEco80BT).text = goposOptions.BarPrinterMacAddress
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80)?.text = ""

                            // The BPEco80BT paper size is read from the two characters right after
                            // "Size-", e.g. "...Size-58..." gives 58. With no "Size-" in the
                            // string, substringAfter returns the whole address and its first two
                            // characters are parsed instead; fewer than two characters throws, and
                            // non-digits make toInt throw.
                            val getPrintSize = goposOptions.BarPrinterMacAddress.substringAfter("Size-").substring(0,2).toInt()
                            // Only 40, 58 and 80 change the selection; 58 clears both labels
                            // because there is no separate label for it, and any other value
                            // leaves the labels as the recycled view had them.
                            when (getPrintSize) {
                                40 -> {
                                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).isSelected = true
                                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).isSelected = false
                                }
                                58 -> {
                                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).isSelected = false
                                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).isSelected = false
                                }
                                80 -> {
                                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).isSelected = false
                                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).isSelected = true
                                }
                            }
                        } else {
                            if (changeSwitch) {
                                holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = true
                                isTSPL = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).isChecked = false
                            }
                            holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.ep02)
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).visible()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                            holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.gone()

                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = goposOptions.BarPrinterMacAddress
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80)?.text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBPEco80BT)?.text = ""
                        }
                    } else {
                        // Same "#" handling as the kitchen row, but BPEco80BT is also unchecked
                        // and isTSPL cleared in each case because the bar row offers that option.
                        if (goposOptions.BarPrinterMacAddress.contains("#")) {
                            if (changeSwitch) {
                                when {
                                    goposOptions.BarPrinterMacAddress.contains("LAN") -> {
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).isChecked = false
                                        isTSPL = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = true
                                        holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.blueprint_tmub250)
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.visible()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                                    }
                                    goposOptions.BarPrinterMacAddress.contains("TM") -> {
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = true
                                        holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = false
                                        holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).isChecked = false
                                        isTSPL = false
                                        holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.epson_tm_u220)
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.gone()
                                        holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).visible()
                                    }
                                }
                            }

                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = ""
                            holder.itemView.findViewById<TextView>(R.id.tvIPAddressBPEco80BT).text = ""
                            if(goposOptions.BarPrinterMacAddress.contains("LAN")) {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = goposOptions.BarPrinterMacAddress.dropLast(4)
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = ""
                            }
                            if(goposOptions.BarPrinterMacAddress.contains("TM")) {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = goposOptions.BarPrinterMacAddress
                            } else {
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = ""
                            }
                        } else { // Blueprint/TM-UB250
                            // Unlike the kitchen fallback, the "TM" label is always filled with
                            // the full bar address here, whether or not it contains "TM".
                            if (barType != 0) {
                                if (changeSwitch) {
                                    holder.itemView.findViewById<RadioButton>(R.id.radioWifiBp)?.isChecked = true
                                    holder.itemView.findViewById<RadioButton>(R.id.radioBluetooth).isChecked = false
                                    holder.itemView.findViewById<RadioButton>(R.id.radioWifi).isChecked = false
                                    holder.itemView.findViewById<RadioButton>(R.id.radioBPEco80BT).isChecked = false
                                    isTSPL = false
                                }
                                holder.itemView.findViewById<ImageView>(R.id.ivPrinter).setImageResource(R.drawable.blueprint_tmub250)
                                holder.itemView.findViewById<LinearLayout>(R.id.linearWifiBp)?.visible()
                                holder.itemView.findViewById<LinearLayout>(R.id.linearEthernet).gone()
                                holder.itemView.findViewById<LinearLayout>(R.id.linearBluetooth).gone()
                                holder.itemView.findViewById<LinearLayout>(R.id.linearBPEco80BT).gone()
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi)?.text = goposOptions.BarPrinterMacAddress
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth).text = ""
                                holder.itemView.findViewById<TextView>(R.id.tvIPAddressBPEco80BT).text = ""
                                if(goposOptions.BarPrinterMacAddress.contains("LAN")) {
                                    holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = goposOptions.BarPrinterMacAddress.dropLast(4)
                                } else {
                                    holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80).text = ""
                                }
                            }
                        }
                    }
                }
            }
        }

        interface AdapterPrinterInterface {
            /**
             * radioChecked and ontype default so callers may open the input dialog with only the
             * row position.
             */
            fun onShowInputDialog(radioChecked: String? = null, position: Int, ontype: Boolean = false)
            fun onSelectPrinterBluetooth(position: Int)
            fun onTestPrinterBluetooth(position: Int)
            fun onTestEthernetPrinter(position: Int)
            fun onSelectEpsonPrinter(position: Int)
            fun onUpdateOption()
        }

    }

}
