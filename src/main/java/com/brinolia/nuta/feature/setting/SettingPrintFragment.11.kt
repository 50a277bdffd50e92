package com.brinolia.nuta.feature.setting

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.brinolia.nuta.R
import com.brinolia.nuta.base.BaseFragment
import com.brinolia.nuta.base.InterfaceBackHandling
import com.brinolia.nuta.dataclass.GoposOptions
import com.brinolia.nuta.dialog.InputMacAddressInterface
import com.brinolia.nuta.utils.NutaOnClickListener
import com.brinolia.nuta.utils.PrinterBTExecutor

// Printer settings screen: the view holders and the adapter that bind printer rows,
// their labels, paper sizes and test or select actions.
class SettingPrintFragment: BaseFragment(), InputMacAddressInterface, InterfaceBackHandling {

    class ViewHolderIP(itemView: View): RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<Button>(R.id.btnSeeVideo).setOnClickListener(SeeVideoClickListener(itemView))
            itemView.findViewById<Button>(R.id.btnContactUs).setOnClickListener(ContactUsClickListener(itemView))
            itemView.findViewById<Button>(R.id.btnHardwareRequired).setOnClickListener(HardwareRequiredClickListener(itemView))
        }
    }

    class AdapterSettingPrinter(): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        lateinit var goposOptions: GoposOptions
        var mInterface: AdapterPrinterInterface? = null

        interface AdapterPrinterInterface {
            fun onUpdateOption()
            fun onShowInputDialog(radioChecked: String? = null, position: Int, ontype: Boolean = false)
            fun onSelectEpsonPrinter(position: Int)
            fun onTestEthernetPrinter(position: Int)
            fun onTestPrinterBluetooth(position: Int)
            fun onSelectPrinterBluetooth(position: Int)
        }

        private fun handleViewHolderIP(holder: ViewHolderIP, title: String, position: Int) {
            var enableSwitcherListener = false
            holder.itemView.findViewById<TextView>(R.id.tvLabelIPWifi).text = title
            holder.itemView.findViewById<TextView>(R.id.tvLabelIPBluetooth).text = title

            // The flag is still false here, so the initial refresh is passed true; it flips to
            // true only after the listener is attached, so the wifi and bluetooth branches below
            // see true for every user change.
            refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener)
            enableSwitcherListener = true
            // Inside this listener enableSwitcherListener is always true, so the wifi branch
            // always updates options and refreshes, and the bluetooth branch always takes its else
            // path.
            holder.itemView.findViewById<RadioGroup>(R.id.rbPrinter).setOnCheckedChangeListener { group, checkedId ->
                when(checkedId) {
                    R.id.wifi -> {
                        if(enableSwitcherListener) {
                            mInterface?.onUpdateOption()
                            refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener)
                        }
                    }
                    R.id.bluetooth -> {
                        if(!enableSwitcherListener) {
                            mInterface?.onUpdateOption()
                            // enableBluetooth may throw; runCatching turns that into a failed
                            // Result so the row stays unchanged instead of crashing the click.
                            val value = runCatching { PrinterBTExecutor().enableBluetooth() }
                            if(value.isSuccess) {
                                // Only reached on success, so getOrThrow cannot throw here; the
                                // value it returns is discarded.
                                value.getOrThrow()
                                // Checking wifi from inside the listener fires this same listener
                                // again with the wifi id, which calls onUpdateOption and refreshes
                                // the row a second time.
                                val mgr = holder.itemView.findViewById<RadioButton>(R.id.wifi)
                                mgr.isChecked = true
                                refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener)
                                enableSwitcherListener = true
                            }
                        } else {
                            // Selecting bluetooth always flips the group back to wifi, so this row
                            // cannot stay on bluetooth through this path.
                            val mgr = holder.itemView.findViewById<RadioButton>(R.id.wifi)
                            mgr.isChecked = true
                            refreshViewPrinterBarKitchen(position, holder, !enableSwitcherListener)
                            enableSwitcherListener = true
                        }
                    }
                }
            }

            // tvTestPrint is looked up with a safe call because not every layout bound here
            // contains it; the same holds for every other view reached through ?. below.
            holder.itemView.findViewById<TextView>(R.id.tvTestPrint)?.setOnClickListener(object: NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    v?.let {
                        val value = runCatching { PrinterBTExecutor().enableBluetooth() }
                        if(value.isSuccess) {
                            value.getOrThrow()
                            // The view tag must hold an Int; any other tag makes this cast throw
                            // ClassCastException.
                            mInterface?.onTestPrinterBluetooth(v.tag as Int)
                        }
                    }
                }
            })

            // A stored size of 58 clears both 40 and 80, so neither option shows selected; any
            // value other than 40, 58 or 80 leaves the previous selection state of a recycled row
            // untouched.
            when (goposOptions.PrinterBarTSPLPaperSize) {
                40 -> {
                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).isSelected = true
                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).isSelected = false
                }
                80 -> {
                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).isSelected = false
                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).isSelected = true
                }
                58 -> {
                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).isSelected = false
                    holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).isSelected = false
                }
            }

            holder.itemView.findViewById<TextView>(R.id.tvPaperSize40).setOnClickListener(object: NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    // The size is saved before notifyDataSetChanged so the rebind reads the new
                    // value, for example tapping 80 rebinds with tvPaperSize80 selected and
                    // tvPaperSize40 cleared.
                    goposOptions.PrinterBarTSPLPaperSize = 40
                    goposOptions.Save(context)
                    notifyDataSetChanged()
                }
            })
            holder.itemView.findViewById<TextView>(R.id.tvPaperSize80).setOnClickListener(object: NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    goposOptions.PrinterBarTSPLPaperSize = 80
                    goposOptions.Save(context)
                    notifyDataSetChanged()
                }
            })
            holder.itemView.findViewById<TextView>(R.id.tvTestPrintWifi80)?.setOnClickListener(object: NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    mInterface?.let {
                        v?.let {
                            // Tag 11 tests the bar printer and tag 9 the kitchen printer; any
                            // other tag does nothing.
                            if(v.tag == 11) {
                                // An ethernet test runs only when the stored address is non-empty
                                // and has no "#Bluetooth" marker; otherwise a non-cancelable
                                // dialog asks the user to choose a printer first.
                                if(!goposOptions.BarPrinterMacAddress.contains("#Bluetooth") && goposOptions.BarPrinterMacAddress != "") {
                                    mInterface?.onTestEthernetPrinter(v.tag as Int)
                                } else {
                                    // The dialog is built from the adapter's context, so it needs
                                    // a context that can host a window.
                                    val builder = AlertDialog.Builder(context)
                                    builder.setCancelable(false)
                                    builder.setTitle("Konfirmasi")
                                    builder.setMessage("Silahkan pilih printer terlebih dahulu!")
                                    builder.setPositiveButton("OK") { dialog, which ->
                                        dialog.dismiss()
                                    }
                                    val dialog = builder.create()
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.show()
                                }
                            } else if(v.tag == 9) {
                                if(!goposOptions.KitchenPrinterMacAddress.contains("#Bluetooth") && goposOptions.KitchenPrinterMacAddress != "") {
                                    mInterface?.onTestEthernetPrinter(v.tag as Int)
                                } else {
                                    val builder = AlertDialog.Builder(context)
                                    builder.setCancelable(false)
                                    builder.setTitle("Konfirmasi")
                                    builder.setMessage("Silahkan pilih printer terlebih dahulu!")
                                    builder.setPositiveButton("OK") { dialog, which ->
                                        dialog.dismiss()
                                    }
                                    val dialog = builder.create()
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.show()
                                }
                            }
                        }
                    }
                }
            })
            holder.itemView.findViewById<TextView>(R.id.tvTestPrintBPEco80BT)?.setOnClickListener(object: NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    v?.let {
                        mInterface?.let {
                            val value = runCatching { PrinterBTExecutor().enableBluetooth() }
                            if(value.isSuccess) {
                                value.getOrThrow()
                                mInterface?.onTestPrinterBluetooth(v.tag as Int)
                            }
                        }
                    }
                }
            })
            // The address dialog is opened with no preselected radio value and ontype left at its
            // default false; the Bundle built here is never passed on.
            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi).setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    mInterface?.let { listener ->
                        v?.let {
                            val args = Bundle()
                            args.putString("macAddressDapurDanBar", "${v.tag as Int}")
                            listener.onShowInputDialog(
                                null,
                                v.tag as Int
                            )
                        }
                    }

                }
            })
            holder.itemView.findViewById<Button>(R.id.btnSelectPrinterWifi).setOnClickListener(object: NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    mInterface?.let { listener ->
                        v?.let {
                            listener.onSelectEpsonPrinter(v.tag as Int)
                        }
                    }
                }
            })
            // The bluetooth select button and the bluetooth address label are required in every
            // layout bound here, while the BP Eco and wifi 80 views are optional and only wired
            // when present.
            handleViewHolderIPInputMacPrint(holder.itemView.findViewById<Button>(R.id.btnSelectPrinterBluetooth), this, holder)
            holder.itemView.findViewById<Button>(R.id.btnSelectPrinterBPEco80BT)?.let { handleViewHolderIPInputMacPrint(it, this, holder) }
            handleViewHolderIPInputMacPrint(holder.itemView.findViewById<TextView>(R.id.tvIPAddressBluetooth), this, holder)
            holder.itemView.findViewById<TextView>(R.id.tvIPAddressWifi80)?.let { handleViewHolderIPInputMacPrint(it, this, holder) }
            holder.itemView.findViewById<Button>(R.id.btnSelectPrinterWifi80)?.let { handleViewHolderIPInputMacPrint(it, this, holder) }
            // btnTestPrint repeats the tag 11 and tag 9 checks of tvTestPrintWifi80, so both
            // controls test the same printer under the same rules.
            holder.itemView.findViewById<Button>(R.id.btnTestPrint).setOnClickListener(object : NutaOnClickListener() {
                override fun onSingleClick(v: View?) {
                    super.onClick(v)
                    mInterface?.let {
                        v?.let {
                            if(v.tag == 11) {
                                if(!goposOptions.BarPrinterMacAddress.contains("#Bluetooth") && goposOptions.BarPrinterMacAddress != "") {
                                    mInterface?.onTestEthernetPrinter(v.tag as Int)
                                } else {
                                    val builder = AlertDialog.Builder(context)
                                    builder.setCancelable(false)
                                    builder.setTitle("Konfirmasi")
                                    builder.setMessage("Silahkan pilih printer terlebih dahulu!")
                                    builder.setPositiveButton("OK") { dialog, which ->
                                        dialog.dismiss()
                                    }
                                    val dialog = builder.create()
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.show()
                                }
                            } else if(v.tag == 9) {
                                if(!goposOptions.KitchenPrinterMacAddress.contains("#Bluetooth") && goposOptions.KitchenPrinterMacAddress != "") {
                                    mInterface?.onTestEthernetPrinter(v.tag as Int)
                                } else {
                                    val builder = AlertDialog.Builder(context)
                                    builder.setCancelable(false)
                                    builder.setTitle("Konfirmasi")
                                    builder.setMessage("Silahkan pilih printer terlebih dahulu!")
                                    builder.setPositiveButton("OK") { dialog, which ->
                                        dialog.dismiss()
                                    }
                                    val dialog = builder.create()
                                    dialog.setCanceledOnTouchOutside(false)
                                    dialog.show()
                                }
                            }
                        }
                    }
                }
            })
        }
    }
}
